// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMGraphicConstants: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import java.awt.BasicStroke;
import java.awt.Stroke;

/** Constants shared by the graphics: render types, line types, units, action masks. */
public interface OMGraphicConstants {

    /** Render type not set. */
    int RENDERTYPE_UNKNOWN = 0;
    /** Placed by lat/lon, projected. */
    int RENDERTYPE_LATLON = 1;
    /** Placed in screen pixels. */
    int RENDERTYPE_XY = 2;
    /** Placed in pixels from a projected lat/lon. */
    int RENDERTYPE_OFFSET = 3;

    int LINETYPE_UNKNOWN = 0;
    /** Straight lines on the screen between projected points. */
    int LINETYPE_STRAIGHT = 1;
    /** Lines of constant bearing. */
    int LINETYPE_RHUMB = 2;
    /** Shortest lines on the sphere. */
    int LINETYPE_GREATCIRCLE = 3;

    /** Coordinates in decimal degrees. */
    int DECIMAL_DEGREES = 0;
    /** Coordinates in radians. */
    int RADIANS = 1;

    Stroke BASIC_STROKE = new BasicStroke(1f);

    /** Key of the attribute holding the application object. */
    String APP_OBJECT = "APP_OBJECT";

    /** OMAction mask: the graphic is new. */
    int ADD_GRAPHIC_MASK = 1 << 0;
    /** OMAction mask: the graphic was changed (128, as ThemaMap tests it). */
    int UPDATE_GRAPHIC_MASK = 1 << 7;
}
