// Stand-in for OpenMap's com.bbn.openmap.event.MapMouseSupport: holds only what ThemaMap calls.
package com.bbn.openmap.event;

import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * The MapMouseListeners of a mouse mode, and the handing on of the mode's
 * events to them, as MapMouseEvents, in the order they were added. When the
 * mode consumes events, a listener that uses an event keeps it from the
 * listeners after it.
 */
public class MapMouseSupport {

    protected MapMouseMode mode;
    protected boolean consumeEvents;
    protected final Vector<MapMouseListener> listeners = new Vector<MapMouseListener>();

    public MapMouseSupport(MapMouseMode mode, boolean consumeEvents) {
        this.mode = mode;
        this.consumeEvents = consumeEvents;
    }

    public void addMapMouseListener(MapMouseListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeMapMouseListener(MapMouseListener l) {
        listeners.remove(l);
    }

    protected MapMouseEvent wrap(MouseEvent e) {
        return e instanceof MapMouseEvent ? (MapMouseEvent) e : new MapMouseEvent(mode, e);
    }

    protected Vector<MapMouseListener> copy() {
        return new Vector<MapMouseListener>(listeners);
    }

    /** @return true if a listener used the event */
    public boolean fireMapMousePressed(MouseEvent e) {
        MapMouseEvent mme = wrap(e);
        boolean used = false;
        for (MapMouseListener l : copy()) {
            used |= l.mousePressed(mme);
            if (used && consumeEvents) {
                break;
            }
        }
        return used;
    }

    public boolean fireMapMouseReleased(MouseEvent e) {
        MapMouseEvent mme = wrap(e);
        boolean used = false;
        for (MapMouseListener l : copy()) {
            used |= l.mouseReleased(mme);
            if (used && consumeEvents) {
                break;
            }
        }
        return used;
    }

    public boolean fireMapMouseClicked(MouseEvent e) {
        MapMouseEvent mme = wrap(e);
        boolean used = false;
        for (MapMouseListener l : copy()) {
            used |= l.mouseClicked(mme);
            if (used && consumeEvents) {
                break;
            }
        }
        return used;
    }

    public boolean fireMapMouseDragged(MouseEvent e) {
        MapMouseEvent mme = wrap(e);
        boolean used = false;
        for (MapMouseListener l : copy()) {
            used |= l.mouseDragged(mme);
            if (used && consumeEvents) {
                break;
            }
        }
        return used;
    }

    /**
     * Once a listener has used the move, the listeners after it are told with
     * mouseMoved() that the mouse is not theirs.
     */
    public boolean fireMapMouseMoved(MouseEvent e) {
        MapMouseEvent mme = wrap(e);
        boolean used = false;
        for (MapMouseListener l : copy()) {
            if (used && consumeEvents) {
                l.mouseMoved();
            } else {
                used |= l.mouseMoved(mme);
            }
        }
        return used;
    }

    public void fireMapMouseEntered(MouseEvent e) {
        MapMouseEvent mme = wrap(e);
        for (MapMouseListener l : copy()) {
            l.mouseEntered(mme);
        }
    }

    public void fireMapMouseExited(MouseEvent e) {
        MapMouseEvent mme = wrap(e);
        for (MapMouseListener l : copy()) {
            l.mouseExited(mme);
        }
    }
}
