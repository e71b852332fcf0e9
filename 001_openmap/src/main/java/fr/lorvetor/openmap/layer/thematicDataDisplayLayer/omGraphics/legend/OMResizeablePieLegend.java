/*
 * Lays out a pie-chart legend frame as a vertical stack: the title, an optional disc-size legend,
 * a colour-scale legend, then a global pie frame. The title height serves as the spacing unit
 * between items. Once every item is placed, the frame size is computed from their sizes, and the
 * disc and colour-scale legends are shifted to the horizontal centre.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import com.bbn.openmap.Environment;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.AbstractColorScale;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Resizer;

import java.awt.Paint;

public class OMResizeablePieLegend extends OMResizeableFrame {
	
	protected OMResizeableDiscLegend discLegend = null;
	
	public OMResizeablePieLegend(Refreshable r, MouseControlPointsListener ml,
	int xAnchor, int yAnchor, Resizer resizer, double[] generalAngles,
	Paint lineColor, Paint fillColor, AbstractColorScale colorScale,
	String[] colorNames, OMResizeableDiscLegend discLegend, 
	boolean drawInternalBorders, String name) {
		super(r, ml, xAnchor, yAnchor, 0, 0, "", true, name);
		this.discLegend = discLegend;
		init(resizer, generalAngles, lineColor, fillColor, colorScale, colorNames, drawInternalBorders);
	}

	public void init(Resizer resizer, double[] generalAngles,
	Paint lineColor, Paint fillColor, AbstractColorScale colorScale,
	String[] colorNames, boolean drawInternalBorders) {
	    int deltaY0 = clearAndAddTitle();
	    int offset = getOMTitleHeight();
	    int x0 = getXAnchor();
	    int y0 = getYAnchor() + deltaY0 + offset;
		
		// place disc legend
		if (discLegend != null) {
			add(discLegend);
			// The supplied disc legend moves down one spacing unit below the title; its x is left
			// as given.
			discLegend.translate(0, offset);
			y0 += discLegend.getHeight() + offset;
		}
	
		int generalPieRadius = 60;
			
		// place color scale legend
		OMResizeableColorScaleLegend scl =
			new OMResizeableColorScaleLegend(refreshable, ml, x0, y0, colorScale,
				colorNames, "", "");
		add(scl);
		y0 += scl.getHeight() + offset;

		// place global pie
		final String generalPieName = Environment.getI18n().get(this,"globalPie","Global Pie");
		OMResizeableGlobalPieFrame generalPieFrame =
			new OMResizeableGlobalPieFrame(refreshable, ml, 
				x0 + offset, y0, resizer, generalAngles, 
				lineColor, fillColor, colorScale, colorNames, 
				drawInternalBorders,
			    generalPieName);
		y0 += offset;
		add(generalPieFrame);

		// Width is the wider of the colour scale and the disc legend, plus one spacing unit on
		// each side. For example, widths 100 and 80 with offset 12 give 124.
		int w = Math.max(scl.getWidth(), discLegend==null ? 0 : discLegend.getWidth()) + 2*offset;
		// Height adds a spacing unit after each item and counts the global pie only when it is
		// visible.
		int h = offset + scl.getHeight()
		+ (discLegend==null ? 0 : discLegend.getHeight() + offset)
		+ (generalPieFrame==null || !generalPieFrame.getVisible() ?
				0 : generalPieFrame.getHeight() + offset)
		+ offset;

		// recenter discLegend & colorScaleLegend
		if (discLegend != null) {
			// The centring shift is half the spare width: with w at 124, a disc legend of width 80
			// moves 22 and a colour scale of width 100 moves 12.
			discLegend.translate((w - discLegend.getWidth())/2, 0);
		}
		scl.translate((w - scl.getWidth())/2, 0);
		extendBorder(w, h);
		recenterTitle(getWidth());
	}
	
	protected boolean hasAutoAlign() {
		return true;
	}

}
