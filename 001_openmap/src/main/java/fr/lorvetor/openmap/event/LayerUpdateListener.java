package fr.lorvetor.openmap.event;

import fr.lorvetor.openmap.util.legendable.LegendableLayer;

/**
 * Listener told when a legendable layer has changed in a way that needs its
 * legend to be drawn again.
 */
public interface LayerUpdateListener {

	/**
	 * @param layer
	 *            the layer whose legend must be updated.
	 */
	public void layerUpdate(LegendableLayer layer);
}
