// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMGraphic: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;

/** A geometry with drawing attributes: paints, stroke, render type, selection. */
public interface OMGraphic extends OMGeometry, OMGraphicConstants {

    void setRenderType(int renderType);

    int getRenderType();

    void setLinePaint(Paint paint);

    Paint getLinePaint();

    Color getLineColor();

    void setFillPaint(Paint paint);

    Paint getFillPaint();

    Color getFillColor();

    void setSelectPaint(Paint paint);

    Paint getSelectPaint();

    void setMattingPaint(Paint paint);

    Paint getMattingPaint();

    void setMatted(boolean matted);

    boolean isMatted();

    void setStroke(Stroke stroke);

    Stroke getStroke();

    void select();

    void deselect();

    boolean isSelected();
}
