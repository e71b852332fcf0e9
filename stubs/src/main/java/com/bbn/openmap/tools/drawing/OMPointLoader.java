// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.OMPointLoader: holds only what ThemaMap calls.
package com.bbn.openmap.tools.drawing;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.EditableOMPoint;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoint;

/** Makes the editables of OMPoints. */
public class OMPointLoader extends AbstractToolLoader {

    protected String pointClassName = OMPoint.class.getName();

    public OMPointLoader() {
        init();
    }

    public void init() {
        addEditClassWrapper(new EditClassWrapper(pointClassName, EditableOMPoint.class.getName(),
                "editablepoint.gif", i18n.get(OMPointLoader.class, "omPoint", "Point")));
    }

    public EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga) {
        return pointClassName.equals(classname) ? new EditableOMPoint(ga) : null;
    }

    public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {
        return graphic instanceof OMPoint ? new EditableOMPoint((OMPoint) graphic) : null;
    }
}
