// Stand-in for OpenMap's com.bbn.openmap.proj.Proj: holds only what ThemaMap calls.
package com.bbn.openmap.proj;

import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.geom.Point2D;

/**
 * A projection of the earth's sphere onto a width x height view, centered on a
 * lat/lon, at a scale (1:scale, with 3272 pixels a meter as OpenMap counts).
 */
public abstract class Proj implements Projection, Cloneable {

    public static final double EARTH_RADIUS_METERS = 6378137.0;
    public static final double PIXELS_PER_METER = 3272.0;

    protected double centerLat;
    protected double centerLon;
    protected float scale;
    protected int width;
    protected int height;
    /** The earth's radius in pixels at this scale. */
    protected double planetPixelRadius;

    public Proj(LatLonPoint center, float scale, int width, int height) {
        this.centerLat = center.getY();
        this.centerLon = center.getX();
        this.width = width;
        this.height = height;
        setScale(scale);
    }

    protected abstract Point2D forwardRadians(double lat, double lon, Point2D pt);

    protected abstract LatLonPoint inverseRadians(double x, double y, LatLonPoint llp);

    /** Called when center, scale or size change. */
    protected void computeParameters() {
        planetPixelRadius = EARTH_RADIUS_METERS * PIXELS_PER_METER / scale;
    }

    public Point2D forward(double lat, double lon) {
        return forward(lat, lon, new Point2D.Double());
    }

    public Point2D forward(float lat, float lon, Point2D pt) {
        return forward((double) lat, (double) lon, pt);
    }

    public Point2D forward(double lat, double lon, Point2D pt) {
        return forwardRadians(Math.toRadians(lat), Math.toRadians(lon), pt == null ? new Point2D.Double() : pt);
    }

    public Point2D forward(Point2D llp) {
        return forward(llp.getY(), llp.getX());
    }

    @SuppressWarnings("unchecked")
    public <T extends Point2D> T inverse(double x, double y) {
        return (T) inverseRadians(x, y, new LatLonPoint.Double());
    }

    public <T extends Point2D> T inverse(double x, double y, T llpt) {
        LatLonPoint llp = inverseRadians(x, y, new LatLonPoint.Double());
        if (llpt == null) {
            return inverse(x, y);
        }
        llpt.setLocation(llp.getX(), llp.getY());
        return llpt;
    }

    @SuppressWarnings("unchecked")
    public <T extends Point2D> T getCenter() {
        return (T) new LatLonPoint.Double(centerLat, centerLon);
    }

    public void setCenter(double lat, double lon) {
        centerLat = Math.max(-89.9, Math.min(89.9, lat));
        centerLon = wrapLongitude(lon);
        computeParameters();
    }

    public void setCenter(Point2D center) {
        setCenter(center.getY(), center.getX());
    }

    public <T extends Point2D> T getUpperLeft() {
        return inverse(0, 0);
    }

    public <T extends Point2D> T getLowerRight() {
        return inverse(width, height);
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = Math.max(getMinScale(), Math.min(getMaxScale(), scale));
        computeParameters();
    }

    public float getMinScale() {
        return 1f;
    }

    /** The scale at which the whole earth fits the view. */
    public float getMaxScale() {
        return (float) (EARTH_RADIUS_METERS * PIXELS_PER_METER * 2 * Math.PI / Math.max(1, Math.min(width, height)));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
        computeParameters();
    }

    public void setHeight(int height) {
        this.height = height;
        computeParameters();
    }

    public Projection makeClone() {
        try {
            return (Projection) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static double wrapLongitude(double lon) {
        while (lon > 180) {
            lon -= 360;
        }
        while (lon < -180) {
            lon += 360;
        }
        return lon;
    }

    public String toString() {
        return getClass().getName() + "[center=" + centerLat + "," + centerLon + ", scale=" + scale + ", " + width
                + "x" + height + "]";
    }
}
