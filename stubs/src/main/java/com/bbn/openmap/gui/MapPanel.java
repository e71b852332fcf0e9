// Stand-in for OpenMap's com.bbn.openmap.gui.MapPanel: holds only what ThemaMap calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.MapHandler;

import javax.swing.JMenuBar;

/** The panel holding the map and the components around it. */
public interface MapPanel {

    MapBean getMapBean();

    MapHandler getMapHandler();

    JMenuBar getMapMenuBar();
}
