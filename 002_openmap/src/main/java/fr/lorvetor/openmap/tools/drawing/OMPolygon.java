/*
 * Adds nothing to OMPoly; its distinct type lets the polygon loader tell polygons apart from
 * polylines.
 */
package fr.lorvetor.openmap.tools.drawing;

import com.bbn.openmap.omGraphics.OMPoly;

public class OMPolygon extends OMPoly {

}
