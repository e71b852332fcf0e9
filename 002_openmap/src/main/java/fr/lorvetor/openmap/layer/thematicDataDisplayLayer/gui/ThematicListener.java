package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Thematic;

/**
 * Listener of the thematic visus of a ThematicDataDisplayLayer: notified
 * when a visu is added, changed or removed.
 * 
 * @see fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer#addThematicListener(ThematicListener)
 */
public interface ThematicListener {

	/**
	 * Called when a visu was added to the layer.
	 * 
	 * @param thema the new visu
	 */
	public void thematicAdded(Thematic thema);

	/**
	 * Called when a visu changed (its name, its legend...).
	 * 
	 * @param thema the visu which changed
	 */
	public void thematicChanged(Thematic thema);

	/**
	 * Called when a visu was removed from the layer.
	 * 
	 * @param thema the removed visu
	 */
	public void thematicRemoved(Thematic thema);
}
