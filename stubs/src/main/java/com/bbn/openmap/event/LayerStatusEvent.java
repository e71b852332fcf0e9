// Stand-in for OpenMap's com.bbn.openmap.event.LayerStatusEvent: holds only what ThemaMap calls.
package com.bbn.openmap.event;

import com.bbn.openmap.Layer;

import java.util.EventObject;

/** A layer's work state: WORKING or FINISHED. */
public class LayerStatusEvent extends EventObject {

    public static final int WORKING = 1;
    public static final int FINISHED = 2;

    protected int status;

    public LayerStatusEvent(Layer source, int status) {
        super(source);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public Layer getLayer() {
        return (Layer) getSource();
    }
}
