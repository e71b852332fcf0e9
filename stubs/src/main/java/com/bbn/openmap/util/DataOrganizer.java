// Stand-in for OpenMap's com.bbn.openmap.util.DataOrganizer: holds only what ThemaMap calls.
package com.bbn.openmap.util;

import java.util.Vector;

/** Objects stored at lat/lon points (decimal degrees), found by position. */
public interface DataOrganizer<T> {

    /** Stores the object at the point. */
    boolean put(double lat, double lon, T obj);

    /** @return the object nearest to the point, null if there is none */
    T get(double lat, double lon);

    /** @return the object nearest to the point within the distance (degrees), null if there is none */
    T get(double lat, double lon, double withinDistance);

    /** @return the objects inside the box */
    Vector<T> get(double north, double west, double south, double east);
}
