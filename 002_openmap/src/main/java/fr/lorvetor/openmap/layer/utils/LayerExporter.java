package fr.lorvetor.openmap.layer.utils;

import com.bbn.openmap.Layer;
import com.bbn.openmap.util.Debug;

import java.io.PrintStream;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Writes the properties of one layer in an openmap properties file, so that
 * the layer can be loaded alone (see LayerLoader).
 */
public class LayerExporter {

	private LayerExporter() {
	}

	/**
	 * Writes "openmap.layers=prefix", "openmap.startUpLayers" (if the layer is
	 * visible), "prefix.class" and the properties of the layer, then closes
	 * the stream.
	 * 
	 * @param layer the layer to export
	 * @param ps where to write, a UnicodePrintStream for instance
	 */
	public static void exportLayer(Layer layer, PrintStream ps) {
		String prefix = layer.getPropertyPrefix();
		// With no prefix, one is made from the layer name with spaces turned to underscores. It is
		// set on the layer so that the keys from getProperties use the same prefix.
		if (prefix == null) {
			prefix = layer.getName().replace(' ', '_');
			layer.setPropertyPrefix(prefix);
		}
		Debug.message("loader", "LayerExporter: exporting " + prefix);

		Properties properties = layer.getProperties(new Properties());
		properties.put(prefix + "." + LayerLoader.KEY_CLASS, layer.getClass().getName());

		ps.println(LayerLoader.KEY_LAYERS + "=" + prefix);
		if (layer.isVisible()) {
			ps.println("openmap.startUpLayers=" + prefix);
		}
		ps.println("####");
		// The TreeSet writes the keys in sorted order, so the same layer always gives the same
		// file.
		for (String key : new TreeSet<String>(properties.stringPropertyNames())) {
			ps.println(key + "=" + properties.getProperty(key));
		}
		// The stream is closed here, so the caller can't write anything after the layer.
		ps.close();
	}
}
