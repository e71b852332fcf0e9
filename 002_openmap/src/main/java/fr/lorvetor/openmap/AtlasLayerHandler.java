/*
 * Holds layers that are registered but not yet shown, each paired with the property prefix and
 * Properties used to configure it. When a layer is turned on, loadLayer applies those stored
 * properties, makes the layer visible and adds it to the handler. Turning a layer off is left to
 * the superclass. Removing a SimpleDataDisplayLayer also purges its data.
 */
package fr.lorvetor.openmap;

import com.bbn.openmap.Layer;

import fr.lorvetor.openmap.layer.dataDisplayLayer.SimpleDataDisplayLayer;

import java.util.HashMap;
import java.util.Properties;

public class AtlasLayerHandler extends LayerHandler {

	class LayerNameAndProps {
		private String name;
		private String prettyName;
		private Properties properties;

		public LayerNameAndProps(String n, Properties p) {
			name = n;
			properties = p;
			// The display name is read from the key name + ";prettyName", so "roads" looks up
			// "roads;prettyName". It is null when that key is absent.
			prettyName = p.getProperty(name + ";" + "prettyName");
		}

		public String getName() {
			return name;
		}

		public String getPrettyName() {
			return prettyName;
		}

		public Properties getProperties() {
			return properties;
		}
	}

	/**
	 * Loadable layers, with the property prefix and properties used to load them.
	 */
	protected HashMap<Layer, LayerNameAndProps> loadableLayers = new HashMap<Layer, LayerNameAndProps>();

	public AtlasLayerHandler() {
		super();
	}

	public void addLoadableLayer(Layer layer, String name, Properties props) {
		loadableLayers.put(layer, new LayerNameAndProps(name, props));
	}

	public void loadLayer(Layer l) {
		// The layer must have been registered through addLoadableLayer first. Otherwise get
		// returns null and this line throws.
		l.setProperties(loadableLayers.get(l).getName(), loadableLayers.get(l).getProperties());
		l.setVisible(true);

		addLayer(l);
		setLayers();
	}

	public void unloadLayer(Layer l) {
		removeLayer(l);
	}

	@Override
	public void removeLayer(Layer l) {
		// Purging runs only after the superclass has removed the layer.
		super.removeLayer(l);
		if (l instanceof SimpleDataDisplayLayer)
			((SimpleDataDisplayLayer) l).purge();
	}

	@Override
	public boolean turnLayerOn(boolean b, Layer l) {
		// Turning a layer on always reports true.
		if (b) {
			loadLayer(l);
		} else {
			return super.turnLayerOn(b, l);
		}

		return true;
	}
}
