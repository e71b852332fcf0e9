// Stand-in for OpenMap's com.bbn.openmap.layer.shape.ESRIPolygonRecord: holds only what ThemaMap calls.
package com.bbn.openmap.layer.shape;

import com.bbn.openmap.dataAccess.shape.ShapeUtils;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.omGraphics.OMColor;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoly;

/**
 * A polygon (shape type 5) or polyline (type 3) record: a box and parts of
 * x/y points. The x/y part of the Z and M variants (13, 15, 23, 25) is laid
 * out the same way and is read by this class too.
 */
public class ESRIPolygonRecord extends ESRIRecord {

    protected int shapeType;
    protected ESRIBoundingBox bounds;
    /** One array per part, lat/lon pairs in decimal degrees. */
    protected double[][] parts;

    public ESRIPolygonRecord(byte[] b, int off) {
        super(b, off);
        shapeType = ShapeUtils.readLEInt(b, off + 8);
        bounds = ShapeUtils.readBox(b, off + 12);
        int numParts = ShapeUtils.readLEInt(b, off + 44);
        int numPoints = ShapeUtils.readLEInt(b, off + 48);
        int partsOff = off + 52;
        int pointsOff = partsOff + 4 * numParts;
        parts = new double[numParts][];
        for (int i = 0; i < numParts; i++) {
            int start = ShapeUtils.readLEInt(b, partsOff + 4 * i);
            int end = (i + 1 < numParts) ? ShapeUtils.readLEInt(b, partsOff + 4 * (i + 1)) : numPoints;
            double[] ll = new double[2 * (end - start)];
            for (int j = start, k = 0; j < end; j++, k += 2) {
                int p = pointsOff + 16 * j;
                ll[k] = ShapeUtils.readLEDouble(b, p + 8);
                ll[k + 1] = ShapeUtils.readLEDouble(b, p);
            }
            parts[i] = ll;
        }
    }

    /** True for polygons, false for polylines. */
    protected boolean isPolygon() {
        return shapeType == 5 || shapeType == 15 || shapeType == 25;
    }

    public ESRIBoundingBox getBoundingBox() {
        return bounds;
    }

    /** Adds one OMPoly per part (polylines are not filled). */
    public void addOMGraphics(OMGraphicList list, DrawingAttributes drawAtts) {
        for (double[] ll : parts) {
            OMPoly poly = new OMPoly(ll, OMGraphic.DECIMAL_DEGREES, OMGraphic.LINETYPE_STRAIGHT);
            if (drawAtts != null) {
                drawAtts.setTo(poly);
            }
            if (!isPolygon()) {
                poly.setFillPaint(OMColor.clear);
            }
            poly.setIsPolygon(isPolygon());
            list.add(poly);
        }
    }
}
