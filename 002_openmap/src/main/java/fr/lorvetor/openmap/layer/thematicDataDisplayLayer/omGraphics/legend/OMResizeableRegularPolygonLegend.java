/*
 * Builds a legend frame of nested regular polygons, one per size class, each with a label showing
 * its value. The constructor creates the value and size table from the resizer and min/max values,
 * then calls init. init stacks the symbols in a shared box, sizes the frame to fit the widest
 * label, and recentres the title. Subclasses can replace the symbol drawn for each class by
 * overriding newOMResizeableFeature.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MinMaxValues;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MinMeanMaxValuesAndSizes;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Resizer;

import java.awt.Paint;

public class OMResizeableRegularPolygonLegend extends OMResizeableFrame {

	/**
	 * Filled in the constructor before init runs: getSize() gives the number of classes,
	 * getSize(i) the radius of class i, and getValue(i) its label text.
	 */
	protected MinMeanMaxValuesAndSizes minMeanMaxValuesAndSizes;

	public static final String multiRectLegendPropertyString = "multiRectLegend";

	public OMResizeableRegularPolygonLegend(Refreshable r,
			MouseControlPointsListener ml, int xAnchor, int yAnchor,
			Resizer resizer, MinMaxValues minMaxValues, int nbEdges,
			double startAngle, int starCoef, String columnName, Paint lineColor,
			Paint fillColor, String name) {
		// Width and height start at 0; the frame only gets its real size from extendBorder at the
		// end of init.
		super(r, ml, xAnchor, yAnchor, 0, 0, columnName, true, name);
		minMeanMaxValuesAndSizes = new MinMeanMaxValuesAndSizes(resizer,
				minMaxValues);
		init(nbEdges, startAngle, starCoef, columnName, lineColor, fillColor);
	}

	public void init(int nbEdges, double startAngle, int starCoef,
			String columnName, Paint lineColor, Paint fillColor) {
		// The value returned is added to y0, so the symbols start below the title.
		int deltaY0 = clearAndAddTitle();
		int offset = getOMTitleHeight();
		int x0 = getXAnchor() + offset;
		int y0 = getYAnchor() + deltaY0 + offset;
		// The radius of class 0 sets the square box, 2*biggestRadius on each side, that holds
		// every symbol.
		int biggestRadius = minMeanMaxValuesAndSizes.getSize(0);
		y0 += 2 * offset;
		int polygonIndex = minMeanMaxValuesAndSizes.getSize() - 1;
		// without a column name, only the biggest symbol is shown
		if (columnName != null || polygonIndex <= 1) {
		} else {
			// Only class 0 is kept when there is no column name and more than two classes; with
			// two or fewer classes all of them are drawn anyway.
			polygonIndex = 0;
		}
		double trueRadiusFactor = getTrueRadiusFactor(nbEdges, startAngle);
		int maxTextWidth = 0;
		// Classes are added from the highest index down, so class 0 is added last. The centre of
		// each symbol sits radius*factor above the line y0 + 2*biggestRadius, and its label sits
		// twice that height above it. For example, with biggestRadius 20, radius 10 and factor 1,
		// the centre is at y0+30 and the label at y0+20.
		for (int i = polygonIndex; i >= 0; i--) {
			int radius = minMeanMaxValuesAndSizes.getSize(i);
			OMResizeableGroup group = new OMResizeableGroup(refreshable, ml,
					x0, (int) Math.round(y0 + 2 * biggestRadius - radius
							* trueRadiusFactor), 0, 0, "Elem " + i);
			OMResizeableGraphic feature = newOMResizeableFeature(x0, y0,
					offset, radius, biggestRadius, trueRadiusFactor, nbEdges,
					startAngle, starCoef, lineColor, fillColor);
			// On this early return the groups already added stay in the frame, but its border and
			// title are not updated.
			if (feature == null) // no feature could be built (see OMResizeablePictoLegend)
				return;
			OMResizeableText text = new OMResizeableText(refreshable, ml, x0
					+ 2 * biggestRadius + offset, (int) Math.round(y0 + 2
					* biggestRadius - 2 * radius * trueRadiusFactor),
					minMeanMaxValuesAndSizes.getValue(i), 0,
					"symbol value  " + i, true, true);
			if (maxTextWidth < text.getWidth()) {
				maxTextWidth = text.getWidth();
			}
			group.add(feature);
			group.add(text);
			this.add(group);
		}
		// For example, with offset 10, biggestRadius 20 and a widest label of 30, the content
		// needs 20+40+30 = 90 px; the title width is used instead if it is larger.
		int frameWidth = Math.max(getOMTitleWidth(), 2 * offset + 2
				* biggestRadius + maxTextWidth);
		this.extendBorder(x0 + frameWidth, y0 + 2 * biggestRadius + offset);
		this.recenterTitle(this.getWidth());
	}

	/**
	 * Returns the highest sine over the polygon's vertex angles, which is how far the top vertex
	 * rises as a fraction of the radius. A circle (nbEdges 0) gives 1. If no vertex has a positive
	 * sine, the result stays 0.
	 */
	private double getTrueRadiusFactor(int nbEdges, double startAngle) {
		if (nbEdges == 0) {
			return 1f;
		}
		double r = 0f;
		double angle = startAngle;
		double angleIncr = 2 * Math.PI / nbEdges;
		for (int i = 0; i < nbEdges; i++) {
			double y = Math.sin(angle);
			if (r < y) {
				r = y;
			}
			angle += angleIncr;
		}
		return r;
	}

	/**
	 * Every symbol is centred at x0 + biggestRadius, so all symbols share one vertical axis. No
	 * mouse listener is passed, so the polygon itself gets none.
	 */
	protected OMResizeableGraphic newOMResizeableFeature(int x0, int y0,
			int offset, int radius, int biggestRadius,
			double trueRadiusFactor, int nbEdges, double startAngle,
			int starCoef, Paint lineColor, Paint fillColor) {
		return new OMResizeableRegularPolygon(refreshable, null, x0
				+ biggestRadius, (int) Math.round(y0 + 2 * biggestRadius
				- radius * trueRadiusFactor), nbEdges, radius, startAngle,
				starCoef, 0, lineColor, fillColor);
	}

	@Override
	protected boolean hasAutoAlign() {
		return true;
	}
}
