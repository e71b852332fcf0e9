// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.DrawingToolRequestor: holds only what ThemaMap calls.
package com.bbn.openmap.tools.drawing;

import com.bbn.openmap.omGraphics.OMAction;
import com.bbn.openmap.omGraphics.OMGraphic;

/** Told by the drawing tool when a graphic it asked for is drawn or edited. */
public interface DrawingToolRequestor {

    /**
     * @param omg the graphic made or edited
     * @param action ADD_GRAPHIC_MASK for a new graphic, else the editable's
     *        action mask (UPDATE_GRAPHIC_MASK if none was set)
     */
    void drawingComplete(OMGraphic omg, OMAction action);
}
