package fr.lorvetor.openmap;

import com.bbn.openmap.Layer;

import fr.lorvetor.openmap.dataStorage.AnimationDSEventManager;
import fr.lorvetor.openmap.layer.dataDisplayLayer.SimpleDataDisplayLayer;
import fr.lorvetor.openmap.layer.legendLayer.LegendLayer;

public class LayerHandler extends com.bbn.openmap.LayerHandler {

	// Ajout du tag de Legend ainsi que l'interdiction d'ajout d'autre layers en position 0 lorsque legend
	// de plus nous passons par notre propre gestionnaire de data lors de la supression
	// de la displayLayer
	private boolean legended = false;

	public LayerHandler() {
		super();
	}

	@Override
	public void init(Layer[] l) {
		for (Layer ll : l) {
			if (ll instanceof LegendLayer) {
				legended = true;
			}
		}
		super.init(l);
	}

	@Override
	public void addLayer(Layer layer, int position) {

		// Once a legend is present, insertion at 0 is shifted to 1 so the legend stays first.
		if (legended && position == 0) {
			position = 1;
		}
		super.addLayer(layer, position);
		if (layer instanceof LegendLayer) {
			legended = true;
		}
	}

	@Override
	protected void removeLayer(Layer[] currentLayers, int index) {
		Layer rLayer = currentLayers[index];
		if (rLayer instanceof LegendLayer) {
			legended = false;
		}
		super.removeLayer(currentLayers, index);

		// Listeners hear of the removal only after the superclass has removed the layer.
		if (rLayer instanceof SimpleDataDisplayLayer) {
			AnimationDSEventManager.fireRemoveLayer((SimpleDataDisplayLayer) rLayer);
		}
	}

	public boolean isLegended() {
		return legended;
	}
}
