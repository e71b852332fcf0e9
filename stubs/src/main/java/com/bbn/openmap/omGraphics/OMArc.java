// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMArc: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.GreatCircle;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * An arc of a circle on the earth (center lat/lon, radius), or of an ellipse
 * on the screen centered on a screen point or on a pixel offset from a
 * lat/lon. Angles are in degrees, counterclockwise from east (as
 * java.awt.geom.Arc2D); the arc type is Arc2D.OPEN, CHORD or PIE.
 */
public class OMArc extends OMGraphicAdapter {

    private static final long serialVersionUID = 1L;

    protected LatLonPoint center = new LatLonPoint.Double();
    /** Radius of the earth arc, decimal degrees of arc. */
    protected double radius;
    /** Screen center, or the offset from center. */
    protected int x1;
    protected int y1;
    /** Screen diameters in pixels. */
    protected int width;
    protected int height;
    protected int nverts = 72;
    protected double start;
    protected double extent = 360;
    protected int arcType = Arc2D.OPEN;

    /** An arc of the ellipse centered on a screen point, w and h its diameters. */
    public OMArc(int x1, int y1, int w, int h, double s, double e) {
        super(RENDERTYPE_XY, LINETYPE_UNKNOWN);
        this.x1 = x1;
        this.y1 = y1;
        width = w;
        height = h;
        start = s;
        extent = e;
    }

    /** An arc of the ellipse centered at a pixel offset from a lat/lon. */
    public OMArc(double latPoint, double lonPoint, int offX, int offY, int w, int h, double s, double e) {
        super(RENDERTYPE_OFFSET, LINETYPE_UNKNOWN);
        center.setLatLon(latPoint, lonPoint);
        x1 = offX;
        y1 = offY;
        width = w;
        height = h;
        start = s;
        extent = e;
    }

    public LatLonPoint getLatLon() {
        return center;
    }

    public LatLonPoint getCenter() {
        return center;
    }

    /** @return the radius in decimal degrees of arc */
    public double getRadius() {
        return radius;
    }

    public double getStartAngle() {
        return start;
    }

    public double getExtentAngle() {
        return extent;
    }

    public void setArcType(int type) {
        arcType = type;
        setNeedToRegenerate(true);
    }

    public int getX() {
        return x1;
    }

    public void setX(int x) {
        x1 = x;
        setNeedToRegenerate(true);
    }

    public int getY() {
        return y1;
    }

    public void setY(int y) {
        y1 = y;
        setNeedToRegenerate(true);
    }

    /** @return the x offset from the lat/lon center (RENDERTYPE_OFFSET) */
    public int getOffX() {
        return x1;
    }

    /** @return the y offset from the lat/lon center (RENDERTYPE_OFFSET) */
    public int getOffY() {
        return y1;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int w) {
        width = w;
        setNeedToRegenerate(true);
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int h) {
        height = h;
        setNeedToRegenerate(true);
    }

    public boolean generate(Projection proj) {
        shape = null;
        if (proj == null) {
            return false;
        }
        if (renderType == RENDERTYPE_LATLON) {
            int n = Math.max(2, (int) Math.ceil(nverts * Math.min(360, Math.abs(extent)) / 360.0));
            double c = Math.toRadians(radius);
            GeneralPath path = new GeneralPath();
            Point2D pt = new Point2D.Double();
            boolean pie = arcType == Arc2D.PIE;
            if (pie) {
                proj.forward(center.getY(), center.getX(), pt);
                path.moveTo((float) pt.getX(), (float) pt.getY());
            }
            for (int i = 0; i <= n; i++) {
                double angle = start + extent * i / n;
                double[] ll = GreatCircle.sphericalBetween(center.getRadLat(), center.getRadLon(), c,
                        Math.toRadians(90 - angle));
                proj.forward(Math.toDegrees(ll[0]), Math.toDegrees(ll[1]), pt);
                if (i == 0 && !pie) {
                    path.moveTo((float) pt.getX(), (float) pt.getY());
                } else {
                    path.lineTo((float) pt.getX(), (float) pt.getY());
                }
            }
            if (arcType != Arc2D.OPEN) {
                path.closePath();
            }
            shape = path;
        } else if (renderType == RENDERTYPE_XY || renderType == RENDERTYPE_OFFSET) {
            double cx = x1, cy = y1;
            if (renderType == RENDERTYPE_OFFSET) {
                Point2D p = proj.forward(center.getY(), center.getX());
                cx += p.getX();
                cy += p.getY();
            }
            shape = new GeneralPath(new Arc2D.Double(cx - width / 2.0, cy - height / 2.0, width, height, start,
                    extent, arcType));
        } else {
            return false;
        }
        setNeedToRegenerate(false);
        return true;
    }
}
