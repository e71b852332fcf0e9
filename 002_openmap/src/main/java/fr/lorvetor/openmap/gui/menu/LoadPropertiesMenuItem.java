/*
 * Replaces the current map session with one read from a properties file. After the user confirms,
 * it removes every layer and asks for a file. It then fetches the file's properties, sets the map
 * projection from the openmap.* keys, rebuilds the layers through a LayerLoader, and reinitialises
 * the MetaAnimator from the same properties. The four collaborators come from findAndInit and are
 * used without null checks, so all must be in the MapHandler before the item is clicked. Every
 * error is logged, but only general IOExceptions are also shown to the user through the
 * InformationDelegator.
 */
package fr.lorvetor.openmap.gui.menu;

import com.bbn.openmap.InformationDelegator;
import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.PropertyHandler;
import com.bbn.openmap.gui.menu.MapHandlerMenuItem;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.animation.MetaAnimator;
import fr.lorvetor.openmap.gui.ThemaMapFileChooserManager;
import fr.lorvetor.openmap.gui.ThemaMapPanelsManager;
import fr.lorvetor.openmap.layer.utils.LayerLoader;
import fr.lorvetor.openmap.util.TooManyLegendException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Load mapview properties.
 */
public class LoadPropertiesMenuItem extends MapHandlerMenuItem implements
		ActionListener {
	private ThemaMapPanelsManager manager;
	private String titleString;
	protected LayerHandler layerHandler;
	protected MapBean map;
	protected MetaAnimator metaAnimator;

	public LoadPropertiesMenuItem(String initString) {
		super(initString);
		titleString = initString;
		addActionListener(this);
	}

	/**
	 * Picks up the components this item needs from the MapHandler.
	 * 
	 * @param someObj
	 *            an object in the MapHandler
	 */
	public void findAndInit(Object someObj) {
		super.findAndInit(someObj);
		// Because of the else-if chain, each object fills at most one field, and a later object of
		// the same type replaces the earlier one.
		if (someObj instanceof ThemaMapPanelsManager) {
			manager = (ThemaMapPanelsManager) someObj;
		} else if (someObj instanceof LayerHandler) {
			layerHandler = (LayerHandler) someObj;
		} else if (someObj instanceof MapBean) {
			map = (MapBean) someObj;
		} else if (someObj instanceof MetaAnimator) {
			metaAnimator = (MetaAnimator) someObj;
		}
	}

	public void actionPerformed(ActionEvent ae) {
		// Any answer other than Yes, including closing the dialog, returns before anything
		// changes.
		if (JOptionPane.showConfirmDialog(this, i18n.get(
				LoadPropertiesMenuItem.class, "accept_message",
				"You will lose unsaved data - Accept?"), i18n.get(
				LoadPropertiesMenuItem.class, "accept_title",
				"New ThemaMap Project"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}

		// clear the current layers
		Layer[] layers = layerHandler.getLayers();
		for (Layer l : layers) {
			layerHandler.removeLayer(l);
		}
		// Called once after the loop, so the handler is updated with the emptied layer set in a
		// single step.
		layerHandler.setLayers();

		String loadString = ThemaMapFileChooserManager
				.propertiesLoadDialog(titleString);

		// Both null and an empty string are treated as no file chosen.
		if (loadString == null || loadString.length() == 0) {
			return;
		}

		Debug.message("properties", "[LoadPropertiesMenuItem] : " + loadString);

		File file = new File(loadString);
		try {
			Properties newProps = PropertyHandler.fetchProperties(file.toURI()
					.toURL());
			// The only validity check is that openmap.layers exists. A missing key becomes an
			// IOException, so it takes the user-facing error branch below.
			String test = newProps.getProperty("openmap.layers");
			if (test == null) {
				throw new IOException("Doesn't seem like a valid properties file");
			}
			// The projection comes from the loaded properties and not the current map. If
			// makeProjectionFromProperties returns null, that null is what gets passed here.
			map.setProjection(makeProjectionFromProperties(newProps));

			// The loader reads the same file, by URL, that newProps was fetched from.
			LayerLoader layerLoader = new LayerLoader(file.toURI().toURL(),
						layerHandler);

			String[] layers2 = layerLoader.findAvailableLayers();
			if (layers2 != null && layers2.length != 0) {
				List<String> rLayers = Arrays.asList(layers2);
				// Arrays.asList is a view backed by layers2, so reverse works in place. For
				// example, names a, b, c are initialised in the order c, b, a.
				Collections.reverse(rLayers); // reversing layers order
				for (String layerName : rLayers) {
					layerLoader.initLayer(layerName);
				}
			}

			// The order is reset, then apply the properties under the "metaanimator" prefix, then
			// rebuild the animator GUI and show it only when needed.
			metaAnimator.init();
			metaAnimator.setProperties("metaanimator", newProps);

			metaAnimator.reInitGUI();
			metaAnimator.setToolGuiVisibleIfNecessary();

		} catch (FileNotFoundException e) {
			Debug.error(e.getMessage());
		} catch (MalformedURLException e) {
			Debug.error(e.getMessage());
		} catch (TooManyLegendException e) {
			Debug.error(e.getMessage());
		} catch (IOException ioe){
			// FileNotFoundException and MalformedURLException are IOException subclasses already
			// caught above, so only other IOExceptions get here. Without a delegator, the error
			// only reaches the log.
			InformationDelegator id = (InformationDelegator) mapHandler.get("com.bbn.openmap.InformationDelegator");
			if(id != null){
				id.displayMessage("Error while loading file ...", "Error while loading file " + file.getAbsolutePath() + "\n" + ioe.getMessage());
			}
			Debug.error("Error occured loading " + file.getAbsolutePath());
		}
	}

	/**
	 * Creates the projection described by the properties.
	 */
	Projection makeProjectionFromProperties(Properties props) {
		// Reads openmap.Projection, Latitude, Longitude, Scale, Width and Height. A missing class
		// name returns null. A missing or non-numeric numeric key makes the parse calls throw an
		// unchecked exception, which neither this method nor actionPerformed catches.
		String projClassName = props.getProperty("openmap.Projection");
		if (projClassName == null) {
			Debug.error("LoadProperties: No projection class name specified");
			return null;
		}

		try {
			LatLonPoint center = new LatLonPoint.Double();
			// The false argument marks latitude and longitude as degrees, not radians.
			center
					.setLatLon(Double.parseDouble(props
							.getProperty("openmap.Latitude")), Double
							.parseDouble(props.getProperty("openmap.Longitude")), false);

			// Class.forName loads the projection class named in the file. Width and height are
			// parsed as whole pixel counts, and scale as a float.
			return map.getProjectionFactory().makeProjection(
					Class.forName(projClassName),
					center,
					Float.parseFloat(props.getProperty("openmap.Scale")),
					Integer.parseInt(props.getProperty("openmap.Width")),
					Integer.parseInt(props.getProperty("openmap.Height")));
		} catch (ClassNotFoundException cnfe) {
			Debug.error("LoadProperties: Projection class " + projClassName
					+ " not found");
			return null;
		}
	}
}
