// Stand-in for OpenMap's com.bbn.openmap.event.LayerEvent: holds only what ThemaMap calls.
package com.bbn.openmap.event;

import com.bbn.openmap.Layer;

import java.util.EventObject;

/** The layers that a LayerHandler now holds (ALL) or shows (REPLACE). */
public class LayerEvent extends EventObject {

    public static final int REPLACE = 3;
    public static final int ALL = 4;

    protected int type;
    protected Layer[] layers;

    public LayerEvent(Object source, int type, Layer[] layers) {
        super(source);
        this.type = type;
        this.layers = layers;
    }

    public int getType() {
        return type;
    }

    public Layer[] getLayers() {
        return layers;
    }
}
