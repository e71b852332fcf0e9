// Stand-in for OpenMap's com.bbn.openmap.layer.policy.StandardRenderPolicy: holds only what ThemaMap calls.
package com.bbn.openmap.layer.policy;

import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphicList;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/** Renders the layer's list straight on the map, smoothed (antialiased). */
public class StandardRenderPolicy implements RenderPolicy {

    protected OMGraphicHandlerLayer layer;

    public StandardRenderPolicy() {
    }

    public void setLayer(OMGraphicHandlerLayer layer) {
        this.layer = layer;
    }

    public void paint(Graphics g) {
        OMGraphicList list = layer == null ? null : layer.getList();
        if (list == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            list.render(g2);
        } finally {
            g2.dispose();
        }
    }

    /** Nothing is kept: each paint renders the list. */
    public void invalidate() {
    }
}
