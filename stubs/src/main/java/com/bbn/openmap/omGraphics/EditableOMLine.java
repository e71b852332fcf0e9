// Stand-in for OpenMap's com.bbn.openmap.omGraphics.EditableOMLine: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.geom.Point2D;

/** An OMLine edited by dragging its two ends. */
public class EditableOMLine extends EditableOMGraphic {

    protected OMLine line;

    public EditableOMLine(OMLine line) {
        this.line = line;
    }

    public OMGraphic getGraphic() {
        return line;
    }

    protected int getPointCount() {
        return 2;
    }

    protected Point2D getPoint(int index) {
        double[] ll = line.getLL();
        return new LatLonPoint.Double(ll[2 * index], ll[2 * index + 1]);
    }

    protected void setPoint(int index, double lat, double lon) {
        double[] ll = line.getLL().clone();
        ll[2 * index] = lat;
        ll[2 * index + 1] = lon;
        line.setLL(ll);
    }
}
