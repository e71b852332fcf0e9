// Stand-in for OpenMap's com.bbn.openmap.layer.shape.ESRIPointRecord: holds only what ThemaMap calls.
package com.bbn.openmap.layer.shape;

import com.bbn.openmap.dataAccess.shape.ShapeUtils;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoint;

/** A point record (shape type 1; the x/y of types 11 and 21 are read the same way). */
public class ESRIPointRecord extends ESRIRecord {

    protected double x;
    protected double y;

    public ESRIPointRecord(byte[] b, int off) {
        super(b, off);
        x = ShapeUtils.readLEDouble(b, off + 12);
        y = ShapeUtils.readLEDouble(b, off + 20);
    }

    public ESRIBoundingBox getBoundingBox() {
        return new ESRIBoundingBox(new ESRIPoint(x, y), new ESRIPoint(x, y));
    }

    public void addOMGraphics(OMGraphicList list, DrawingAttributes drawAtts) {
        OMPoint point = new OMPoint(y, x);
        if (drawAtts != null) {
            drawAtts.setTo(point);
        }
        list.add(point);
    }
}
