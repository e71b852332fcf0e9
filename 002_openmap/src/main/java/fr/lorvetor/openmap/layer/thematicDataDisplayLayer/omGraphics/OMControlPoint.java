package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.omGraphics.OMPoint;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * A small square the user drags with the mouse to act on a graphic: placed
 * on the screen (x, y), or at a pixel offset from a lat/lon.
 * Subclasses tell what a drag of (dx, dy) pixels does, and what is done
 * when the mouse is pressed and released.
 */
@SuppressWarnings("serial")
public abstract class OMControlPoint extends OMPoint implements ThemaMapControlPoint {

	/** The map bean on which the control point is drawn, may be null. */
	protected MapBean mapBean;

	/** Last mouse position seen while dragging. */
	private int lastX;
	private int lastY;

	/**
	 * A control point on the screen.
	 * 
	 * @param x
	 *            the x of the center, in pixels
	 * @param y
	 *            the y of the center, in pixels
	 * @param radius
	 *            half the side of the square, in pixels
	 * @param fillColor
	 *            the fill color
	 * @param lineColor
	 *            the edge color
	 * @param mapBean
	 *            the map bean, may be null
	 */
	public OMControlPoint(int x, int y, int radius, Color fillColor, Color lineColor, MapBean mapBean) {
		super(x, y, radius);
		setFillPaint(fillColor);
		setLinePaint(lineColor);
		this.mapBean = mapBean;
	}

	/**
	 * A control point at a pixel offset from a lat/lon.
	 * 
	 * @param lat
	 *            latitude of the origin, decimal degrees
	 * @param lon
	 *            longitude of the origin, decimal degrees
	 * @param offX
	 *            x offset of the center from the origin, in pixels
	 * @param offY
	 *            y offset of the center from the origin, in pixels
	 */
	public OMControlPoint(double lat, double lon, int offX, int offY, int radius, Color fillColor, Color lineColor) {
		super(lat, lon, radius);
		// x and y now hold pixel offsets from the lat/lon, not screen positions. No map bean is
		// set here, so repaint falls back to the component of the event.
		setRenderType(RENDERTYPE_OFFSET);
		x = offX;
		y = offY;
		setFillPaint(fillColor);
		setLinePaint(lineColor);
	}

	/**
	 * Moves the control point.
	 * 
	 * @param dx
	 *            pixels along the x axis
	 * @param dy
	 *            pixels along the y axis
	 */
	public void translate(int dx, int dy) {
		setX(getX() + dx);
		setY(getY() + dy);
	}

	/**
	 * Follows the resizing of the graphic it controls: the graphic grew by dw
	 * pixels in width and dh in height. A control point on the top-left
	 * corner does not move.
	 */
	public void extend(int dw, int dh) {
	}

	public void doActionPressed(MouseEvent e) {
		// The press position is kept so that the first drag measures from it.
		lastX = e.getX();
		lastY = e.getY();
		pressed(e);
	}

	public void doActionDragged(MouseEvent e) {
		// Each drag measures from the last position seen, not from the press, so subclasses get
		// only the new movement.
		int dx = e.getX() - lastX;
		int dy = e.getY() - lastY;
		lastX = e.getX();
		lastY = e.getY();
		// A drag event with no movement neither moves nor repaints anything.
		if (dx == 0 && dy == 0) {
			return;
		}
		dragged(dx, dy);
		repaint(e);
	}

	public void doActionReleased(MouseEvent e) {
		released(e);
	}

	/**
	 * The mouse was pressed on the control point: nothing by default.
	 */
	protected void pressed(MouseEvent e) {
	}

	/**
	 * The control point was dragged of (dx, dy) pixels.
	 */
	protected abstract void dragged(int dx, int dy);

	/**
	 * The mouse was released: nothing by default.
	 */
	protected void released(MouseEvent e) {
	}

	/**
	 * Repaints the map after a drag.
	 */
	protected void repaint(MouseEvent e) {
		// Without a map bean, the component of the event is repainted; nothing is repainted if
		// there is neither.
		Component c = (mapBean != null) ? mapBean : e.getComponent();
		if (c != null) {
			c.repaint();
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + getX() + ", " + getY() + ")";
	}
}
