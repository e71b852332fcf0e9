// Stand-in for OpenMap's com.bbn.openmap.PropertyHandler: holds only what ThemaMap calls.
package com.bbn.openmap;

import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.ComponentFactory;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the map properties and creates the components they name under
 * "openmap.components" (each "marker.class", handed the properties under
 * "marker."), then writes them back.
 */
public class PropertyHandler {

    public static final String componentProperty = "openmap.components";

    protected static Logger logger = Logger.getLogger("com.bbn.openmap.PropertyHandler");

    protected boolean DEBUG = false;
    protected Properties properties = new Properties();
    /** The marker of each component created from the properties. */
    protected Map<Object, String> markers = new IdentityHashMap<Object, String>();

    /**
     * This stub reads nothing here, so the properties stay empty; OpenMap's no-argument
     * PropertyHandler looks for an openmap.properties file as a resource and in the user's home
     * directory.
     */
    public PropertyHandler() {
    }

    public PropertyHandler(URL url) throws IOException {
        DEBUG = logger.isLoggable(Level.FINE);
        if (url == null) {
            throw new IOException("No properties to read");
        }
        Properties props = new Properties();
        InputStream is = url.openStream();
        try {
            props.load(is);
        } finally {
            is.close();
        }
        init(props, url.toString());
    }

    public void init(Properties props, String howString) {
        properties = props;
        if (DEBUG) {
            logger.fine("Properties read from " + howString);
        }
        Environment.init(properties);
        Debug.init(properties);
    }

    public Properties getProperties() {
        return properties;
    }

    /** Creates the components that the properties name and adds them to the MapHandler. */
    public void createComponents(MapHandler mapHandler) {
        for (String marker : PropUtils.parseSpacedMarkers(properties.getProperty(componentProperty))) {
            String className = properties.getProperty(marker + ".class");
            if (className == null) {
                Debug.error("PropertyHandler: no class for component " + marker);
                continue;
            }
            Object obj = ComponentFactory.create(className, marker, properties);
            if (obj != null) {
                markers.put(obj, marker);
                mapHandler.add(obj);
            }
        }
    }

    /** Reads the properties at the URL; empty ones if it can't be read. */
    public static Properties fetchProperties(URL url) {
        Properties props = new Properties();
        try {
            InputStream is = url.openStream();
            try {
                props.load(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            Debug.error("PropertyHandler: can't read " + url + ": " + e.getMessage());
        }
        return props;
    }

    /**
     * Writes the map's projection, center, scale and size, the properties of
     * the components (under their markers) and layers to the stream, and
     * returns them, with "components" listing the component markers.
     */
    public static Properties createOpenMapProperties(MapHandler mapHandler, PrintStream ps) {
        Properties created = new Properties();
        List<String> markers = new ArrayList<String>();
        LayerHandler layerHandler = null;
        PropertyHandler propertyHandler = mapHandler.get(PropertyHandler.class);
        MapBean map = mapHandler.get(MapBean.class);
        if (map != null && map.getProjection() != null) {
            Projection proj = map.getProjection();
            created.put("openmap.Projection", proj.getClass().getName());
            created.put("openmap.Latitude", String.valueOf(proj.getCenter().getY()));
            created.put("openmap.Longitude", String.valueOf(proj.getCenter().getX()));
            created.put("openmap.Scale", String.valueOf(proj.getScale()));
            created.put("openmap.Width", String.valueOf(proj.getWidth()));
            created.put("openmap.Height", String.valueOf(proj.getHeight()));
        }
        for (Iterator it = mapHandler.iterator(); it.hasNext();) {
            Object obj = it.next();
            if (obj instanceof LayerHandler) {
                layerHandler = (LayerHandler) obj;
            }
            String prefix = obj instanceof PropertyConsumer ? ((PropertyConsumer) obj).getPropertyPrefix() : null;
            if (prefix == null && propertyHandler != null) {
                prefix = propertyHandler.markers.get(obj);
            }
            if (prefix != null && !(obj instanceof Layer)) {
                markers.add(prefix);
                created.put(prefix + ".class", obj.getClass().getName());
                if (obj instanceof PropertyConsumer) {
                    ((PropertyConsumer) obj).getProperties(created);
                }
            }
        }
        created.put("components", join(markers));
        ps.println(componentProperty + "=" + join(markers));
        if (layerHandler != null) {
            List<String> layers = new ArrayList<String>();
            List<String> startUp = new ArrayList<String>();
            for (Layer layer : layerHandler.getLayers()) {
                String prefix = layer.getPropertyPrefix();
                if (prefix == null) {
                    prefix = layer.getName().replace(' ', '_');
                    layer.setPropertyPrefix(prefix);
                }
                layers.add(prefix);
                if (layer.isVisible()) {
                    startUp.add(prefix);
                }
                created.put(prefix + ".class", layer.getClass().getName());
                layer.getProperties(created);
            }
            created.put("openmap.layers", join(layers));
            created.put("openmap.startUpLayers", join(startUp));
        }
        for (String key : new TreeSet<String>(created.stringPropertyNames())) {
            if (!key.equals("components") && !key.startsWith(componentProperty)) {
                ps.println(key + "=" + created.getProperty(key));
            }
        }
        return created;
    }

    static String join(List<String> words) {
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            sb.append(sb.length() == 0 ? "" : " ").append(word);
        }
        return sb.toString();
    }
}
