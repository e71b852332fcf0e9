// Stand-in for OpenMap's com.bbn.openmap.event.AbstractMouseMode: holds only what ThemaMap calls.
package com.bbn.openmap.event;

import com.bbn.openmap.OMComponent;

import java.awt.event.MouseEvent;

/**
 * A mouse mode that hands every map mouse event on to its MapMouseListeners
 * through its MapMouseSupport. Subclasses add their own handling.
 */
public abstract class AbstractMouseMode extends OMComponent implements MapMouseMode {

    protected String ID;
    protected MapMouseSupport mouseSupport;

    /**
     * @param id the mode's ID, that the MapMouseListeners name
     * @param consumeEvents whether a listener using an event keeps it from
     *        the next listeners
     */
    public AbstractMouseMode(String id, boolean consumeEvents) {
        ID = id;
        mouseSupport = new MapMouseSupport(this, consumeEvents);
    }

    public String getID() {
        return ID;
    }

    public String getPrettyName() {
        return i18n.get(getClass(), "prettyName", ID);
    }

    public void addMapMouseListener(MapMouseListener l) {
        mouseSupport.addMapMouseListener(l);
    }

    public void removeMapMouseListener(MapMouseListener l) {
        mouseSupport.removeMapMouseListener(l);
    }

    public void mousePressed(MouseEvent e) {
        mouseSupport.fireMapMousePressed(e);
    }

    public void mouseReleased(MouseEvent e) {
        mouseSupport.fireMapMouseReleased(e);
    }

    public void mouseClicked(MouseEvent e) {
        mouseSupport.fireMapMouseClicked(e);
    }

    public void mouseEntered(MouseEvent e) {
        mouseSupport.fireMapMouseEntered(e);
    }

    public void mouseExited(MouseEvent e) {
        mouseSupport.fireMapMouseExited(e);
    }

    public void mouseDragged(MouseEvent e) {
        mouseSupport.fireMapMouseDragged(e);
    }

    public void mouseMoved(MouseEvent e) {
        mouseSupport.fireMapMouseMoved(e);
    }
}
