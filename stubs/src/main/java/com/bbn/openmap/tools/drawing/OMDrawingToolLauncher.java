// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.OMDrawingToolLauncher: holds only what ThemaMap calls.
package com.bbn.openmap.tools.drawing;

import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.util.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Starts the drawing of a new graphic: lists the graphic kinds of the
 * drawing tool's loaders (by pretty name), and on the CREATE command asks the
 * tool to draw the chosen kind, with the default attributes, for the current
 * requestor.
 */
public class OMDrawingToolLauncher implements ActionListener {

    public static final String CreateCmd = "CREATE";

    /**
     * Unlike OpenMap's launcher, a tool panel with requestor and graphic choices, this stub builds
     * no GUI, and nothing here sets currentRequestor.
     */
    protected DrawingTool drawingTool;
    protected DrawingToolRequestor currentRequestor;
    protected GraphicAttributes defaultGraphicAttributes = new GraphicAttributes();
    protected Vector<LoaderHolder> loaders = new Vector<LoaderHolder>();
    /** The class name of the graphic kind to draw. */
    protected String currentCreation;

    public OMDrawingToolLauncher() {
    }

    /** Sets the tool, and lists the graphic kinds of its loaders. */
    public void setDrawingTool(DrawingTool tool) {
        drawingTool = tool;
        loaders.clear();
        if (tool == null) {
            return;
        }
        for (EditToolLoader loader : tool.getLoaders()) {
            for (EditClassWrapper ecw : loader.getEditableClasses()) {
                loaders.add(new LoaderHolder(ecw.getPrettyName(), ecw.getClassName()));
            }
        }
    }

    /** Chooses the graphic kind to draw by its pretty name. */
    public void setCurrentCreation(String prettyName) {
        currentCreation = null;
        for (LoaderHolder lh : loaders) {
            if (lh.prettyName.equals(prettyName)) {
                currentCreation = lh.className;
                return;
            }
        }
        Debug.error("OMDrawingToolLauncher: no graphic kind named " + prettyName);
    }

    public void actionPerformed(ActionEvent ae) {
        if (!CreateCmd.equals(ae.getActionCommand())) {
            return;
        }
        if (drawingTool == null || currentCreation == null) {
            Debug.error("OMDrawingToolLauncher: no drawing tool or no graphic kind chosen");
            return;
        }
        drawingTool.create(currentCreation, defaultGraphicAttributes, currentRequestor);
    }

    /** A graphic kind that the tool can draw. */
    public static class LoaderHolder {

        public String prettyName;
        public String className;

        public LoaderHolder(String prettyName, String className) {
            this.prettyName = prettyName;
            this.className = className;
        }
    }
}
