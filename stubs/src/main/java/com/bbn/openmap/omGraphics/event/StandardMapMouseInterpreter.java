// Stand-in for OpenMap's com.bbn.openmap.omGraphics.event.StandardMapMouseInterpreter: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics.event;

import com.bbn.openmap.event.MapMouseEvent;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The interpreter of an OMGraphicHandlerLayer: finds the layer's graphic
 * under the mouse, and asks the layer (its GestureResponsePolicy) for the
 * info line text and tooltip of the graphic the mouse comes over, and for the
 * menus of right clicks. Serves the layer's mouse modes; the events it uses
 * are consumed if the layer says so.
 */
public class StandardMapMouseInterpreter implements MapMouseInterpreter {

    /** How near (pixels) a graphic must be to be under the mouse. */
    protected static final float TOLERANCE = 4f;

    protected OMGraphicHandlerLayer layer;
    protected GestureResponsePolicy grp;
    /** The graphic last left-clicked, the graphic the mouse is over. */
    protected OMGraphic clickedGraphic;
    protected OMGraphic overGraphic;

    private Timer moveTimer;
    private OMGraphic pendingOver;
    private MouseEvent pendingEvent;

    public StandardMapMouseInterpreter(OMGraphicHandlerLayer layer) {
        this.layer = layer;
        this.grp = layer;
    }

    /**
     * Waits this long (ms) after the mouse stops before reacting to the
     * graphic under it; 0, the default, reacts at once.
     */
    public void setMouseTimerInterval(int interval) {
        if (moveTimer != null) {
            moveTimer.stop();
            moveTimer = null;
        }
        if (interval > 0) {
            moveTimer = new Timer(interval, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setOverGraphic(pendingOver, pendingEvent);
                }
            });
            moveTimer.setRepeats(false);
        }
    }

    public String[] getMouseModeServiceList() {
        return layer.getMouseModeIDsForEvents();
    }

    /** The layer's graphic under the mouse, null if none. */
    protected OMGraphic getGraphicAt(MouseEvent e) {
        OMGraphicList list = layer.getList();
        return list == null ? null : list.findClosest(e.getX(), e.getY(), TOLERANCE);
    }

    protected boolean consume(boolean used) {
        return used && layer.getConsumeEvents();
    }

    public boolean mousePressed(MouseEvent e) {
        return false;
    }

    public boolean mouseReleased(MouseEvent e) {
        return false;
    }

    public boolean mouseDragged(MouseEvent e) {
        return false;
    }

    /** Left and right clicks, on a graphic or away from them. */
    public boolean mouseClicked(MouseEvent e) {
        OMGraphic omg = getGraphicAt(e);
        if (SwingUtilities.isRightMouseButton(e)) {
            return consume(omg != null ? rightClick(omg, e) : rightClickOff(e));
        }
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return false;
        }
        boolean used = false;
        if (clickedGraphic != null && clickedGraphic != omg) {
            OMGraphic off = clickedGraphic;
            clickedGraphic = null;
            used = leftClickOff(off, e);
        }
        if (omg != null) {
            clickedGraphic = omg;
            used |= leftClick(omg, e);
        }
        return consume(used);
    }

    public boolean mouseMoved(MouseEvent e) {
        OMGraphic omg = getGraphicAt(e);
        if (moveTimer == null) {
            setOverGraphic(omg, e);
        } else {
            pendingOver = omg;
            pendingEvent = e;
            moveTimer.restart();
        }
        return consume(omg != null);
    }

    /** Another listener took the mouse: it is over none of our graphics. */
    public void mouseMoved() {
        if (moveTimer != null) {
            moveTimer.stop();
        }
        setOverGraphic(null, null);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
        mouseMoved();
    }

    /** Calls mouseOver when the graphic under the mouse changes. */
    protected void setOverGraphic(OMGraphic omg, MouseEvent e) {
        if (omg != overGraphic) {
            overGraphic = omg;
            mouseOver(omg, e);
        }
    }

    /** Shows the graphic's info text and tooltip, or clears them if omg is null. */
    public boolean mouseOver(OMGraphic omg, MouseEvent me) {
        // This stub only sets the info line and tooltip. OpenMap's interpreter also asks the
        // policy whether the graphic is highlightable and, if so, highlights it.
        String info = omg == null ? null : grp.getInfoText(omg);
        String tip = omg == null ? null : grp.getToolTipTextFor(omg);
        layer.fireRequestInfoLine(info == null ? "" : info);
        if (me != null && me.getComponent() instanceof JComponent) {
            ((JComponent) me.getComponent()).setToolTipText(tip);
        }
        return omg != null;
    }

    /** Shows the graphic's info text on the information line. */
    public boolean leftClick(OMGraphic omg, MouseEvent me) {
        String info = grp.getInfoText(omg);
        if (info != null) {
            layer.fireRequestInfoLine(info);
        }
        return info != null;
    }

    /** Clears the information line. */
    public boolean leftClickOff(OMGraphic omg, MouseEvent me) {
        layer.fireRequestInfoLine("");
        return false;
    }

    /** Shows the graphic's menu. */
    public boolean rightClick(OMGraphic omg, MouseEvent me) {
        return displayPopup(grp.getItemsForOMGraphicMenu(omg), me);
    }

    /** Shows the map menu. */
    protected boolean rightClickOff(MouseEvent me) {
        MapMouseEvent mme = me instanceof MapMouseEvent ? (MapMouseEvent) me : new MapMouseEvent(null, me);
        return displayPopup(grp.getItemsForMapMenu(mme), me);
    }

    /** Shows the items in a popup menu at the mouse; false if there are none. */
    public boolean displayPopup(List<Component> items, MouseEvent me) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        JPopupMenu popup = new JPopupMenu();
        for (Component item : items) {
            popup.add(item);
        }
        popup.show(me.getComponent(), me.getX(), me.getY());
        return true;
    }
}
