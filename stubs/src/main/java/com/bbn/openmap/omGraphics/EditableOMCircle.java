// Stand-in for OpenMap's com.bbn.openmap.omGraphics.EditableOMCircle: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.GreatCircle;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.geom.Point2D;

/**
 * An earth OMCircle edited by dragging its center (moves it) or the point
 * east of the center on its edge (sets the radius).
 */
public class EditableOMCircle extends EditableOMGraphic {

    protected OMCircle circle;

    public EditableOMCircle(OMCircle circle) {
        this.circle = circle;
    }

    public OMGraphic getGraphic() {
        return circle;
    }

    protected int getPointCount() {
        return 2;
    }

    protected Point2D getPoint(int index) {
        LatLonPoint c = circle.getLatLon();
        if (index == 0) {
            return new LatLonPoint.Double(c.getY(), c.getX());
        }
        double[] edge = GreatCircle.sphericalBetween(c.getRadLat(), c.getRadLon(), Math.toRadians(circle.getRadius()),
                Math.PI / 2);
        return new LatLonPoint.Double(Math.toDegrees(edge[0]), Math.toDegrees(edge[1]));
    }

    protected void setPoint(int index, double lat, double lon) {
        LatLonPoint c = circle.getLatLon();
        if (index == 0) {
            c.setLatLon(lat, lon);
        } else {
            circle.radius = Math.toDegrees(GreatCircle.sphericalDistance(c.getRadLat(), c.getRadLon(),
                    Math.toRadians(lat), Math.toRadians(lon)));
        }
        circle.setNeedToRegenerate(true);
    }
}
