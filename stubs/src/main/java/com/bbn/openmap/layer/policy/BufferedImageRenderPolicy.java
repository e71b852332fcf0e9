// Stand-in for OpenMap's com.bbn.openmap.layer.policy.BufferedImageRenderPolicy: holds only what ThemaMap calls.
package com.bbn.openmap.layer.policy;

import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Renders the layer's list into an image, and paints the image: the list is
 * rendered again only when it, the projection, or the layer (invalidate:
 * setList, repaint) changes, so the map repaints fast.
 */
public class BufferedImageRenderPolicy implements RenderPolicy {

    protected OMGraphicHandlerLayer layer;
    private BufferedImage buffer;
    private OMGraphicList bufferList;
    private Projection bufferProjection;
    private volatile boolean dirty = true;

    public BufferedImageRenderPolicy(OMGraphicHandlerLayer layer) {
        setLayer(layer);
    }

    public void setLayer(OMGraphicHandlerLayer layer) {
        this.layer = layer;
        dirty = true;
    }

    public void paint(Graphics g) {
        OMGraphicList list = layer == null ? null : layer.getList();
        Projection proj = layer == null ? null : layer.getProjection();
        if (list == null || proj == null || proj.getWidth() <= 0 || proj.getHeight() <= 0) {
            return;
        }
        if (dirty || buffer == null || list != bufferList || proj != bufferProjection
                || buffer.getWidth() != proj.getWidth() || buffer.getHeight() != proj.getHeight()) {
            dirty = false;
            BufferedImage image = new BufferedImage(proj.getWidth(), proj.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D ig = image.createGraphics();
            try {
                list.render(ig);
            } finally {
                ig.dispose();
            }
            buffer = image;
            bufferList = list;
            bufferProjection = proj;
        }
        g.drawImage(buffer, 0, 0, null);
    }

    public void invalidate() {
        dirty = true;
    }
}
