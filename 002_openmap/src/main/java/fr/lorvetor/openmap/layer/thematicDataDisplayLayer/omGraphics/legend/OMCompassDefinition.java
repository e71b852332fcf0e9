package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

/**
 * A compass drawing (see OMResizeableCompass): polygons drawn in a circle of
 * a radius given in the units of their points, scaled to the radius of the
 * compass on the screen.
 */
public class OMCompassDefinition {

	/** The radius of the drawing, in the units of the points of its polygons. */
	final int radius;
	/** The polygons, drawn in this order. */
	final OMCompassElementDefinition[] elems;

	public OMCompassDefinition(int radius, OMCompassElementDefinition[] elems) {
		// The array is stored as given, not copied, so later changes to it change the drawing.
		this.radius = radius;
		this.elems = elems;
	}
}
