package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import java.awt.Color;

/**
 * A polygon of a compass drawing (see OMResizeableCompass): its points,
 * relative to the center of the compass in the units of the compass radius
 * (see OMCompassDefinition), and its fill color.
 */
public class OMCompassElementDefinition {

	/** The fill color of the polygon. */
	final Color fillColor;
	/** The x of the points. */
	final int[] Xs;
	/** The y of the points. */
	final int[] Ys;

	public OMCompassElementDefinition(Color fillColor, int[] Xs, int[] Ys) {
		// Xs and Ys pair up by index and should have the same length; the arrays are stored
		// without a copy.
		this.fillColor = fillColor;
		this.Xs = Xs;
		this.Ys = Ys;
	}
}
