// Stand-in for OpenMap's com.bbn.openmap.omGraphics.event.GestureResponsePolicy: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics.event;

import com.bbn.openmap.event.MapMouseEvent;
import com.bbn.openmap.omGraphics.OMGraphic;

import java.awt.Component;
import java.util.List;

/** What a layer answers to the gestures on its graphics; null means nothing. */
public interface GestureResponsePolicy {

    /** The text shown on the information line for the graphic. */
    String getInfoText(OMGraphic omg);

    /** The tooltip shown over the graphic. */
    String getToolTipTextFor(OMGraphic omg);

    /** The items of the menu shown on a right click away from the graphics. */
    List<Component> getItemsForMapMenu(MapMouseEvent me);

    /** The items of the menu shown on a right click on the graphic. */
    List<Component> getItemsForOMGraphicMenu(OMGraphic omg);
}
