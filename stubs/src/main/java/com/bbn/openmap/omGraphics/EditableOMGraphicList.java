// Stand-in for OpenMap's com.bbn.openmap.omGraphics.EditableOMGraphicList: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Editable graphics edited together: the grab points of all of them are
 * shown, and each one drags the point of its own graphic.
 */
public class EditableOMGraphicList extends EditableOMGraphic {

    protected final List<EditableOMGraphic> editables = new ArrayList<EditableOMGraphic>();
    protected final OMGraphicList list = new OMGraphicList();

    public EditableOMGraphicList() {
    }

    public void add(EditableOMGraphic eomg) {
        if (eomg != null) {
            editables.add(eomg);
            list.add(eomg.getGraphic());
        }
    }

    public OMGraphic getGraphic() {
        return list;
    }

    protected int getPointCount() {
        int n = 0;
        for (EditableOMGraphic e : editables) {
            n += e.getPointCount();
        }
        return n;
    }

    protected Point2D getPoint(int index) {
        for (EditableOMGraphic e : editables) {
            if (index < e.getPointCount()) {
                return e.getPoint(index);
            }
            index -= e.getPointCount();
        }
        throw new IndexOutOfBoundsException("no grab point " + index);
    }

    protected void setPoint(int index, double lat, double lon) {
        for (EditableOMGraphic e : editables) {
            if (index < e.getPointCount()) {
                e.setPoint(index, lat, lon);
                return;
            }
            index -= e.getPointCount();
        }
    }
}
