/*
 * Lets the user pick a properties file and rebuilds the map from it, replacing the current
 * projection, layers and animator state. The MapHandler hands objects to findAndInit, which keeps
 * the layer handler, map bean and animator; a menu click then passes them, with the inherited i18n
 * and mapHandler, to the static loadProperties. That method can also be called directly with a
 * ready path, which skips the file chooser. Projection building is split into
 * makeProjectionFromProperties, which reads the openmap.Projection, Latitude, Longitude, Scale,
 * Width and Height keys.
 */
package fr.lorvetor.openmap.gui.menu;

import com.bbn.openmap.I18n;
import com.bbn.openmap.InformationDelegator;
import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.PropertyHandler;
import com.bbn.openmap.gui.menu.MapHandlerMenuItem;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.animation.MetaAnimator;
import fr.lorvetor.openmap.gui.ThemaMapFileChooserManager;
import fr.lorvetor.openmap.layer.utils.LayerLoader;
import fr.lorvetor.openmap.util.TooManyLegendException;

import java.awt.Component;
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
 * A menu item that, when selected, will open an existing
 * properties file, parse its contents, and rebuild the map
 * projection, layers and animator from it.
 */
public class LoadPropertiesMenuItem extends MapHandlerMenuItem
        implements ActionListener {

    /**
     * Menu label, reused as the title of the file chooser.
     */
    private String titleString;
    protected LayerHandler layerHandler;
    protected MapBean map;
    protected MetaAnimator metaAnimator;

    /**
     * Create this MenuItem with the appropriate String to use
     * for the MenuItem's message.
     */
    public LoadPropertiesMenuItem(String initString) {
        super(initString);
        titleString = initString;
        addActionListener(this);
    }

    /**
     * Each object the MapHandler offers is matched by type, and the matching field keeps the
     * reference; all three must be set before a click, or loadProperties gets nulls.
     */
    @Override
    public void findAndInit(Object someObj) {
        super.findAndInit(someObj);
        if (someObj instanceof LayerHandler) {
            layerHandler = (LayerHandler) someObj;
        } else if (someObj instanceof MapBean) {
            map = (MapBean) someObj;
        } else if (someObj instanceof MetaAnimator) {
            metaAnimator = (MetaAnimator) someObj;
        }
    }

    /**
     * Fires up a FileDialog, and begins the process of parsing the
     * properties file.
     *
     * @param ae ActionEvent guiding the execution
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        // A null loadString makes loadProperties ask the user for the file.
        loadProperties(i18n, this, titleString, mapHandler, map, layerHandler, metaAnimator, null);
    }

    public static void loadProperties(I18n i18n, Component parent, String titleString, MapHandler mapHandler, MapBean map, LayerHandler layerHandler, MetaAnimator metaAnimator, String loadString) {
        // A result other than 0 (YES_OPTION), including closing the dialog, aborts before anything
        // is changed.
        if (JOptionPane.showConfirmDialog(parent,
                i18n.get(LoadPropertiesMenuItem.class,
                "accept_message",
                "You will lose unsaved data - Accept?"),
                i18n.get(LoadPropertiesMenuItem.class,
                "accept_title",
                "New ThemaMap Project"),
                JOptionPane.YES_NO_OPTION) != 0) {
            return;
        }

        // Every current layer is removed before a file is chosen, so cancelling the chooser after
        // this point leaves the layer list empty.
        for (Layer l : layerHandler.getLayers()) {
            layerHandler.removeLayer(l);
        }

        layerHandler.setLayers();

        if (loadString == null) {
            loadString = ThemaMapFileChooserManager.propertiesLoadDialog(titleString);
        }
        // An empty path is treated the same as a cancelled chooser.
        if (loadString == null || loadString.length() == 0) {
            return;
        }

        Debug.message("properties", "[LoadPropertiesMenuItem] : " + loadString);

        File file = new File(loadString);

        try {
            Properties newProps = PropertyHandler.fetchProperties(file.toURI().toURL());

            // A file without the openmap.layers key is rejected through the IOException path, so
            // the user sees the error message.
            String test = newProps.getProperty("openmap.layers");

            if (test == null) {
                throw new IOException("Doesn't seem like a valid properties file");
            }

            // The projection is set before any layer is created.
            map.setProjection(makeProjectionFromProperties(map, newProps));

            LayerLoader layerLoader = new LayerLoader(file.toURI().toURL(), layerHandler);
            String layers[] = layerLoader.findAvailableLayers();

            if (layers != null && layers.length != 0) {
                // Arrays.asList is backed by the array, so reversing it reorders layers in place;
                // for a result of a, b, c the layers are initialised c, b, a.
                List<String> rLayers = Arrays.asList(layers);
                Collections.reverse(rLayers);
                for (String layerName : rLayers) {
                    layerLoader.initLayer(layerName);
                }
            }

            // The animator is optional; when present it is reset, reloaded from the metaanimator
            // property prefix, and its GUI rebuilt, in that order.
            if (metaAnimator != null) {
                metaAnimator.init();
                metaAnimator.setProperties("metaanimator", newProps);
                metaAnimator.reInitGUI();
                metaAnimator.setToolGuiVisibleIfNecessary();
            }
        } catch (FileNotFoundException fnfe) {
            // FileNotFoundException and MalformedURLException are subclasses of IOException, so
            // they must be caught first; these cases are only logged, not shown to the user.
            Debug.error(fnfe.getMessage());
        } catch (MalformedURLException fnfe) {
            Debug.error(fnfe.getMessage());
        } catch (TooManyLegendException fnfe) {
            Debug.error(fnfe.getMessage());
        } catch (IOException ioe) {
            // Only IOException reaches the user, through the InformationDelegator if one is
            // registered with the MapHandler.
            InformationDelegator id =
                    (InformationDelegator) mapHandler.get("com.bbn.openmap.InformationDelegator");

            if (id != null) {
                // Shows the error to the user.
                id.displayMessage("Error while loading file ...",
                        "Error while loading file "
                        + file.getAbsolutePath() + "\n" + ioe.getMessage());
            }
            // This will just leave msgs in the terminal window.
            Debug.error("Error occured loading "
                    + file.getAbsolutePath());
        }
    }

    /*
     * Builds the map projection described by the openmap.* properties.
     */
    static Projection makeProjectionFromProperties(MapBean map, Properties props) {
        // A missing class name yields null instead of an exception, which the caller passes
        // straight to setProjection.
        String projClassName = props.getProperty("openmap.Projection");
        if (projClassName == null) {
            Debug.error("LoadProperties: No projection class name specified");
            return null;
        }
        try {
            // Latitude and longitude are read as decimal numbers; the false flag marks them as
            // degrees, not radians.
            LatLonPoint center = new LatLonPoint.Double();
            center.setLatLon(
                    Double.parseDouble(
                    props.getProperty("openmap.Latitude")),
                    Double.parseDouble(
                    props.getProperty("openmap.Longitude")),
                    false);
            // The class is loaded by name, so the property must hold a fully qualified class name,
            // and width and height must be whole numbers of pixels.
            return map.getProjectionFactory().makeProjection(
                    Class.forName(projClassName),
                    center,
                    Float.parseFloat(
                    props.getProperty("openmap.Scale")),
                    Integer.parseInt(
                    props.getProperty("openmap.Width")),
                    Integer.parseInt(
                    props.getProperty("openmap.Height")));
        } catch (ClassNotFoundException cnfe) {
            Debug.error("LoadProperties: Projection class "
                    + projClassName + " not found");
            return null;
        }
    }
}
