// Stand-in for OpenMap's com.bbn.openmap.layer.shape.ESRIBoundingBox: holds only what ThemaMap calls.
package com.bbn.openmap.layer.shape;

/** The x/y extent of a shape file or of one of its records. */
public class ESRIBoundingBox {

    public ESRIPoint min;
    public ESRIPoint max;

    public ESRIBoundingBox(ESRIPoint min, ESRIPoint max) {
        this.min = min;
        this.max = max;
    }
}
