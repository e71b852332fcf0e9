// Stand-in for OpenMap's com.bbn.openmap.layer.OMGraphicHandlerLayer: holds only what ThemaMap calls.
package com.bbn.openmap.layer;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.LayerStatusEvent;
import com.bbn.openmap.event.MapMouseEvent;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.layer.policy.RenderPolicy;
import com.bbn.openmap.layer.policy.StandardRenderPolicy;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.event.GestureResponsePolicy;
import com.bbn.openmap.omGraphics.event.MapMouseInterpreter;
import com.bbn.openmap.omGraphics.event.StandardMapMouseInterpreter;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.Debug;

import java.awt.Component;
import java.awt.Graphics;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * A layer that holds a list of OMGraphics: prepare() makes the list for the
 * current projection, doPrepare() runs it in a worker thread and shows the
 * result, and the RenderPolicy paints the list. When mouse mode IDs are set,
 * a MapMouseInterpreter turns those modes' events into gestures that the
 * layer answers as GestureResponsePolicy (info text, tooltip, menus).
 */
public class OMGraphicHandlerLayer extends Layer implements GestureResponsePolicy {

    protected MapMouseInterpreter mouseEventInterpreter;
    protected String[] mouseModeIDs;
    protected boolean consumeEvents = false;
    protected RenderPolicy renderPolicy;
    private volatile OMGraphicList list;

    private final Object prepareLock = new Object();
    private Thread preparer;
    private boolean prepareAgain;

    public OMGraphicHandlerLayer() {
        setRenderPolicy(new StandardRenderPolicy());
    }

    // ---- graphics ----

    public OMGraphicList getList() {
        return list;
    }

    public void setList(OMGraphicList omgl) {
        list = omgl;
        if (renderPolicy != null) {
            renderPolicy.invalidate();
        }
    }

    /**
     * Makes the list for the current projection; here, generates the current
     * list. Subclasses make their graphics and return them.
     */
    public OMGraphicList prepare() {
        OMGraphicList current = getList();
        Projection proj = getProjection();
        if (current != null && proj != null) {
            current.generate(proj);
        }
        return current;
    }

    /**
     * Runs prepare() in a worker thread, sets its list and repaints. A call
     * made while it works runs prepare() once more afterwards.
     */
    public void doPrepare() {
        synchronized (prepareLock) {
            if (preparer != null) {
                prepareAgain = true;
                return;
            }
            preparer = new Thread(new Runnable() {
                public void run() {
                    prepareLoop();
                }
            }, "prepare " + getName());
            preparer.setDaemon(true);
            preparer.start();
        }
    }

    private void prepareLoop() {
        fireStatusLater(LayerStatusEvent.WORKING);
        boolean again = true;
        try {
            while (again) {
                try {
                    setList(prepare());
                } catch (RuntimeException e) {
                    Debug.error("OMGraphicHandlerLayer: " + getName() + " failed to prepare: " + e);
                    e.printStackTrace();
                }
                synchronized (prepareLock) {
                    again = prepareAgain;
                    prepareAgain = false;
                    if (!again) {
                        preparer = null;
                    }
                }
            }
        } finally {
            if (again) {
                synchronized (prepareLock) {
                    preparer = null;
                }
            }
            fireStatusLater(LayerStatusEvent.FINISHED);
            repaint();
        }
    }

    private void fireStatusLater(final int status) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fireStatusUpdate(status);
            }
        });
    }

    /** A new projection: the list is made again. */
    public void projectionChanged(ProjectionEvent e) {
        if (setProjection(e) != null) {
            doPrepare();
        } else {
            repaint();
        }
    }

    // ---- painting ----

    public RenderPolicy getRenderPolicy() {
        return renderPolicy;
    }

    public void setRenderPolicy(RenderPolicy policy) {
        renderPolicy = policy;
        if (policy != null) {
            policy.setLayer(this);
        }
        repaint();
    }

    public void paint(Graphics g) {
        if (renderPolicy != null) {
            renderPolicy.paint(g);
        }
    }

    /** A repaint asked for the layer means its graphics may have changed. */
    public void repaint(long tm, int x, int y, int width, int height) {
        if (renderPolicy != null) {
            renderPolicy.invalidate();
        }
        super.repaint(tm, x, y, width, height);
    }

    /**
     * Paints the layer for another projection (image export, overview): the
     * list is prepared for it and painted, then the layer's own projection
     * and list are set back.
     */
    public void renderDataForProjection(Projection proj, Graphics g) {
        if (proj == null) {
            return;
        }
        Projection current = getProjection();
        if (current != null && sameView(current, proj)) {
            paint(g);
            return;
        }
        OMGraphicList currentList = getList();
        setProjection(proj.makeClone());
        setList(prepare());
        paint(g);
        setProjection(current);
        if (currentList != null && current != null) {
            currentList.generate(current);
        }
        setList(currentList);
    }

    private static boolean sameView(Projection a, Projection b) {
        return a.getClass() == b.getClass() && a.getScale() == b.getScale() && a.getWidth() == b.getWidth()
                && a.getHeight() == b.getHeight() && a.getCenter().equals(b.getCenter());
    }

    // ---- mouse ----

    /** The mouse mode IDs whose events go to the interpreter; null for none. */
    public void setMouseModeIDsForEvents(String[] ids) {
        mouseModeIDs = ids;
    }

    public String[] getMouseModeIDsForEvents() {
        return mouseModeIDs;
    }

    /** Whether the events the interpreter uses are kept from the layers below. */
    public void setConsumeEvents(boolean consume) {
        consumeEvents = consume;
    }

    public boolean getConsumeEvents() {
        return consumeEvents;
    }

    /** The interpreter, made (standard) when mouse mode IDs are set. */
    public MapMouseInterpreter getMouseEventInterpreter() {
        if (mouseModeIDs != null && mouseEventInterpreter == null) {
            setMouseEventInterpreter(new StandardMapMouseInterpreter(this));
        }
        return mouseEventInterpreter;
    }

    public void setMouseEventInterpreter(MapMouseInterpreter mmi) {
        mouseEventInterpreter = mmi;
    }

    public MapMouseListener getMapMouseListener() {
        return getMouseEventInterpreter();
    }

    // ---- gesture responses: none by default ----

    public String getInfoText(OMGraphic omg) {
        return null;
    }

    public String getToolTipTextFor(OMGraphic omg) {
        return null;
    }

    public List<Component> getItemsForMapMenu(MapMouseEvent me) {
        return null;
    }

    public List<Component> getItemsForOMGraphicMenu(OMGraphic omg) {
        return null;
    }
}
