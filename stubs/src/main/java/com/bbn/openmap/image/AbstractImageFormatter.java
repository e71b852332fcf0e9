// Stand-in for OpenMap's com.bbn.openmap.image.AbstractImageFormatter: holds only what ThemaMap calls.
package com.bbn.openmap.image;

import com.bbn.openmap.Layer;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.Debug;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Draws the map (its background, then its shown layers, bottom first) into
 * an image of the asked size, in the map's projection resized to it, and
 * encodes the image.
 */
public abstract class AbstractImageFormatter {

    /** @return the encoded image, or null if it could not be made */
    public byte[] getImageFromMapBean(MapBean map, int width, int height) {
        Projection p = map.getProjection();
        if (p == null || width <= 0 || height <= 0) {
            Debug.error("AbstractImageFormatter: no projection or no size to draw the map in");
            return null;
        }
        if (p instanceof Proj && (p.getWidth() != width || p.getHeight() != height)) {
            Proj sized = (Proj) p.makeClone();
            sized.setWidth(width);
            sized.setHeight(height);
            p = sized;
        }
        BufferedImage image = getBufferedImage(width, height);
        Graphics2D g = image.createGraphics();
        g.setColor(map.getBackground());
        g.fillRect(0, 0, width, height);
        Component[] layers = map.getComponents();
        for (int i = layers.length - 1; i >= 0; i--) {
            if (layers[i] instanceof Layer && layers[i].isVisible()) {
                Graphics2D lg = (Graphics2D) g.create();
                ((Layer) layers[i]).renderDataForProjection(p, lg);
                lg.dispose();
            }
        }
        g.dispose();
        try {
            return formatImage(image);
        } catch (IOException e) {
            Debug.error("AbstractImageFormatter: can't encode the image: " + e);
            return null;
        }
    }

    /** The image to draw the map in: RGB by default. */
    protected BufferedImage getBufferedImage(int width, int height) {
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }

    /** Encodes the image. */
    protected abstract byte[] formatImage(BufferedImage image) throws IOException;

    /** Encodes the image with the ImageIO writer of the format (e.g. "png", "gif"). */
    protected static byte[] writeImageIO(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(image, format, out)) {
            throw new IOException("no ImageIO writer for " + format);
        }
        return out.toByteArray();
    }
}
