package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import com.bbn.openmap.MapBean;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;

import java.awt.Color;
import java.awt.event.MouseEvent;

/**
 * The control point on the middle of the bottom side of a resizeable
 * graphic: dragging it changes the height of the graphic.
 */
@SuppressWarnings("serial")
public class OMControlSPoint extends OMControlPoint {

	public OMControlSPoint(int x, int y, int radius, Color fillColor, Color lineColor, MapBean mapBean) {
		super(x, y, radius, fillColor, lineColor, mapBean);
	}

	/** Half a pixel of width change not yet applied to the position. */
	private transient int pendingDw;

	/** Stays on the middle of the bottom side. */
	@Override
	public void extend(int dw, int dh) {
		// The point moves half the width change across and all of the height change down; an odd
		// width pixel is kept with its sign: dw 3 moves 1 and keeps 1, dw -3 moves -1 and keeps
		// -1.
		int total = dw + pendingDw;
		int half = total / 2;
		pendingDw = total - half * 2;
		translate(half, dh);
	}

	/** Moves the bottom side. */
	@Override
	protected void dragged(int dx, int dy) {
		OMResizeableGraphic g = ResizeableGraphicControl.getGraphic(this);
		if (g != null) {
			// Only the height changes; horizontal motion of the mouse is ignored.
			g.extend(0, dy);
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
