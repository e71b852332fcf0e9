package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import com.bbn.openmap.MapBean;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;

import java.awt.Color;
import java.awt.event.MouseEvent;

/**
 * The control point on the middle of the left side of a resizeable graphic:
 * dragging it moves the left side, the right side staying in place.
 */
@SuppressWarnings("serial")
public class OMControlWPoint extends OMControlPoint {

	/** Height change not yet applied to the vertical position. */
	private int pendingDh;

	public OMControlWPoint(int x, int y, int radius, Color fillColor, Color lineColor, MapBean mapBean) {
		super(x, y, radius, fillColor, lineColor, mapBean);
	}

	/** Stays on the middle of the left side. */
	@Override
	public void extend(int dw, int dh) {
		// The middle of the side moves by half the height change. An odd pixel is kept in
		// pendingDh so repeated one-pixel changes still add up: dh 3 moves 1 and keeps 1, then dh
		// 1 moves 1 and keeps 0.
		int total = dh + pendingDh;
		translate(0, total / 2);
		pendingDh = total % 2;
	}

	/** Moves the left side. */
	@Override
	protected void dragged(int dx, int dy) {
		OMResizeableGraphic g = ResizeableGraphicControl.getGraphic(this);
		if (g != null) {
			// Shifting by dx and shrinking the width by dx keeps the right side still; the height
			// never changes.
			g.translate(dx, 0);
			g.extend(-dx, 0);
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
