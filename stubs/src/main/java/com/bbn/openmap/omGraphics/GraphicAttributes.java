// Stand-in for OpenMap's com.bbn.openmap.omGraphics.GraphicAttributes: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

/** Drawing attributes plus the line type of new graphics. */
public class GraphicAttributes extends DrawingAttributes implements OMGraphicConstants {

    protected int lineType = LINETYPE_UNKNOWN;

    public GraphicAttributes() {
    }

    public int getLineType() {
        return lineType;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    /** Also gives the line type, when set, to the graphic. */
    public void setTo(OMGraphic graphic) {
        super.setTo(graphic);
        if (graphic != null && lineType != LINETYPE_UNKNOWN) {
            graphic.setLineType(lineType);
        }
    }
}
