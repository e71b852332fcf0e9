// Stand-in for OpenMap's com.bbn.openmap.event.MapMouseEvent: holds only what ThemaMap calls.
package com.bbn.openmap.event;

import java.awt.Component;
import java.awt.event.MouseEvent;

/** A map mouse event, as handed on by a MapMouseMode to its listeners. */
public class MapMouseEvent extends MouseEvent {

    /** The mode that handed the event on. */
    protected MapMouseMode mapMouseMode;

    /**
     * @param mode the mode handing the event on (may be null)
     * @param me the event on the map
     */
    public MapMouseEvent(MapMouseMode mode, MouseEvent me) {
        // old and extended modifiers together keep the event's state as it was
        super((Component) me.getSource(), me.getID(), me.getWhen(), me.getModifiers() | me.getModifiersEx(),
                me.getX(), me.getY(), me.getXOnScreen(), me.getYOnScreen(), me.getClickCount(), me.isPopupTrigger(),
                me.getButton());
        mapMouseMode = mode;
    }
}
