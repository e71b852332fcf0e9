// Stand-in for OpenMap's com.bbn.openmap.omGraphics.EditableOMPoint: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.geom.Point2D;

/** An OMPoint placed by a click (new) or moved by dragging it. */
public class EditableOMPoint extends EditableOMGraphic {

    protected OMPoint point;

    /** A new point with the attributes, placed by the next click. */
    public EditableOMPoint(GraphicAttributes ga) {
        point = new OMPoint();
        if (ga != null) {
            ga.setTo(point);
        }
        creating = true;
    }

    public EditableOMPoint(OMPoint point) {
        this.point = point;
    }

    public OMGraphic getGraphic() {
        return point;
    }

    protected int getPointCount() {
        return point.getRenderType() == RENDERTYPE_LATLON ? 1 : 0;
    }

    protected Point2D getPoint(int index) {
        return new LatLonPoint.Double(point.getLat(), point.getLon());
    }

    protected void setPoint(int index, double lat, double lon) {
        point.set(lat, lon);
        point.setNeedToRegenerate(true);
    }

    protected boolean addPoint(double lat, double lon) {
        setPoint(0, lat, lon);
        return true;
    }
}
