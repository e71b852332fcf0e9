/*
 * Extends OpenMap's layer listener with callbacks for layer updates, title changes and layer
 * removal.
 */
package fr.lorvetor.openmap.event;

import com.bbn.openmap.Layer;

public interface LayerListener extends com.bbn.openmap.event.LayerListener {
	
	public void layerUpdate();
	
	public void titleUpdate(String title);
	
	public void layerRemoved(Layer layer);
}
