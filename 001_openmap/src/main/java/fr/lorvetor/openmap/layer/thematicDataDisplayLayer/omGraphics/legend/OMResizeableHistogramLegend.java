/*
 * Builds a histogram legend inside a titled frame: one bar and one value label per size held by
 * the MinMeanMaxValuesAndSizes, followed by a color scale legend below the bars. The constructor
 * must create the value and size holder before calling init, because init reads every bar height
 * and label from it. init works out the frame's width and height from the bars, the labels and the
 * color scale, then sizes the border and recenters the title on that width.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.AbstractColorScale;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MinMaxValues;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MinMeanMaxValuesAndSizes;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Resizer;

import java.awt.Paint;

public class OMResizeableHistogramLegend extends OMResizeableFrame {

	protected OMResizeableColorScaleLegend scl;
	public static final String histoLegendPropertyString = "histoLegend";
	private MinMeanMaxValuesAndSizes mmmValuesAndSizes;

	/**
	 * The frame starts with zero width and height and an empty title string; init grows it to fit
	 * the content.
	 */
	public OMResizeableHistogramLegend(Refreshable r, MouseControlPointsListener ml, int xAnchor, int yAnchor, Resizer resizer, MinMaxValues minMaxValues, double barsWidth, Paint lineColor, Paint fillColor,
			AbstractColorScale colorScale, String[] colorNames, String name) {
		super(r, ml, xAnchor, yAnchor, 0, 0, "", name, false);
		mmmValuesAndSizes = new MinMeanMaxValuesAndSizes(resizer, minMaxValues);
		init(resizer, minMaxValues, barsWidth, lineColor, fillColor, colorScale, colorNames);
	}

	/**
	 * The first bar's left edge is half a title height right of the anchor. The baseline sits one
	 * title height plus the first bar's size below the title, and every bar is drawn upward from
	 * that baseline.
	 */
	public void init(Resizer resizer, MinMaxValues minMaxValues, double barsWidth, Paint lineColor, Paint fillColor, AbstractColorScale colorScale, String[] colorNames) {
		int deltaY0 = clearAndAddTitle();
		int offset = getOMTitleHeight();
		int x0 = getXAnchor() + offset / 2;
		int y0 = getYAnchor() + deltaY0 + offset;
		int polygonIndex = mmmValuesAndSizes.getSize() - 1;
		int maxTextWidth = 0;
		int lastX0 = x0;
		int maxHeight = mmmValuesAndSizes.getSize(0);
		y0 += maxHeight;
		// Each step advances x0 by 1.5 bar widths, so a width of 10 gives a step of 15, leaving a
		// gap of 5 between bars.
		for (int i = 0; i <= polygonIndex; i++) {
			int height = mmmValuesAndSizes.getSize(i);
			OMResizeableGroup group = new OMResizeableGroup(refreshable, ml, x0, y0, 0, 0, "Elem " + i);
			OMResizeableRect rect = new OMResizeableRect(refreshable, ml, x0, y0 - height, (int) barsWidth, height, fillColor, lineColor);
			// The label sits one title height to the right of its bar, level with the bar's top.
			OMResizeableText text = new OMResizeableText(refreshable, ml, (int) (x0 + barsWidth + offset), y0 - height, mmmValuesAndSizes.getValue(i), 0, "bar value " + i, true, true);
			lastX0 = x0;
			x0 = (int) (x0 + barsWidth * 3. / 2.);
			if (maxTextWidth < text.getWidth()) {
				maxTextWidth = text.getWidth();
			}
			group.add(rect);
			group.add(text);
			add(group);
		}
		
		scl = new OMResizeableColorScaleLegend(refreshable, ml, getXAnchor(), y0 + offset, colorScale, colorNames, "", "");
		scl.showBorder(false);
		// The width runs from the first bar's left edge to the last bar's left edge, plus one bar,
		// one offset and the widest label. For example, 3 bars of width 10 give 30 + 10 + offset +
		// maxTextWidth.
		int width = (lastX0 - (getXAnchor() + offset / 2)) + (int) barsWidth + offset + maxTextWidth;
		if (width < scl.getWidth()) {
			width = scl.getWidth();
		}
		
		int height = y0 - getYAnchor() + offset + scl.getHeight();
		add(scl);
		// The frame height gets 20 extra pixels on top of the computed content height.
		extendBorder(width, height + 20);
		recenterTitle(getWidth());
	}

	@Override
	protected boolean hasAutoAlign() {
		return true;
	}
}
