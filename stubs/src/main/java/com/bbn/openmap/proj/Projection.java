// Stand-in for OpenMap's com.bbn.openmap.proj.Projection: holds only what ThemaMap calls.
package com.bbn.openmap.proj;

import java.awt.geom.Point2D;

/** Turns lat/lon (decimal degrees) into pixels of a map view, and back. */
public interface Projection {

    /** @return the pixel point of the lat/lon */
    Point2D forward(double lat, double lon);

    Point2D forward(float lat, float lon, Point2D pt);

    /** The pixel point of the lat/lon, set in pt (made if null). */
    Point2D forward(double lat, double lon, Point2D pt);

    /** The pixel point of a lat/lon point (x is the longitude). */
    Point2D forward(Point2D llp);

    <T extends Point2D> T inverse(double x, double y);

    <T extends Point2D> T inverse(double x, double y, T llpt);

    <T extends Point2D> T getCenter();

    <T extends Point2D> T getUpperLeft();

    <T extends Point2D> T getLowerRight();

    float getScale();

    int getWidth();

    int getHeight();

    Projection makeClone();
}
