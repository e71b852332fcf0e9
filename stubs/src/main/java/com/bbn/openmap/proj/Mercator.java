// Stand-in for OpenMap's com.bbn.openmap.proj.Mercator: holds only what ThemaMap calls.
package com.bbn.openmap.proj;

import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.geom.Point2D;

/** The spherical Mercator projection. */
public class Mercator extends Cylindrical {

    protected double centerY;

    public Mercator(LatLonPoint center, float scale, int width, int height) {
        super(center, scale, width, height);
    }

    protected void computeParameters() {
        super.computeParameters();
        centerY = mercatorY(Math.toRadians(centerLat));
    }

    static double mercatorY(double lat) {
        double limit = Math.toRadians(89.9);
        lat = Math.max(-limit, Math.min(limit, lat));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    protected Point2D forwardRadians(double lat, double lon, Point2D pt) {
        double dlon = lon - Math.toRadians(centerLon);
        if (dlon > Math.PI) {
            dlon -= 2 * Math.PI;
        } else if (dlon < -Math.PI) {
            dlon += 2 * Math.PI;
        }
        pt.setLocation(width / 2.0 + planetPixelRadius * dlon,
                height / 2.0 - planetPixelRadius * (mercatorY(lat) - centerY));
        return pt;
    }

    protected LatLonPoint inverseRadians(double x, double y, LatLonPoint llp) {
        double lon = Math.toRadians(centerLon) + (x - width / 2.0) / planetPixelRadius;
        double lat = 2 * Math.atan(Math.exp(centerY + (height / 2.0 - y) / planetPixelRadius)) - Math.PI / 2;
        llp.setLatLon(Math.toDegrees(lat), wrapLongitude(Math.toDegrees(lon)));
        return llp;
    }
}
