// Stand-in for OpenMap's com.bbn.openmap.LayerHandler: holds only what ThemaMap calls.
package com.bbn.openmap;

import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.event.LayerListener;
import com.bbn.openmap.util.ComponentFactory;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import java.beans.beancontext.BeanContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Keeps the layers in order, index 0 on top, and tells its LayerListeners
 * (the MapBean, layer panels) which layers there are and which are shown.
 * The layers are read from "openmap.layers", those shown at start from
 * "openmap.startUpLayers".
 */
public class LayerHandler extends OMComponent {

    public static final String layersProperty = "openmap.layers";
    public static final String startUpLayersProperty = "openmap.startUpLayers";

    protected Layer[] allLayers = new Layer[0];
    protected final Vector<LayerListener> listeners = new Vector<LayerListener>();

    public LayerHandler() {
    }

    public void setProperties(String prefix, Properties props) {
        super.setProperties(prefix, props);
        List<String> startUp = PropUtils.parseSpacedMarkers(props.getProperty(startUpLayersProperty));
        List<Layer> layers = new ArrayList<Layer>();
        for (String marker : PropUtils.parseSpacedMarkers(props.getProperty(layersProperty))) {
            String className = props.getProperty(marker + ".class");
            if (className == null) {
                Debug.error("LayerHandler: no class for layer " + marker);
                continue;
            }
            Object obj = ComponentFactory.create(className, marker, props);
            if (obj instanceof Layer) {
                Layer layer = (Layer) obj;
                if (layer.getName() == null) {
                    layer.setName(marker);
                }
                layer.setVisible(startUp.contains(marker));
                layers.add(layer);
            }
        }
        if (!layers.isEmpty()) {
            init(layers.toArray(new Layer[layers.size()]));
        }
    }

    /** Replaces all the layers. */
    public void init(Layer[] layers) {
        allLayers = layers.clone();
        for (Layer layer : allLayers) {
            addToBeanContext(layer);
        }
        setLayers();
    }

    public Layer[] getLayers() {
        return allLayers.clone();
    }

    /** @return whether the layer is held */
    public boolean hasLayer(Layer layer) {
        return java.util.Arrays.asList(allLayers).contains(layer);
    }

    /** Removes all the layers. */
    public void removeAll() {
        for (Layer layer : getLayers()) {
            removeLayer(layer);
        }
    }

    /** The layers shown on the map. */
    public Layer[] getMapLayers() {
        List<Layer> shown = new ArrayList<Layer>();
        for (Layer layer : allLayers) {
            if (layer.isVisible()) {
                shown.add(layer);
            }
        }
        return shown.toArray(new Layer[shown.size()]);
    }

    public void addLayer(Layer layer) {
        addLayer(layer, 0);
    }

    /** Adds a shown layer at the position, 0 being the top. */
    public void addLayer(Layer layer, int position) {
        List<Layer> layers = new ArrayList<Layer>(java.util.Arrays.asList(allLayers));
        layers.remove(layer);
        position = Math.max(0, Math.min(position, layers.size()));
        layers.add(position, layer);
        layer.setVisible(true);
        allLayers = layers.toArray(new Layer[layers.size()]);
        addToBeanContext(layer);
        setLayers();
    }

    public void removeLayer(Layer layer) {
        for (int i = 0; i < allLayers.length; i++) {
            if (allLayers[i] == layer) {
                removeLayer(allLayers, i);
                return;
            }
        }
    }

    protected void removeLayer(Layer[] currentLayers, int index) {
        Layer removed = currentLayers[index];
        List<Layer> layers = new ArrayList<Layer>(java.util.Arrays.asList(currentLayers));
        layers.remove(index);
        allLayers = layers.toArray(new Layer[layers.size()]);
        BeanContext bc = getBeanContext();
        if (bc != null && bc.contains(removed)) {
            bc.remove(removed);
        }
        setLayers();
        removed.dispose();
    }

    /** Shows or hides a layer. @return whether it was held */
    public boolean turnLayerOn(boolean setting, Layer layer) {
        for (Layer l : allLayers) {
            if (l == layer) {
                layer.setVisible(setting);
                setLayers();
                return true;
            }
        }
        return false;
    }

    public void addLayerListener(LayerListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
            l.setLayers(new LayerEvent(this, LayerEvent.ALL, getLayers()));
            l.setLayers(new LayerEvent(this, LayerEvent.REPLACE, getMapLayers()));
        }
    }

    public void removeLayerListener(LayerListener l) {
        listeners.remove(l);
    }

    /** Tells the listeners all the layers, then the shown ones. */
    public void setLayers() {
        LayerEvent all = new LayerEvent(this, LayerEvent.ALL, getLayers());
        LayerEvent shown = new LayerEvent(this, LayerEvent.REPLACE, getMapLayers());
        for (LayerListener l : new Vector<LayerListener>(listeners)) {
            l.setLayers(all);
            l.setLayers(shown);
        }
    }

    protected void addToBeanContext(Layer layer) {
        BeanContext bc = getBeanContext();
        if (bc != null && layer.getAddToBeanContext() && !bc.contains(layer)) {
            bc.add(layer);
        }
    }

    /** Layers made before the MapHandler was known join it now. */
    public void setBeanContext(BeanContext bc) throws java.beans.PropertyVetoException {
        super.setBeanContext(bc);
        for (Layer layer : allLayers) {
            addToBeanContext(layer);
        }
    }

    public void findAndInit(Object obj) {
        if (obj instanceof LayerListener) {
            addLayerListener((LayerListener) obj);
        }
    }

    public void findAndUndo(Object obj) {
        if (obj instanceof LayerListener) {
            removeLayerListener((LayerListener) obj);
        }
    }
}
