// Stand-in for OpenMap's com.bbn.openmap.event.SelectMouseMode: holds only what ThemaMap calls.
package com.bbn.openmap.event;

/**
 * The "Gestures" mode: hands the map's mouse events to the layers that work
 * on their graphics (selection, info, menus), and shows the coordinates.
 */
public class SelectMouseMode extends CoordMouseMode {

    public static final transient String modeID = "Gestures";

    public SelectMouseMode() {
        super(modeID, true);
    }
}
