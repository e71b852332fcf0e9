// Stand-in for OpenMap's com.bbn.openmap.layer.shape.ESRIRecord: holds only what ThemaMap calls.
package com.bbn.openmap.layer.shape;

import com.bbn.openmap.dataAccess.shape.ShapeUtils;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.omGraphics.OMGraphicList;

/**
 * One record of a .shp file, read from a buffer that holds the record header
 * (big-endian record number and content length) followed by its content
 * (little-endian shape type, then the shape).
 */
public abstract class ESRIRecord {

    protected int recordNumber;
    /** Content length, in 16-bit words. */
    protected int contentLength;

    /** Reads the record header at b[off]. */
    public ESRIRecord(byte[] b, int off) {
        recordNumber = ShapeUtils.readBEInt(b, off);
        contentLength = ShapeUtils.readBEInt(b, off + 4);
    }

    /** The 1-based number of the record in its file. */
    public int getRecordNumber() {
        return recordNumber;
    }

    public abstract ESRIBoundingBox getBoundingBox();

    /** Adds the lat/lon graphics of the shape to the list, styled by drawAtts. */
    public abstract void addOMGraphics(OMGraphicList list, DrawingAttributes drawAtts);
}
