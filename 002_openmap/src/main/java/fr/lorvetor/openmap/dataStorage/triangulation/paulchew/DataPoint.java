package fr.lorvetor.openmap.dataStorage.triangulation.paulchew;

/**
 * A point (longitude, latitude) of the triangulation carrying the data
 * it comes from (a DataObject, or a value).
 */
public class DataPoint extends Pnt {

    /** tolerance used by {@link #equals(double, double)} */
    private static final double EPSILON = 1e-10;

    private final Object data;

    /**
     * @param lon longitude (coordinate 0)
     * @param lat latitude (coordinate 1)
     * @param data the data attached to the point (may be null)
     */
    public DataPoint(double lon, double lat, Object data) {
        super(lon, lat);
        this.data = data;
    }

    /**
     * @return the data attached to the point
     */
    public Object getData() {
        return data;
    }

    /**
     * @return true if the point is at (lon, lat), up to a small tolerance
     */
    public boolean equals(double lon, double lat) {
        // The tolerance is absolute, per coordinate (degrees for lon and lat), not a distance.
        return Math.abs(coord(0) - lon) <= EPSILON && Math.abs(coord(1) - lat) <= EPSILON;
    }

    @Override
    public String toString() {
        // Without data, the text is the same as for a plain Pnt.
        return super.toString() + (data == null ? "" : ":" + data);
    }
}
