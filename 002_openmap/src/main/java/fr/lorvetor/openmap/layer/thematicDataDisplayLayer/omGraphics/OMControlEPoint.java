package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import com.bbn.openmap.MapBean;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;

import java.awt.Color;
import java.awt.event.MouseEvent;

/**
 * The control point on the middle of the right side of a resizeable graphic:
 * dragging it changes the width of the graphic.
 */
@SuppressWarnings("serial")
public class OMControlEPoint extends OMControlPoint {

	public OMControlEPoint(int x, int y, int radius, Color fillColor, Color lineColor, MapBean mapBean) {
		super(x, y, radius, fillColor, lineColor, mapBean);
	}

	/** Stays on the middle of the right side. */
	@Override
	public void extend(int dw, int dh) {
		// The point follows all of the width change but only half of the height change. An odd
		// leftover is carried in sign: dh 3 moves 1 and keeps 1, then dh 1 moves 1 and keeps 0; dh
		// -3 moves -1 and keeps -1.
		int total = dhRest + dh;
		int half = total / 2;
		dhRest = total - 2 * half;
		translate(dw, half);
	}

	/** Height change not yet applied to the position because it is odd. */
	private transient int dhRest;

	/** Moves the right side. */
	@Override
	protected void dragged(int dx, int dy) {
		OMResizeableGraphic g = ResizeableGraphicControl.getGraphic(this);
		if (g != null) {
			// Only the width changes; vertical motion of the mouse is ignored.
			g.extend(dx, 0);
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
