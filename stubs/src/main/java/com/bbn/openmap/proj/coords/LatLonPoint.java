// Stand-in for OpenMap's com.bbn.openmap.proj.coords.LatLonPoint: holds only what ThemaMap calls.
package com.bbn.openmap.proj.coords;

import java.awt.geom.Point2D;

/** A point in decimal degrees: x is the longitude, y the latitude. */
public abstract class LatLonPoint extends Point2D {

    public float getLatitude() {
        return (float) getY();
    }

    public float getLongitude() {
        return (float) getX();
    }

    public double getRadLat() {
        return Math.toRadians(getY());
    }

    public double getRadLon() {
        return Math.toRadians(getX());
    }

    public void setLatitude(double lat) {
        setLocation(getX(), lat);
    }

    public void setLatLon(double lat, double lon) {
        setLocation(lon, lat);
    }

    public void setLatLon(double lat, double lon, boolean isRadians) {
        if (isRadians) {
            setLatLon(Math.toDegrees(lat), Math.toDegrees(lon));
        } else {
            setLatLon(lat, lon);
        }
    }

    public String toString() {
        return getClass().getName() + "[lat=" + getY() + ",lon=" + getX() + "]";
    }

    public static class Double extends LatLonPoint {
        protected double lat;
        protected double lon;

        public Double() {
        }

        /**
         * The latitude and longitude are kept exactly as given, unlike OpenMap's
         * LatLonPoint.Double, which normalizes the latitude and wraps the longitude into range
         * when they are set.
         */
        public Double(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        public double getX() {
            return lon;
        }

        public double getY() {
            return lat;
        }

        public void setLocation(double x, double y) {
            lon = x;
            lat = y;
        }
    }
}
