// Stand-in for OpenMap's com.bbn.openmap.event.MapMouseListener: holds only what ThemaMap calls.
package com.bbn.openmap.event;

import java.awt.event.MouseEvent;

/** Takes the map's mouse events in the mouse modes it names; true when it used one. */
public interface MapMouseListener {

    String[] getMouseModeServiceList();

    boolean mousePressed(MouseEvent e);

    boolean mouseReleased(MouseEvent e);

    boolean mouseClicked(MouseEvent e);

    void mouseEntered(MouseEvent e);

    void mouseExited(MouseEvent e);

    boolean mouseDragged(MouseEvent e);

    boolean mouseMoved(MouseEvent e);

    void mouseMoved();
}
