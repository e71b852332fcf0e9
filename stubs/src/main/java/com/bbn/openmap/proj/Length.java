// Stand-in for OpenMap's com.bbn.openmap.proj.Length: holds only what ThemaMap calls.
package com.bbn.openmap.proj;

/**
 * A unit of distance on the earth's sphere, converted to and from radians of
 * arc (the angle at the earth's center).
 */
public class Length {

    public static final Length KM = new Length("kilometer", Proj.EARTH_RADIUS_METERS / 1000.0);
    public static final Length DECIMAL_DEGREE = new Length("decimal degree", 180.0 / Math.PI);
    public static final Length RADIAN = new Length("radian", 1.0);

    protected final String name;
    /** How many units make one radian of arc. */
    protected final double unitsPerRadian;

    public Length(String name, double unitsPerRadian) {
        this.name = name;
        this.unitsPerRadian = unitsPerRadian;
    }

    /** @return the radians of arc of a distance in this unit. */
    public double toRadians(double val) {
        return val / unitsPerRadian;
    }

    /** @return the distance in this unit of an arc in radians. */
    public double fromRadians(double radians) {
        return radians * unitsPerRadian;
    }

    public float fromRadians(float radians) {
        return (float) (radians * unitsPerRadian);
    }

    public String toString() {
        return name;
    }
}
