// Stand-in for OpenMap's com.bbn.openmap.gui.LayerAddPanel: holds only what ThemaMap calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.LayerHandler;

/**
 * A panel to add layers to the LayerHandler; its subclasses build the panel
 * and show it in its window.
 */
public abstract class LayerAddPanel extends OMComponentPanel {

    protected LayerHandler layerHandler;

    /** Builds the panel. */
    public abstract void createPanel();

    /** Shows the panel in its window, over the application's frame. */
    public abstract void showPanel();

    public void findAndInit(Object obj) {
        if (obj instanceof LayerHandler) {
            layerHandler = (LayerHandler) obj;
        }
    }

    public void findAndUndo(Object obj) {
        if (obj == layerHandler) {
            layerHandler = null;
        }
    }
}
