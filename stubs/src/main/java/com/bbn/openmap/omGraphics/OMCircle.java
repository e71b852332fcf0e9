// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMCircle: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.GreatCircle;
import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * A circle on the earth (center lat/lon and a radius), or an ellipse on the
 * screen centered on a screen point or on a pixel offset from a lat/lon.
 */
public class OMCircle extends OMGraphicAdapter {

    private static final long serialVersionUID = 1L;

    protected LatLonPoint center = new LatLonPoint.Double();
    /** Radius of the earth circle, decimal degrees of arc. */
    protected double radius;
    /** Screen center, or the offset from center. */
    protected int x1;
    protected int y1;
    /** Screen diameters in pixels. */
    protected int width;
    protected int height;
    /** Points of the earth circle. */
    protected int nverts = 72;

    /** A circle on the earth, radius in the units. */
    public OMCircle(double latPoint, double lonPoint, double radius, Length units) {
        super(RENDERTYPE_LATLON, LINETYPE_GREATCIRCLE);
        center.setLatLon(latPoint, lonPoint);
        this.radius = Math.toDegrees((units == null ? Length.DECIMAL_DEGREE : units).toRadians(radius));
    }

    /** An ellipse centered on a screen point, w and h its diameters in pixels. */
    public OMCircle(int x1, int y1, int w, int h) {
        super(RENDERTYPE_XY, LINETYPE_UNKNOWN);
        this.x1 = x1;
        this.y1 = y1;
        width = w;
        height = h;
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

    public int getNumVerts() {
        return nverts;
    }

    public void setX(int x) {
        x1 = x;
        setNeedToRegenerate(true);
    }

    public void setY(int y) {
        y1 = y;
        setNeedToRegenerate(true);
    }

    public void setWidth(int w) {
        width = w;
        setNeedToRegenerate(true);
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
            double[] ll = GreatCircle.earthCircle(center.getRadLat(), center.getRadLon(), Math.toRadians(radius),
                    nverts, null);
            shape = latLonPath(proj, ll, LINETYPE_STRAIGHT, 1, true);
        } else if (renderType == RENDERTYPE_XY || renderType == RENDERTYPE_OFFSET) {
            double cx = x1, cy = y1;
            if (renderType == RENDERTYPE_OFFSET) {
                Point2D p = proj.forward(center.getY(), center.getX());
                cx += p.getX();
                cy += p.getY();
            }
            shape = new GeneralPath(new Ellipse2D.Double(cx - width / 2.0, cy - height / 2.0, width, height));
        } else {
            return false;
        }
        setNeedToRegenerate(false);
        return true;
    }
}
