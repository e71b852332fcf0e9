package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import com.bbn.openmap.MapBean;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;

import java.awt.Color;
import java.awt.Cursor;

/**
 * The control point on the top-left corner of a resizeable graphic (its
 * anchor, which does not move when the graphic is resized).
 */
@SuppressWarnings("serial")
public class OMControlNWAngle extends OMControlAngle {

	public OMControlNWAngle(int x, int y, int radius, Color fillColor, Color lineColor, MapBean mapBean) {
		super(x, y, radius, fillColor, lineColor, mapBean);
	}

	@Override
	public int getCursor() {
		return Cursor.NW_RESIZE_CURSOR;
	}

	/** Moves the top-left corner. */
	@Override
	protected void dragged(int dx, int dy) {
		OMResizeableGraphic g = ResizeableGraphicControl.getGraphic(this);
		if (g != null) {
			// The graphic moves by the drag and shrinks by as much, so the bottom-right corner
			// stays put: a drag of (5, 5) takes 5 pixels off the width and 5 off the height.
			g.translate(dx, dy);
			g.extend(-dx, -dy);
		}
	}
}
