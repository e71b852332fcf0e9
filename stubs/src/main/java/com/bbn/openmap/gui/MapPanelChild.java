// Stand-in for OpenMap's com.bbn.openmap.gui.MapPanelChild: holds only what ThemaMap calls.
package com.bbn.openmap.gui;

/** A component that the map panel places at its preferred BorderLayout side. */
public interface MapPanelChild {

    String PreferredLocationProperty = "preferredLocation";

    String getPreferredLocation();

    void setPreferredLocation(String location);
}
