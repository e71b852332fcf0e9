package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import com.bbn.openmap.MapBean;

import java.awt.Color;
import java.awt.event.MouseEvent;

/**
 * A control point on a corner of a resizeable graphic: dragging it moves the
 * corner, the opposite one staying in place.
 */
@SuppressWarnings("serial")
public abstract class OMControlAngle extends OMControlPoint {

	public OMControlAngle(int x, int y, int radius, Color fillColor, Color lineColor, MapBean mapBean) {
		super(x, y, radius, fillColor, lineColor, mapBean);
	}

	/**
	 * @return the type of the mouse cursor shown over this corner (a
	 *         java.awt.Cursor resize cursor)
	 */
	public abstract int getCursor();

	@Override
	protected void pressed(MouseEvent e) {
		// Press, release and repaint of a corner all go to ResizeableGraphicControl instead of the
		// defaults of OMControlPoint.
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
