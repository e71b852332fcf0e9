package fr.lorvetor.openmap.dataStorage.triangulation.paulchew;

import java.util.Arrays;

/**
 * A point of the plane used by the Delaunay triangulation
 * (coordinate 0 is x / longitude, coordinate 1 is y / latitude).
 * Two points are equal when their coordinates are equal.
 */
public class Pnt {

    private final double[] coordinates;

    /**
     * @param coords the coordinates of the point
     */
    public Pnt(double... coords) {
        coordinates = coords.clone();
    }

    /**
     * @param i the coordinate index
     * @return the i-th coordinate
     */
    public double coord(int i) {
        return coordinates[i];
    }

    /**
     * Orientation of the triangle (a, b, c).
     *
     * @return twice the signed area: positive when a, b, c turn
     * counterclockwise, negative when clockwise, 0 when aligned
     */
    public static double orientation(Pnt a, Pnt b, Pnt c) {
        return (b.coord(0) - a.coord(0)) * (c.coord(1) - a.coord(1))
                - (b.coord(1) - a.coord(1)) * (c.coord(0) - a.coord(0));
    }

    /**
     * In-circle test.
     *
     * @return a positive value when d is strictly inside the circle
     * through a, b and c, negative when outside, 0 when on the circle
     */
    public static double inCircle(Pnt a, Pnt b, Pnt c, Pnt d) {
        double adx = a.coord(0) - d.coord(0);
        double ady = a.coord(1) - d.coord(1);
        double bdx = b.coord(0) - d.coord(0);
        double bdy = b.coord(1) - d.coord(1);
        double cdx = c.coord(0) - d.coord(0);
        double cdy = c.coord(1) - d.coord(1);
        double ad = adx * adx + ady * ady;
        double bd = bdx * bdx + bdy * bdy;
        double cd = cdx * cdx + cdy * cdy;
        double det = adx * (bdy * cd - bd * cdy)
                - ady * (bdx * cd - bd * cdx)
                + ad * (bdx * cdy - bdy * cdx);
        // the determinant sign depends on the orientation of (a, b, c)
        return orientation(a, b, c) > 0 ? det : -det;
    }

    /**
     * Center of the circle through the three points of a triangle.
     *
     * @param triangle an array of three points
     * @return the circumcenter
     */
    public static Pnt circumcenter(Pnt[] triangle) {
        Pnt a = triangle[0];
        Pnt b = triangle[1];
        Pnt c = triangle[2];
        double bx = b.coord(0) - a.coord(0);
        double by = b.coord(1) - a.coord(1);
        double cx = c.coord(0) - a.coord(0);
        double cy = c.coord(1) - a.coord(1);
        double d = 2 * (bx * cy - by * cx);
        double b2 = bx * bx + by * by;
        double c2 = cx * cx + cy * cy;
        double ux = (cy * b2 - by * c2) / d;
        double uy = (bx * c2 - cx * b2) / d;
        return new Pnt(a.coord(0) + ux, a.coord(1) + uy);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Pnt)) {
            return false;
        }
        return Arrays.equals(coordinates, ((Pnt) other).coordinates);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(coordinates);
    }

    @Override
    public String toString() {
        return Arrays.toString(coordinates);
    }
}
