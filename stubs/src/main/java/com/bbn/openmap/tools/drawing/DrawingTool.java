// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.DrawingTool: holds only what ThemaMap calls.
package com.bbn.openmap.tools.drawing;

import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;

/** A tool that draws new graphics on the map, with its EditToolLoaders. */
public interface DrawingTool {

    /**
     * Starts drawing a new graphic of the class (as named by an
     * EditClassWrapper of a loader); the requestor is told when it is done.
     *
     * @return the graphic being drawn, null if it can't be drawn
     */
    OMGraphic create(String classname, GraphicAttributes ga, DrawingToolRequestor requestor);

    EditToolLoader[] getLoaders();
}
