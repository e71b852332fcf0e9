package fr.lorvetor.openmap.layer.utils;

import com.bbn.openmap.Layer;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.AtlasLayerHandler;

import java.lang.reflect.Constructor;
import java.net.URL;

/**
 * Loads the layers of an atlas properties file without showing them: each
 * layer is registered as loadable by the AtlasLayerHandler, which sets its
 * properties and adds it to the map when it is turned on.
 */
public class AtlasLayerLoader extends LayerLoader {

	/** The property of the name shown for a layer. */
	public static final String KEY_PRETTY_NAME = "prettyName";

	/**
	 * @param url the atlas properties file
	 * @param layerHandler the handler of the atlas layers
	 */
	public AtlasLayerLoader(final URL url, final AtlasLayerHandler layerHandler) {
		super(url, layerHandler);
	}

	/**
	 * Creates the layer layerName with the class given in the properties,
	 * named by its pretty name, and registers it as loadable.
	 * 
	 * @return the layer, or null if it could not be created
	 */
	@Override
	public Layer initLayer(final String layerName) {
		// The class name is read from layerName + "." + KEY_CLASS.
		final String className = properties.getProperty(layerName + "." + KEY_CLASS);
		if (className == null) {
			Debug.error("AtlasLayerLoader: no class for the layer " + layerName);
			return null;
		}
		try {
			// The thread's context loader is tried first. This class's own loader is used when the
			// thread has none.
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			if (cl == null) {
				cl = this.getClass().getClassLoader();
			}
			// The name is trimmed of surrounding spaces. The class needs a public no-argument
			// constructor and is initialized when loaded.
			final Constructor<?> constructor = Class.forName(className.trim(), true, cl).getConstructor();
			final Object obj = constructor.newInstance();
			if (!(obj instanceof Layer)) {
				Debug.error("AtlasLayerLoader: " + className + " is not a layer");
				return null;
			}
			final Layer l = (Layer) obj;
			// Falls back to layerName when no pretty name is given.
			l.setName(properties.getProperty(layerName + "." + KEY_PRETTY_NAME, layerName));
			// Hidden until turned on. The handler then sets its properties and adds it to the map.
			l.setVisible(false);
			((AtlasLayerHandler) layerHandler).addLoadableLayer(l, layerName, properties);
			return l;
		} catch (final Exception e) {
			// Any failure to find, construct or register the class is logged, and null is returned
			// instead of throwing.
			Debug.error("AtlasLayerLoader: can't create the layer " + layerName + ": " + e);
			return null;
		}
	}
}
