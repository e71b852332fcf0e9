// Stand-in for OpenMap's com.bbn.openmap.proj.ProjMath: holds only what ThemaMap calls.
package com.bbn.openmap.proj;

import java.awt.geom.Point2D;

/** Degree/radian conversions and the scale that fits a lat/lon box in a view. */
public class ProjMath {

    public static double degToRad(double deg) {
        return deg * (Math.PI / 180.0);
    }

    public static float degToRad(float deg) {
        return (float) (deg * (Math.PI / 180.0));
    }

    public static double radToDeg(double rad) {
        return rad * (180.0 / Math.PI);
    }

    /**
     * The scale at which the box between two lat/lon corners (x is the
     * longitude) just fills the projection's view.
     */
    public static float getScale(Point2D ll1, Point2D ll2, Projection projection) {
        Point2D p1 = projection.forward(ll1.getY(), ll1.getX());
        Point2D p2 = projection.forward(ll2.getY(), ll2.getX());
        double dx = Math.abs(p2.getX() - p1.getX());
        double dy = Math.abs(p2.getY() - p1.getY());
        double ratio = Math.max(dx / Math.max(1, projection.getWidth()), dy / Math.max(1, projection.getHeight()));
        if (ratio == 0 || Double.isNaN(ratio) || Double.isInfinite(ratio)) {
            return projection.getScale();
        }
        return (float) (projection.getScale() * ratio);
    }
}
