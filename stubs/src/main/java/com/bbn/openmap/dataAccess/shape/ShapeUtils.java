// Stand-in for OpenMap's com.bbn.openmap.dataAccess.shape.ShapeUtils: holds only what ThemaMap calls.
package com.bbn.openmap.dataAccess.shape;

import com.bbn.openmap.layer.shape.ESRIBoundingBox;
import com.bbn.openmap.layer.shape.ESRIPoint;

/**
 * Reads the big- and little-endian numbers of ESRI shape files out of byte
 * buffers.
 */
public class ShapeUtils {

    /** The big-endian int at b[off..off+3]. */
    public static int readBEInt(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8)
                | (b[off + 3] & 0xff);
    }

    /** The little-endian int at b[off..off+3]. */
    public static int readLEInt(byte[] b, int off) {
        return ((b[off + 3] & 0xff) << 24) | ((b[off + 2] & 0xff) << 16) | ((b[off + 1] & 0xff) << 8)
                | (b[off] & 0xff);
    }

    /** The little-endian double at b[off..off+7]. */
    public static double readLEDouble(byte[] b, int off) {
        long low = readLEInt(b, off) & 0xffffffffL;
        long high = readLEInt(b, off + 4) & 0xffffffffL;
        return Double.longBitsToDouble((high << 32) | low);
    }

    /** The box stored as four little-endian doubles: xmin, ymin, xmax, ymax. */
    public static ESRIBoundingBox readBox(byte[] b, int off) {
        ESRIPoint min = new ESRIPoint(readLEDouble(b, off), readLEDouble(b, off + 8));
        ESRIPoint max = new ESRIPoint(readLEDouble(b, off + 16), readLEDouble(b, off + 24));
        return new ESRIBoundingBox(min, max);
    }
}
