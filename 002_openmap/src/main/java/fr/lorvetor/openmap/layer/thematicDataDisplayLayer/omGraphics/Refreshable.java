package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import com.bbn.openmap.MapBean;

/**
 * An object (a layer) whose graphics can be refreshed, and which owns
 * interactive graphics (legends, control points) that the user moves on the
 * map.
 */
public interface Refreshable {

	/**
	 * Regenerates the graphics and updates the GUI.
	 */
	public void refreshGraphicsAndGUI();

	/**
	 * Repaints the graphics being moved by the user, without regenerating the
	 * others.
	 */
	public void refreshInteractiveGraphics();

	/**
	 * @return the map bean on which the graphics are drawn, may be null
	 */
	public MapBean getMapBean();
}
