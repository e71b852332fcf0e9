/*
 * Builds a legend inside a titled frame showing one regular polygon with the formatted value per
 * unit next to it, plus a color scale below them when one is given. The content is placed from the
 * anchor downward, each piece after the previous one. If the label is taller than the space above
 * it, the polygon and the label are both pushed down. The border is then extended to fit the
 * content, or the title if that is wider, and the title is recentered.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScale;

import java.awt.Paint;
import java.text.NumberFormat;

public class OMResizeableMultiRegularPolygonLegend extends OMResizeableFrame {

	protected OMResizeableColorScaleLegend scl;

	public OMResizeableMultiRegularPolygonLegend(Refreshable r, MouseControlPointsListener ml, int x0, int y0, int nbEdges, double radius, double startAngle, int starCoef, Paint lineColor, Paint fillColor,
			String dataColumnName, double valuePerUnit, ColorScale colorScale, String[] colorNames, String colorDataColumnName, String name) {
		super(r, ml, x0, y0, 0, 0, dataColumnName, name);

		init(r, ml, x0, y0, nbEdges, radius, startAngle, starCoef, lineColor, fillColor, dataColumnName, valuePerUnit, colorScale, colorNames, colorDataColumnName);
	}

	protected void init(Refreshable r, MouseControlPointsListener ml, int x0, int y0, int nbEdges, double radius, double startAngle, int starCoef, Paint lineColor, Paint fillColor, String dataColumnName,
			double valuePerUnit, ColorScale colorScale, String[] colorNames, String colorDataColumnName) {
		y0 += clearAndAddTitle();
		int offset = getOMTitleHeight();

		// Create and add the polygone
		x0 = (int) (x0 + (offset + 1.1 * radius));
		// The polygon's center is placed 1.1 radii plus one title height to the right, and 1.5
		// radii below the title.
		y0 = (int) (y0 + 1.5 * radius);
		OMResizeableRegularPolygon omPoly = new OMResizeableRegularPolygon(r, ml, x0, y0, nbEdges, radius, startAngle, starCoef, 0, lineColor, fillColor);
		add(omPoly);

		// Create and add the text
		x0 = (int) (x0 + (offset + 1.2 * radius));
		OMResizeableText omText = new OMResizeableText(r, ml, x0, y0, NumberFormat.getNumberInstance().format(valuePerUnit), 0, dataColumnName);
		// Moving both y0 and the text down by half the text height keeps the layout's y0 in step
		// with the label's new position.
		y0 += omText.getHeight() / 2;
		omText.translate(0, omText.getHeight() / 2);
		// gap is the amount by which the label is taller than the space between the anchor and y0.
		// For example, if the label is 30 high and y0 is 21 below the anchor, the polygon, the
		// label and y0 all move down by 9.
		int gap = omText.getHeight() - (y0 - getYAnchor());
		if (gap > 0) {
			omPoly.translate(0, gap);
			omText.translate(0, gap);
			y0 += gap;
		}
		add(omText);

		int width = x0 - getXAnchor() + omText.getWidth() + (int) (2.4 * radius);
		y0 = (int) (y0 + 1.1 * radius);
		int height = y0 - getYAnchor();

		// When colorScale is null, no scale is added and scl stays null.
		if (colorScale != null) {
			scl = new OMResizeableColorScaleLegend(refreshable, ml, getXAnchor(), y0, colorScale, colorNames, colorDataColumnName, colorDataColumnName);
			scl.showBorder(false);
			width = Math.max(width, scl.getWidth());
			height += scl.getHeight();
			add(scl);
		}

		extendBorder(Math.max(getOMTitleWidth(), width), height);

		/* to always write the title in the middle */
		recenterTitle(getWidth());
	}

	@Override
	protected boolean hasAutoAlign() {
		return true;
	}

}
