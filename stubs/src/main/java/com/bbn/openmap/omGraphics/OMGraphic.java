// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMGraphic: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;

/** A geometry with drawing attributes: paints, stroke, render type, selection. */
public interface OMGraphic extends OMGeometry, OMGraphicConstants {

    int getRenderType();

    void setLinePaint(Paint paint);

    Color getLineColor();

    void setFillPaint(Paint paint);

    Paint getFillPaint();

    Color getFillColor();

    void setSelectPaint(Paint paint);

    void setMattingPaint(Paint paint);

    void setMatted(boolean matted);

    void setStroke(Stroke stroke);

    Stroke getStroke();

    boolean isSelected();
}
