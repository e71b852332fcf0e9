// Stand-in for OpenMap's com.bbn.openmap.event.MapMouseAdapter: holds only what ThemaMap calls.
package com.bbn.openmap.event;

import java.awt.event.MouseEvent;

/**
 * A MapMouseListener that uses no event: subclasses override what they need,
 * and getMouseModeServiceList to name their mouse modes (none here).
 */
public class MapMouseAdapter implements MapMouseListener {

    public String[] getMouseModeServiceList() {
        return new String[0];
    }

    public boolean mousePressed(MouseEvent e) {
        return false;
    }

    public boolean mouseReleased(MouseEvent e) {
        return false;
    }

    public boolean mouseClicked(MouseEvent e) {
        return false;
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public boolean mouseDragged(MouseEvent e) {
        return false;
    }

    public boolean mouseMoved(MouseEvent e) {
        return false;
    }

    public void mouseMoved() {
    }
}
