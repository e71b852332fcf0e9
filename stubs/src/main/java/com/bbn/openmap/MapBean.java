// Stand-in for OpenMap's com.bbn.openmap.MapBean: holds only what ThemaMap calls.
package com.bbn.openmap;

import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.event.LayerListener;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.ProjectionListener;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.ProjectionFactory;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.Debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * The map: paints its background, then the shown layers (its child
 * components, index 0 on top) in its projection, and tells its
 * ProjectionListeners each new projection.
 */
public class MapBean extends JComponent implements LayerListener {

    public static final Color DEFAULT_BACKGROUND_COLOR = new Color(191, 239, 255);

    protected Projection projection;
    protected ProjectionFactory projectionFactory = new ProjectionFactory();
    protected final Vector<ProjectionListener> projectionListeners = new Vector<ProjectionListener>();
    protected Layer[] currentLayers = new Layer[0];

    public MapBean() {
        setLayout(null);
        setOpaque(true);
        setBackground(DEFAULT_BACKGROUND_COLOR);
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                if (projection instanceof Proj && getWidth() > 0 && getHeight() > 0) {
                    Proj p = (Proj) projection.makeClone();
                    p.setWidth(getWidth());
                    p.setHeight(getHeight());
                    setProjection(p);
                }
            }
        });
    }

    public Projection getProjection() {
        return projection;
    }

    /** Sets the projection and tells the listeners. */
    public void setProjection(Projection p) {
        if (p == null) {
            return;
        }
        projection = p;
        setPreferredSize(new Dimension(p.getWidth(), p.getHeight()));
        fireProjectionChanged();
        repaint();
    }

    public ProjectionFactory getProjectionFactory() {
        return projectionFactory;
    }

    public void addProjectionListener(ProjectionListener l) {
        if (!projectionListeners.contains(l)) {
            projectionListeners.add(l);
            if (projection != null) {
                try {
                    l.projectionChanged(new ProjectionEvent(this, projection));
                } catch (RuntimeException e) {
                    // as OpenMap's: a listener that fails on the current projection doesn't stop the others
                    Debug.message("mapbean", "MapBean: " + l.getClass().getName() + " not handling the projection well: " + e);
                }
            }
        }
    }

    public void removeProjectionListener(ProjectionListener l) {
        projectionListeners.remove(l);
    }

    protected void fireProjectionChanged() {
        ProjectionEvent e = new ProjectionEvent(this, projection);
        for (ProjectionListener l : new Vector<ProjectionListener>(projectionListeners)) {
            l.projectionChanged(e);
        }
    }

    /** Shows the layers of a REPLACE event, in order. */
    public void setLayers(LayerEvent evt) {
        if (evt.getType() != LayerEvent.REPLACE) {
            return;
        }
        for (Layer layer : currentLayers) {
            removeProjectionListener(layer);
        }
        removeAll();
        currentLayers = evt.getLayers();
        for (Layer layer : currentLayers) {
            add(layer);
            layer.setBounds(0, 0, getWidth(), getHeight());
            addProjectionListener(layer);
        }
        revalidate();
        repaint();
    }

    public void doLayout() {
        for (Component c : getComponents()) {
            c.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    /** Opens the palettes of the shown layers that ask for it. */
    public void showLayerPalettes() {
        for (Layer layer : currentLayers) {
            if (layer.autoPalette) {
                layer.showPalette();
            }
        }
    }

    /** The map's graphics, repainted first (background and layers) if asked. */
    public Graphics getGraphics(boolean withBackground) {
        Graphics g = getGraphics();
        if (g != null && withBackground) {
            paint(g);
        }
        return g;
    }

    /** The lat/lon under the mouse. */
    public Point2D getCoordinates(MouseEvent e) {
        return projection == null ? null : projection.inverse(e.getX(), e.getY(), new LatLonPoint.Double());
    }
}
