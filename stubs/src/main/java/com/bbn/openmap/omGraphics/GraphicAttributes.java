// Stand-in for OpenMap's com.bbn.openmap.omGraphics.GraphicAttributes: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

/** Drawing attributes plus the render type and line type of new graphics. */
public class GraphicAttributes extends DrawingAttributes implements OMGraphicConstants {

    protected int renderType = RENDERTYPE_UNKNOWN;
    protected int lineType = LINETYPE_UNKNOWN;

    public GraphicAttributes() {
    }

    public int getRenderType() {
        return renderType;
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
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
