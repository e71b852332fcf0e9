package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import com.bbn.openmap.MapBean;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;

import java.awt.Color;
import java.awt.Cursor;

/**
 * The control point on the bottom-right corner of a resizeable graphic.
 */
@SuppressWarnings("serial")
public class OMControlSEAngle extends OMControlAngle {

	public OMControlSEAngle(int x, int y, int radius, Color fillColor, Color lineColor, MapBean mapBean) {
		super(x, y, radius, fillColor, lineColor, mapBean);
	}

	@Override
	public int getCursor() {
		return Cursor.SE_RESIZE_CURSOR;
	}

	/** Stays on the bottom-right corner. */
	@Override
	public void extend(int dw, int dh) {
		// This corner follows both the width and the height changes in full.
		translate(dw, dh);
	}

	/** Moves the bottom-right corner. */
	@Override
	protected void dragged(int dx, int dy) {
		OMResizeableGraphic g = ResizeableGraphicControl.getGraphic(this);
		if (g != null) {
			// The top-left corner stays put while the width and height change.
			g.extend(dx, dy);
		}
	}
}
