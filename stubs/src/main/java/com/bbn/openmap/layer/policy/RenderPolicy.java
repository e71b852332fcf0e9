// Stand-in for OpenMap's com.bbn.openmap.layer.policy.RenderPolicy: holds only what ThemaMap calls.
package com.bbn.openmap.layer.policy;

import com.bbn.openmap.layer.OMGraphicHandlerLayer;

import java.awt.Graphics;

/** How an OMGraphicHandlerLayer paints its graphics list. */
public interface RenderPolicy {

    void setLayer(OMGraphicHandlerLayer layer);

    /** Paints the layer's list, generated for the layer's projection. */
    void paint(Graphics g);

    /** The layer's graphics changed: what was kept of them must be redrawn. */
    void invalidate();
}
