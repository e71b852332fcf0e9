package fr.lorvetor.openmap;

import com.bbn.openmap.Layer;

import fr.lorvetor.openmap.dataStorage.AnimationDSEventManager;
import fr.lorvetor.openmap.layer.dataDisplayLayer.SimpleDataDisplayLayer;
import fr.lorvetor.openmap.layer.legendLayer.LegendLayer;

/**
 * An extension of Openmap LayerHandler to allow legend layer management
 * 
 */
public class LayerHandler extends com.bbn.openmap.LayerHandler {

	/**
	 * True while a LegendLayer is known to this handler; it keeps slot 0 reserved for that layer.
	 */
	private boolean legended = false;

	/**
	 *{@inheritDoc}
	 */
	public void init(Layer[] layers) {
		// check for LegendLayers
		for (Layer l : layers) {
			if (l instanceof LegendLayer) {
				legended = true;
			}
		}
		super.init(layers);
	}

	/**
	 *{@inheritDoc}
	 */
	public void addLayer(Layer layer, int position) {
		// Only a requested position of 0 is shifted to 1; every other position passes through
		// unchanged.
		if (legended && position==0) {
			// position[0] must be kept for legendlayer
			position=1;
		}
		super.addLayer(layer, position);
		if (layer instanceof LegendLayer)
			legended = true;
	}

	/**
	 * A routine added to handle removal of Layers in lists. When a layer is
	 * removed, it is removed from the global "layers" list, as well as this
	 * one.
	 * 
	 * @param currentLayers
	 *            the current list of layers
	 */
	protected void removeLayer(Layer[] currentLayers, int index) {
		// Read the layer before the parent removes it from the list, so its type can still be
		// checked afterwards.
		Layer rLayer = currentLayers[index];
		if (rLayer instanceof LegendLayer)
			legended = false;

		super.removeLayer(currentLayers, index);

		if (rLayer instanceof SimpleDataDisplayLayer) {
			AnimationDSEventManager.fireRemoveLayer((SimpleDataDisplayLayer) rLayer);
			rLayer.dispose();
		}
	}

	public void removeLayer(Layer l) {
		if (l instanceof LegendLayer)
			legended = false;
		// Here the remove event and dispose happen before the parent removal; the array variant
		// does them after.
		if (l instanceof SimpleDataDisplayLayer) {
			AnimationDSEventManager.fireRemoveLayer((SimpleDataDisplayLayer) l);
			l.dispose();
		}
		super.removeLayer(l);
	}

	public boolean isLegended() {
		return legended;
	}

}
