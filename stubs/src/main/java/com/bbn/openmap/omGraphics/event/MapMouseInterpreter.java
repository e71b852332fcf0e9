// Stand-in for OpenMap's com.bbn.openmap.omGraphics.event.MapMouseInterpreter: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics.event;

import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.omGraphics.OMGraphic;

import java.awt.event.MouseEvent;

/**
 * A MapMouseListener that turns the map's mouse events into gestures on the
 * graphics of a layer. Each method returns true if it used the gesture.
 */
public interface MapMouseInterpreter extends MapMouseListener {

    /** Left click on the graphic. */
    boolean leftClick(OMGraphic omg, MouseEvent me);

    /** Left click away from the graphic that was clicked before. */
    boolean leftClickOff(OMGraphic omg, MouseEvent me);

    /** The mouse came over the graphic, or over none when omg is null. */
    boolean mouseOver(OMGraphic omg, MouseEvent me);

    /** Right click on the graphic. */
    boolean rightClick(OMGraphic omg, MouseEvent me);
}
