package fr.lorvetor.openmap;

import com.bbn.openmap.Layer;

import fr.lorvetor.openmap.layer.utils.AtlasLayerLoader;
import fr.lorvetor.openmap.layer.utils.LayerLoader;
import fr.lorvetor.openmap.util.TooManyLegendException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AtlasLoader {

	public static final String ATLAS_PATH = "atlas";
	public static final String PROPERTIES_EXTENSION = ".properties";

	/**
	 * 
	 * @param path
	 *            Path, including filename and extension: path/to/atlas/file.properties
	 * @param lh
	 *            the atlasHandler.
	 * @return the loaded layers, or null if none are available or the file cannot be read.
	 * @throws TooManyLegendException
	 */
	public static Layer[] loadLayersFromPath(String path, AtlasLayerHandler lh) throws TooManyLegendException {
		// On crée la liste des layers à charger
		ArrayList<Layer> omlayers = new ArrayList<Layer>();
		// On récupère les props
		File file = new File(path);

		// On charge l'atlas et les sous-couches
		if (file.exists() && path.endsWith(".properties")) {
			try {
				LayerLoader ll = new AtlasLayerLoader(file.toURI().toURL(), lh);

				String[] layers = ll.findAvailableLayers();
				// Null from findAvailableLayers is passed on to the caller as null.
				if (layers == null)
					return null;
				for (int k = 0; k < layers.length; k++) {
					omlayers.add(ll.initLayer(layers[k]));
				}
			} catch (IOException exc) {
				// A read failure drops any layers already initialized and returns null.
				return null;
			}
		}

		// A missing file, or a path not ending in .properties, gives an empty array, not null.
		return omlayers.toArray(new Layer[omlayers.size()]);
	}
}
