package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import com.bbn.openmap.event.MapMouseListener;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicMouseControlPointsListener;

/**
 * A visu whose graphics have control points moved with the mouse.
 */
public interface VisuWithMouseListener extends Visu {

	/**
	 * @return the listener managing the control points of the graphics
	 */
	public ThematicMouseControlPointsListener getMouseControlPointsListener();

	/**
	 * @return the map mouse listener of the visu
	 */
	public MapMouseListener getMapMouseListener();
}
