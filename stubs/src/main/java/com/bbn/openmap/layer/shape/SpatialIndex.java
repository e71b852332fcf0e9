// Stand-in for OpenMap's com.bbn.openmap.layer.shape.SpatialIndex: holds only what ThemaMap calls.
package com.bbn.openmap.layer.shape;

import com.bbn.openmap.dataAccess.shape.ShapeUtils;
import com.bbn.openmap.io.FormatException;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Finds the records of a .shp file that meet a lat/lon box. The file is read
 * once into memory and indexed by the boxes of its records (no .ssx file).
 */
public class SpatialIndex {

    protected byte[] shp;
    /** Start of each record (its header) in shp. */
    protected int[] offsets;
    /** xmin, ymin, xmax, ymax of each record (empty box for null shapes). */
    protected double[][] boxes;

    protected SpatialIndex(byte[] shp) throws FormatException {
        this.shp = shp;
        if (shp.length < 100 || ShapeUtils.readBEInt(shp, 0) != 9994) {
            throw new FormatException("Not a shape file");
        }
        int end = Math.min(shp.length, 2 * ShapeUtils.readBEInt(shp, 24));
        ArrayList<Integer> offs = new ArrayList<Integer>();
        ArrayList<double[]> bxs = new ArrayList<double[]>();
        int off = 100;
        while (off + 12 <= end) {
            int length = 2 * ShapeUtils.readBEInt(shp, off + 4);
            if (length < 4 || off + 8 + length > shp.length) {
                throw new FormatException("Bad record length at byte " + off);
            }
            int type = ShapeUtils.readLEInt(shp, off + 8);
            double[] box;
            if (type == 0) {
                box = null;
            } else if (type == 1 || type == 11 || type == 21) {
                double x = ShapeUtils.readLEDouble(shp, off + 12);
                double y = ShapeUtils.readLEDouble(shp, off + 20);
                box = new double[] { x, y, x, y };
            } else if (type == 3 || type == 5 || type == 13 || type == 15 || type == 23 || type == 25) {
                ESRIBoundingBox bb = ShapeUtils.readBox(shp, off + 12);
                box = new double[] { bb.min.x, bb.min.y, bb.max.x, bb.max.y };
            } else {
                throw new FormatException("Unsupported shape type " + type);
            }
            offs.add(off);
            bxs.add(box);
            off += 8 + length;
        }
        offsets = new int[offs.size()];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = offs.get(i);
        }
        boxes = bxs.toArray(new double[bxs.size()][]);
    }

    /**
     * The index of a .shp file (class path resource, file or URL), or null
     * when it can't be read.
     */
    public static SpatialIndex locateAndSetShapeData(String shpFileName) {
        try {
            URL url = PropUtils.getResourceOrFileOrURL(shpFileName);
            if (url == null) {
                Debug.error("SpatialIndex: can't find " + shpFileName);
                return null;
            }
            InputStream in = url.openStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return new SpatialIndex(out.toByteArray());
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Debug.error("SpatialIndex: can't read " + shpFileName + ": " + e);
        } catch (FormatException e) {
            Debug.error("SpatialIndex: " + shpFileName + ": " + e.getMessage());
        }
        return null;
    }

    /** The records, in file order, whose boxes meet the given box. */
    public ESRIRecord[] locateRecords(double xmin, double ymin, double xmax, double ymax)
            throws IOException, FormatException {
        ArrayList<ESRIRecord> found = new ArrayList<ESRIRecord>();
        for (int i = 0; i < offsets.length; i++) {
            double[] b = boxes[i];
            if (b != null && b[0] <= xmax && b[2] >= xmin && b[1] <= ymax && b[3] >= ymin) {
                int type = ShapeUtils.readLEInt(shp, offsets[i] + 8);
                try {
                    if (type == 1 || type == 11 || type == 21) {
                        found.add(new ESRIPointRecord(shp, offsets[i]));
                    } else {
                        found.add(new ESRIPolygonRecord(shp, offsets[i]));
                    }
                } catch (RuntimeException e) {
                    throw new FormatException("Bad record at byte " + offsets[i] + ": " + e);
                }
            }
        }
        return found.toArray(new ESRIRecord[found.size()]);
    }
}
