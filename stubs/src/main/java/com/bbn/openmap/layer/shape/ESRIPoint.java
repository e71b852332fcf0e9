// Stand-in for OpenMap's com.bbn.openmap.layer.shape.ESRIPoint: holds only what ThemaMap calls.
package com.bbn.openmap.layer.shape;

/** A shape file point: x is the longitude, y the latitude. */
public class ESRIPoint {

    public double x;
    public double y;

    public ESRIPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
