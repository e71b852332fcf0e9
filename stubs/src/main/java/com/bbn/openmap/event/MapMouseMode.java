// Stand-in for OpenMap's com.bbn.openmap.event.MapMouseMode: holds only what ThemaMap calls.
package com.bbn.openmap.event;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * A way of handling the map's mouse events, named by an ID: the
 * MouseDelegator installs the active one on the MapBean, and the mode hands
 * the events on to the MapMouseListeners that asked for it.
 */
public interface MapMouseMode extends MouseListener, MouseMotionListener {

    String getID();

    /** The name shown in menus. */
    String getPrettyName();

    void addMapMouseListener(MapMouseListener l);

    void removeMapMouseListener(MapMouseListener l);
}
