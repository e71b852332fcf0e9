// Stand-in for OpenMap's com.bbn.openmap.event.CoordMouseMode: holds only what ThemaMap calls.
package com.bbn.openmap.event;

import com.bbn.openmap.InformationDelegator;
import com.bbn.openmap.MapBean;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;

/**
 * A mouse mode that also shows the lat/lon under the mouse on the
 * coordinate line of the InformationDelegator (found in the MapHandler).
 */
public abstract class CoordMouseMode extends AbstractMouseMode {

    protected InformationDelegator infoDelegator;

    public CoordMouseMode(String id, boolean consumeEvents) {
        super(id, consumeEvents);
    }

    public void mouseMoved(MouseEvent e) {
        super.mouseMoved(e);
        fireMouseLocation(e);
    }

    /** Shows the lat/lon and pixel location of the event on the map. */
    public void fireMouseLocation(MouseEvent e) {
        if (infoDelegator == null || !(e.getSource() instanceof MapBean)) {
            return;
        }
        Point2D ll = ((MapBean) e.getSource()).getCoordinates(e);
        if (ll == null) {
            return;
        }
        DecimalFormat df = new DecimalFormat("0.0000");
        String line = "Lat, Lon (" + df.format(ll.getY()) + ", " + df.format(ll.getX()) + ") - x, y (" + e.getX()
                + "," + e.getY() + ")";
        infoDelegator.requestInfoLine(new InfoDisplayEvent(this, line, InformationDelegator.COORDINATE_INFO_LINE));
    }

    public void findAndInit(Object obj) {
        if (obj instanceof InformationDelegator) {
            infoDelegator = (InformationDelegator) obj;
        }
    }

    public void findAndUndo(Object obj) {
        if (obj == infoDelegator) {
            infoDelegator = null;
        }
    }
}
