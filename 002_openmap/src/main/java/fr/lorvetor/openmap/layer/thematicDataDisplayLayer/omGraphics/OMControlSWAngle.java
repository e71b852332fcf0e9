package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import com.bbn.openmap.MapBean;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;

import java.awt.Color;
import java.awt.Cursor;

/**
 * The control point on the bottom-left corner of a resizeable graphic.
 */
@SuppressWarnings("serial")
public class OMControlSWAngle extends OMControlAngle {

	/**
	 * The corner control of a resizeable graphic; it follows the bottom-left corner when the
	 * graphic is resized.
	 */
	public OMControlSWAngle(int x, int y, int radius, Color fillColor, Color lineColor, MapBean mapBean) {
		super(x, y, radius, fillColor, lineColor, mapBean);
	}

	@Override
	public int getCursor() {
		return Cursor.SW_RESIZE_CURSOR;
	}

	/** Stays on the bottom-left corner. */
	@Override
	public void extend(int dw, int dh) {
		// The top and left sides stay still, so only a height change moves this corner, by the
		// full dh.
		translate(0, dh);
	}

	/** Moves the bottom-left corner. */
	@Override
	protected void dragged(int dx, int dy) {
		OMResizeableGraphic g = ResizeableGraphicControl.getGraphic(this);
		if (g != null) {
			// Move the left side by dx and shrink the width by dx so the right side stays put; the
			// height grows by dy.
			g.translate(dx, 0);
			g.extend(-dx, dy);
		}
	}
}
