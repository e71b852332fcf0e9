package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import com.bbn.openmap.MapBean;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;

import java.awt.Color;
import java.awt.event.MouseEvent;

/**
 * The main control point of a resizeable graphic, on the middle of its top
 * side: dragging it moves the graphic.
 */
@SuppressWarnings("serial")
public class OMControlNPoint extends OMControlPoint {

	/** Width change not yet applied, kept so that half pixels are not lost. */
	private int pendingWidth;

	public OMControlNPoint(int x, int y, int radius, Color fillColor, Color lineColor, MapBean mapBean) {
		super(x, y, radius, fillColor, lineColor, mapBean);
	}

	/** Stays on the middle of the top side. */
	@Override
	public void extend(int dw, int dh) {
		// The point moves by half the width change, and the odd pixel is kept with its sign: dw 3
		// moves 1 and keeps 1, the next dw 1 moves 1 and keeps 0; dw -3 moves -1 and keeps -1.
		int total = pendingWidth + dw;
		pendingWidth = total % 2;
		translate(total / 2, 0);
	}

	/** Moves the graphic. */
	@Override
	protected void dragged(int dx, int dy) {
		OMResizeableGraphic g = ResizeableGraphicControl.getGraphic(this);
		if (g != null) {
			// The whole graphic moves, with no change in size.
			g.translate(dx, dy);
		}
	}

	@Override
	protected void pressed(MouseEvent e) {
		ResizeableGraphicControl.pressed(this);
	}

	@Override
	protected void released(MouseEvent e) {
		ResizeableGraphicControl.released(this);
	}

	@Override
	protected void repaint(MouseEvent e) {
		ResizeableGraphicControl.repaint(this);
	}
}
