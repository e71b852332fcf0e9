// Stand-in for OpenMap's com.bbn.openmap.geo.Geo: holds only what ThemaMap calls.
package com.bbn.openmap.geo;

import java.util.Enumeration;

/** A point on the unit sphere, made from a lat/lon in decimal degrees. */
public class Geo {

    /** Mean earth radius in km used for distances. */
    protected static final double EARTH_RADIUS_KM = 6371.0087714;

    protected final double lat;
    protected final double lon;

    /** @param lat latitude in decimal degrees, @param lon longitude in decimal degrees */
    public Geo(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public static double degrees(double radians) {
        return Math.toDegrees(radians);
    }

    /** The great circle distance in km between two lat/lon points in decimal degrees. */
    public static double distanceKM(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double sdlat = Math.sin((p2 - p1) / 2);
        double sdlon = Math.sin(Math.toRadians(lon2 - lon1) / 2);
        double a = sdlat * sdlat + Math.cos(p1) * Math.cos(p2) * sdlon * sdlon;
        return EARTH_RADIUS_KM * 2 * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    /**
     * The area of a polygon on the unit sphere (steradians), its vertices in
     * order and joined by great circles; the last vertex joins the first.
     */
    public static double area(Enumeration<Geo> vertices) {
        if (!vertices.hasMoreElements()) {
            return 0;
        }
        Geo first = vertices.nextElement();
        Geo prev = first;
        double sum = 0;
        boolean more = true;
        while (more) {
            Geo cur;
            if (vertices.hasMoreElements()) {
                cur = vertices.nextElement();
            } else {
                cur = first;
                more = false;
            }
            // signed excess of the triangle (pole, prev, cur)
            double t1 = Math.tan(Math.toRadians(prev.lat) / 2);
            double t2 = Math.tan(Math.toRadians(cur.lat) / 2);
            double dlon = Math.toRadians(cur.lon - prev.lon);
            sum += 2 * Math.atan2(Math.tan(dlon / 2) * (t1 + t2), 1 + t1 * t2);
            prev = cur;
        }
        double a = Math.abs(sum);
        return Math.min(a, 4 * Math.PI - a);
    }
}
