// Stand-in for OpenMap's com.bbn.openmap.proj.GreatCircle: holds only what ThemaMap calls.
package com.bbn.openmap.proj;

/** Great circle computations on the unit sphere; all angles in radians. */
public class GreatCircle {

    /** @return the arc (radians) between two points given in radians. */
    public static double sphericalDistance(double phi1, double lambda0, double phi, double lambda) {
        double sdlat = Math.sin((phi - phi1) / 2);
        double sdlon = Math.sin((lambda - lambda0) / 2);
        double a = sdlat * sdlat + Math.cos(phi1) * Math.cos(phi) * sdlon * sdlon;
        return 2 * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    /**
     * The point at an arc c (radians) from (phi1, lambda0) in the direction
     * (azimuth, radians clockwise from north).
     *
     * @return {lat, lon} in radians
     */
    public static double[] sphericalBetween(double phi1, double lambda0, double c, double az) {
        double lat = Math.asin(Math.sin(phi1) * Math.cos(c) + Math.cos(phi1) * Math.sin(c) * Math.cos(az));
        double lon = lambda0 + Math.atan2(Math.sin(az) * Math.sin(c) * Math.cos(phi1),
                Math.cos(c) - Math.sin(phi1) * Math.sin(lat));
        return new double[] { lat, lon };
    }

    /**
     * The points of a circle of radius c (radians of arc) around a center,
     * as lat,lon pairs in radians, closed (the last point is the first).
     *
     * @param ret an array to fill if it holds 2 * (n + 1) values, else null
     */
    public static double[] earthCircle(double phi1, double lambda0, double c, int n, double[] ret) {
        if (n < 3) {
            n = 3;
        }
        if (ret == null || ret.length != 2 * (n + 1)) {
            ret = new double[2 * (n + 1)];
        }
        for (int i = 0; i < n; i++) {
            double[] p = sphericalBetween(phi1, lambda0, c, 2 * Math.PI * i / n);
            ret[2 * i] = p[0];
            ret[2 * i + 1] = p[1];
        }
        ret[2 * n] = ret[0];
        ret[2 * n + 1] = ret[1];
        return ret;
    }
}
