// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMPoint: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A point drawn as a small square of radius pixels
 * around a lat/lon, a screen point, or a pixel offset from a lat/lon.
 */
public class OMPoint extends OMGraphicAdapter {

    private static final long serialVersionUID = 1L;

    public static final int DEFAULT_RADIUS = 2;

    /** Decimal degrees. */
    protected double lat;
    protected double lon;
    /** Pixels: the screen point, or the offset from lat/lon. */
    protected int x;
    protected int y;
    protected int radius = DEFAULT_RADIUS;

    public OMPoint() {
        super(RENDERTYPE_UNKNOWN, LINETYPE_UNKNOWN);
    }

    public OMPoint(double lat, double lon) {
        this(lat, lon, DEFAULT_RADIUS);
    }

    public OMPoint(double lat, double lon, int radius) {
        super(RENDERTYPE_LATLON, LINETYPE_UNKNOWN);
        this.lat = lat;
        this.lon = lon;
        this.radius = radius;
    }

    public OMPoint(int x, int y, int radius) {
        super(RENDERTYPE_XY, LINETYPE_UNKNOWN);
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    public void set(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
        setRenderType(RENDERTYPE_LATLON);
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
        setNeedToRegenerate(true);
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
        setNeedToRegenerate(true);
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

    public boolean generate(Projection proj) {
        shape = null;
        if (proj == null) {
            return false;
        }
        double cx = x, cy = y;
        if (renderType == RENDERTYPE_LATLON || renderType == RENDERTYPE_OFFSET) {
            Point2D p = proj.forward(lat, lon);
            cx = p.getX() + (renderType == RENDERTYPE_OFFSET ? x : 0);
            cy = p.getY() + (renderType == RENDERTYPE_OFFSET ? y : 0);
        } else if (renderType != RENDERTYPE_XY) {
            return false;
        }
        // Always a square here; OpenMap's OMPoint can also draw an oval, which this stub lacks.
        shape = new GeneralPath(new Rectangle2D.Double(cx - radius, cy - radius, 2 * radius, 2 * radius));
        setNeedToRegenerate(false);
        return true;
    }
}
