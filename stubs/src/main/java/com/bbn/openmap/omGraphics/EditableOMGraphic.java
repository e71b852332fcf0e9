// Stand-in for OpenMap's com.bbn.openmap.omGraphics.EditableOMGraphic: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * An OMGraphic being drawn or edited on the map: its lat/lon points are shown
 * as grab points that the mouse drags. A new graphic (creating) takes its
 * points from clicks. The OMDrawingTool hands it the map's mouse events.
 */
public abstract class EditableOMGraphic implements OMGraphicConstants {

    /** Half the side of a grab point square, in pixels. */
    protected static final int GRAB = 3;

    protected int actionMask;
    protected Projection projection;
    protected Component canvas;
    /** Whether the points are still being given by clicks. */
    protected boolean creating;
    /** The grab point selected by the last press, -1 if none. */
    protected int selectedPoint = -1;

    /** The OMAction mask the drawing tool reports when the edit is done. */
    public void setActionMask(int mask) {
        actionMask = mask;
    }

    public int getActionMask() {
        return actionMask;
    }

    public abstract OMGraphic getGraphic();

    protected abstract int getPointCount();

    /** @return point index as a lat/lon (x is the longitude, decimal degrees) */
    protected abstract Point2D getPoint(int index);

    protected abstract void setPoint(int index, double lat, double lon);

    /**
     * Adds a point given by a click while creating.
     *
     * @return true when the graphic is complete; graphics not made by clicks
     *         are complete at once
     */
    protected boolean addPoint(double lat, double lon) {
        return true;
    }

    /** Whether a double click may end the creation now. */
    protected boolean canEndCreation() {
        return true;
    }

    public boolean isCreating() {
        return creating;
    }

    public void setProjection(Projection proj) {
        projection = proj;
        if (proj != null) {
            getGraphic().generate(proj);
        }
    }

    /** The component showing the graphic, repainted when it changes. */
    public void setCanvas(Component c) {
        canvas = c;
    }

    protected void repaint() {
        if (projection != null) {
            getGraphic().generate(projection);
        }
        if (canvas != null) {
            canvas.repaint();
        }
    }

    /** Renders the graphic and its grab points. */
    public void render(Graphics g) {
        if (projection == null) {
            return;
        }
        OMGraphic omg = getGraphic();
        omg.generate(projection);
        omg.render(g);
        for (int i = 0; i < getPointCount(); i++) {
            Point2D px = projection.forward(getPoint(i));
            int x = (int) Math.round(px.getX()) - GRAB;
            int y = (int) Math.round(px.getY()) - GRAB;
            g.setColor(i == selectedPoint ? Color.red : Color.white);
            g.fillRect(x, y, 2 * GRAB, 2 * GRAB);
            g.setColor(Color.black);
            g.drawRect(x, y, 2 * GRAB, 2 * GRAB);
        }
    }

    /** The index of the grab point at the pixel, -1 if none. */
    protected int findGrabPoint(int x, int y) {
        if (projection == null) {
            return -1;
        }
        for (int i = getPointCount() - 1; i >= 0; i--) {
            Point2D px = projection.forward(getPoint(i));
            if (Math.abs(px.getX() - x) <= GRAB + 1 && Math.abs(px.getY() - y) <= GRAB + 1) {
                return i;
            }
        }
        return -1;
    }

    protected LatLonPoint inverse(MouseEvent e) {
        return projection.inverse(e.getX(), e.getY(), new LatLonPoint.Double());
    }

    /**
     * A press: selects the grab point under the mouse.
     *
     * @return whether the press is on a grab point or on the graphic
     */
    public boolean select(MouseEvent e) {
        if (projection == null) {
            return false;
        }
        selectedPoint = findGrabPoint(e.getX(), e.getY());
        repaint();
        return selectedPoint >= 0 || getGraphic().distance(e.getX(), e.getY()) <= GRAB;
    }

    /** A drag: moves the selected grab point to the mouse. */
    public void drag(MouseEvent e) {
        if (projection == null || creating || selectedPoint < 0 || selectedPoint >= getPointCount()) {
            return;
        }
        LatLonPoint ll = inverse(e);
        setPoint(selectedPoint, ll.getY(), ll.getX());
        repaint();
    }

    /**
     * A click while creating adds a point; a double click ends a graphic
     * that takes any number of points.
     *
     * @return true when the graphic is complete
     */
    public boolean creationClick(MouseEvent e) {
        if (projection == null) {
            return false;
        }
        boolean done;
        if (e.getClickCount() >= 2) {
            done = canEndCreation();
        } else {
            LatLonPoint ll = inverse(e);
            done = addPoint(ll.getY(), ll.getX());
        }
        if (done) {
            creating = false;
        }
        repaint();
        return done;
    }
}
