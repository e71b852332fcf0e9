package fr.lorvetor.openmap.layer.utils;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.PropertyHandler;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.layer.legendLayer.LegendLayer;
import fr.lorvetor.openmap.util.TooManyLegendException;

import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;

/**
 * Loads the layers described in an openmap properties file.
 * 
 */
public class LayerLoader {

	/**
	 * The properties of the openmap component imported.
	 */
	protected Properties properties;
	/**
	 * The LayerHandler that uses this LayerLoader.
	 */
	protected LayerHandler layerHandler;

	/**
	 * The list of layer registered in the openmap config file.
	 */
	protected String[] loadedLayers;

	/**
	 * KEY_LAYERS contains the default name for the layers list
	 */
	public static final String KEY_LAYERS = "openmap.layers";

	/**
	 * KEY_CLASS contains the default name for the classes of the layers
	 */
	public static final String KEY_CLASS = "class";

	/**
	 * The properties for relative names.
	 */
	public final static String PropertiesParentURIPropertyString = "propertiesParentURI";

	/**
	 * Constructor
	 * 
	 * @param url
	 * @param layerHandler
	 */
	public LayerLoader(final URL url, final LayerHandler layerHandler) {
		// Also stores the directory of the properties file under propertiesParentURI. For example,
		// file:/conf/map.properties gives file:/conf/, and a URL ending in "/" gives its parent.
		// On a URISyntaxException the key is left unset.
		Debug.message("loader", "URL LAYER LOADER -> " + url);
		properties = PropertyHandler.fetchProperties(url);
		this.layerHandler = layerHandler;

		try {
			Debug.message("loader", "  propertiesParentURI instantiated with " + url);
			URI uri = url.toURI();

			final URI propertiesParentURI;
			if (uri.getPath().endsWith("/")) {
				propertiesParentURI = uri.resolve("..");
			} else {
				propertiesParentURI = uri.resolve(".");
			}
			properties.setProperty(PropertiesParentURIPropertyString, propertiesParentURI.toString());

		} catch (URISyntaxException e) {
		}
	}

	/**
	 * Lists the available layers in the .properties file open. find the available layers and returns them
	 * 
	 * @return loadedLayers the names of all available layers.
	 */

	public String[] findAvailableLayers() {

		// The list of layers in properties file
		final String l = properties.getProperty(KEY_LAYERS, "");

		// A missing or empty list leaves loadedLayers unchanged, which is null on a first call.
		// Names are split on single spaces, so two spaces in a row yield an empty name.
		if (!l.equals("")) {
			loadedLayers = l.split(" ");
		}
		return loadedLayers;
	}

	/**
	 * Initialize the layer layerName with the class given in the properties.
	 * 
	 * @param layerName
	 * @return the initialized layer, or null if it could not be created
	 */
	public Layer initLayer(final String layerName) throws TooManyLegendException {
		final String classProperty = layerName + "." + KEY_CLASS;

		final String className = properties.getProperty(classProperty);
		Object obj = null;

		try {

			// Prefers the thread's context class loader and falls back to this class's loader when
			// none is set.
			ClassLoader cl = Thread.currentThread().getContextClassLoader();

			if (cl == null) {
				cl = this.getClass().getClassLoader();
			}

			// A missing class property or a class without a public no-argument constructor lands
			// in the catch block, and null is returned.
			final Class<?> newObjClass = Class.forName(className.trim(), true, cl);

			final Constructor<?> constructor = newObjClass.getConstructor(new Class[] {});

			obj = constructor.newInstance(new Object[] {});

			if (obj instanceof Layer) {
				final Layer l = (Layer) obj;

				// special case for legend
				if (layerHandler instanceof fr.lorvetor.openmap.LayerHandler && l instanceof LegendLayer
						&& ((fr.lorvetor.openmap.LayerHandler) layerHandler).isLegended()) {
					throw new TooManyLegendException();
				}
				l.setName(layerName);
				l.setProperties(layerName, properties);

				// Index 0 puts the new layer at the top of the handler's list.
				layerHandler.addLayer(l, 0);
				return l;
			}
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
		// A class that is not a Layer is instantiated but then discarded.
		return null;
	}
}
