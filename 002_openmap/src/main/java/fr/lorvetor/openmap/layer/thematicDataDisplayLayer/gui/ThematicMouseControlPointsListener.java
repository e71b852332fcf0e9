package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Thematic;

import java.awt.event.MouseEvent;

/**
 * Listener of the control points of the graphics of a thematic visu (flows,
 * regular polygons...): the control points answer only while the visu is
 * visible, and the layer is repainted while they are dragged and refreshed
 * once they are released.
 */
public class ThematicMouseControlPointsListener extends MouseControlPointsListener {

	/** the visu whose graphics hold the control points */
	protected Thematic thematic;

	public ThematicMouseControlPointsListener(Thematic thematic) {
		super();
		this.thematic = thematic;
	}

	/**
	 * Forgets the control points (before the graphics of the visu are
	 * generated again).
	 */
	public void clearControlPoints() {
		removeAllOMControlPoints();
	}

	@Override
	public boolean mousePressed(MouseEvent e) {
		if (!thematic.isVisible()) return false;
		return super.mousePressed(e);
	}

	@Override
	public boolean mouseDragged(MouseEvent e) {
		if (!thematic.isVisible()) return false;
		boolean consumed = super.mouseDragged(e);
		// Only a repaint while dragging; the full refresh waits for the release.
		if (consumed) thematic.getLayer().repaint();
		return consumed;
	}

	@Override
	public boolean mouseReleased(MouseEvent e) {
		// The release is not checked against visibility, so a drag that started while the visu was
		// visible still ends, and still refreshes the layer.
		boolean consumed = super.mouseReleased(e);
		if (consumed) thematic.getLayer().refreshInteractiveAndBadCacheTVS();
		return consumed;
	}

	@Override
	public boolean mouseMoved(MouseEvent e) {
		if (!thematic.isVisible()) return false;
		// mapBean is taken from the layer at the first move while it is still null; a null layer
		// leaves it null, and it is tried again at the next move.
		if (mapBean == null) {
			ThematicDataDisplayLayer layer = thematic.getLayer();
			if (layer != null) mapBean = layer.getMapBean();
		}
		return super.mouseMoved(e);
	}
}
