// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMRasterObject: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * An image placed with its top-left corner at a screen point, at a lat/lon,
 * or at a pixel offset from a lat/lon. The generated shape is its box.
 */
public abstract class OMRasterObject extends OMGraphicAdapter {

    private static final long serialVersionUID = 1L;

    /** Decimal degrees. */
    protected double lat;
    protected double lon;
    /** The screen corner, or the offset from lat/lon. */
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected transient Image bitmap;
    /** The screen corner, set by generate. */
    protected transient Point2D point1;

    protected OMRasterObject(int rType) {
        super(rType, LINETYPE_UNKNOWN);
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
        setNeedToRegenerate(true);
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
        setNeedToRegenerate(true);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Sets the image and takes its size. */
    public void setImage(Image image) {
        bitmap = image;
        if (image != null) {
            width = Math.max(0, image.getWidth(null));
            height = Math.max(0, image.getHeight(null));
        }
        setNeedToRegenerate(true);
    }

    public boolean generate(Projection proj) {
        shape = null;
        if (proj == null) {
            return false;
        }
        double px = x, py = y;
        if (renderType == RENDERTYPE_LATLON || renderType == RENDERTYPE_OFFSET) {
            Point2D p = proj.forward(lat, lon);
            px = p.getX() + (renderType == RENDERTYPE_OFFSET ? x : 0);
            py = p.getY() + (renderType == RENDERTYPE_OFFSET ? y : 0);
        } else if (renderType != RENDERTYPE_XY) {
            return false;
        }
        point1 = new Point2D.Double(px, py);
        shape = new GeneralPath(new Rectangle2D.Double(px, py, width, height));
        setNeedToRegenerate(false);
        return true;
    }

    /** Draws the image. */
    public void render(Graphics g) {
        if (isRenderable() && bitmap != null) {
            g.drawImage(bitmap, (int) Math.round(point1.getX()), (int) Math.round(point1.getY()), null);
        }
    }

    /** 0 over the image, else the distance to its box. */
    public float distance(double px, double py) {
        if (shape == null) {
            return Float.POSITIVE_INFINITY;
        }
        if (shape.contains(px, py)) {
            return 0f;
        }
        return distanceToEdge(shape, px, py);
    }
}
