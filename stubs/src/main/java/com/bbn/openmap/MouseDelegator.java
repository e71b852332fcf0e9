// Stand-in for OpenMap's com.bbn.openmap.MouseDelegator: holds only what ThemaMap calls.
package com.bbn.openmap;

import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.event.LayerListener;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.event.MapMouseMode;
import com.bbn.openmap.util.Debug;

import java.util.Vector;

/**
 * Holds the mouse modes and installs the active one on the MapBean. The
 * MapMouseListener of each shown layer is given to the modes it names, so
 * that the active mode hands the map's mouse events on to it. Found in the
 * MapHandler: the MapBean, the mouse modes, and (as a LayerListener) the
 * LayerHandler's shown layers.
 */
public class MouseDelegator extends MapHandlerChild implements LayerListener {

    /** Property change fired when the active mode changes (values: mode IDs). */
    public static final String ActiveModeProperty = "NewActiveMouseMode";
    /** Property change fired when modes are added or removed. */
    public static final String MouseModesProperty = "NewListOfMouseModes";

    protected MapBean map;
    protected final Vector<MapMouseMode> mouseModes = new Vector<MapMouseMode>();
    protected MapMouseMode activeMouseMode;
    protected final Vector<MapMouseListener> layerListeners = new Vector<MapMouseListener>();

    /** Moves the active mode from the old map to this one. */
    public void setMap(MapBean mapBean) {
        if (map != null && activeMouseMode != null) {
            map.removeMouseListener(activeMouseMode);
            map.removeMouseMotionListener(activeMouseMode);
        }
        map = mapBean;
        if (map != null && activeMouseMode != null) {
            map.addMouseListener(activeMouseMode);
            map.addMouseMotionListener(activeMouseMode);
        }
    }

    /** Adds a mode; the first one becomes active. */
    public void addMouseMode(MapMouseMode mode) {
        if (mode == null || mouseModes.contains(mode)) {
            return;
        }
        mouseModes.add(mode);
        for (MapMouseListener l : layerListeners) {
            if (serves(l, mode)) {
                mode.addMapMouseListener(l);
            }
        }
        if (activeMouseMode == null) {
            setActiveMouseMode(mode);
        }
        beanContextChildSupport.firePropertyChange(MouseModesProperty, null, getMouseModes());
    }

    public void removeMouseMode(MapMouseMode mode) {
        if (!mouseModes.remove(mode)) {
            return;
        }
        if (mode == activeMouseMode) {
            setActiveMouseMode(mouseModes.isEmpty() ? null : mouseModes.get(0));
        }
        for (MapMouseListener l : layerListeners) {
            mode.removeMapMouseListener(l);
        }
        beanContextChildSupport.firePropertyChange(MouseModesProperty, null, getMouseModes());
    }

    public MapMouseMode[] getMouseModes() {
        return mouseModes.toArray(new MapMouseMode[mouseModes.size()]);
    }

    /** @return the ID of the active mode, null if none */
    public String getActiveMouseModeID() {
        return activeMouseMode == null ? null : activeMouseMode.getID();
    }

    /** Makes the mode with that ID active; an unknown ID changes nothing. */
    public void setActiveMouseModeWithID(String id) {
        for (MapMouseMode mode : mouseModes) {
            if (mode.getID().equals(id)) {
                setActiveMouseMode(mode);
                return;
            }
        }
        Debug.error("MouseDelegator: no mouse mode " + id);
    }

    protected void setActiveMouseMode(MapMouseMode mode) {
        MapMouseMode old = activeMouseMode;
        if (old == mode) {
            return;
        }
        if (map != null && old != null) {
            map.removeMouseListener(old);
            map.removeMouseMotionListener(old);
        }
        activeMouseMode = mode;
        if (map != null && mode != null) {
            map.addMouseListener(mode);
            map.addMouseMotionListener(mode);
        }
        beanContextChildSupport.firePropertyChange(ActiveModeProperty, old == null ? null : old.getID(),
                mode == null ? null : mode.getID());
    }

    /** Gives the MapMouseListeners of the shown layers to the modes they name. */
    public void setLayers(LayerEvent evt) {
        if (evt.getType() != LayerEvent.REPLACE) {
            return;
        }
        for (MapMouseListener l : layerListeners) {
            for (MapMouseMode mode : mouseModes) {
                mode.removeMapMouseListener(l);
            }
        }
        layerListeners.clear();
        for (Layer layer : evt.getLayers()) {
            MapMouseListener l = layer.getMapMouseListener();
            if (l == null || layerListeners.contains(l)) {
                continue;
            }
            layerListeners.add(l);
            for (MapMouseMode mode : mouseModes) {
                if (serves(l, mode)) {
                    mode.addMapMouseListener(l);
                }
            }
        }
    }

    protected boolean serves(MapMouseListener l, MapMouseMode mode) {
        String[] ids = l.getMouseModeServiceList();
        if (ids != null) {
            for (String id : ids) {
                if (mode.getID().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void findAndInit(Object obj) {
        if (obj instanceof MapBean) {
            setMap((MapBean) obj);
        } else if (obj instanceof MapMouseMode) {
            addMouseMode((MapMouseMode) obj);
        }
    }

    public void findAndUndo(Object obj) {
        if (obj == map) {
            setMap(null);
        } else if (obj instanceof MapMouseMode) {
            removeMouseMode((MapMouseMode) obj);
        }
    }
}
