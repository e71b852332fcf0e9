package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import java.awt.event.MouseEvent;

/**
 * A graphical control point the user presses, drags and releases with the
 * mouse (see MouseControlPointsListener).
 */
public interface ThemaMapControlPoint {

	/**
	 * The mouse was pressed on the control point.
	 * 
	 * @param e
	 *            the mouse event
	 */
	public void doActionPressed(MouseEvent e);

	/**
	 * The mouse is dragging the control point.
	 * 
	 * @param e
	 *            the mouse event
	 */
	public void doActionDragged(MouseEvent e);

	/**
	 * The mouse that dragged the control point was released.
	 * 
	 * @param e
	 *            the mouse event
	 */
	public void doActionReleased(MouseEvent e);
}
