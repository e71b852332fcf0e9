// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.EditToolLoader: holds only what ThemaMap calls.
package com.bbn.openmap.tools.drawing;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;

/** Makes the EditableOMGraphics of some graphic classes for the drawing tool. */
public interface EditToolLoader {

    /** The graphic classes this loader makes. */
    EditClassWrapper[] getEditableClasses();

    /** A new graphic of the class, to be drawn; null if not one of ours. */
    EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga);

    /** The graphic, to be edited; null if not one of ours. */
    EditableOMGraphic getEditableGraphic(OMGraphic graphic);
}
