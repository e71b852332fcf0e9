// Stand-in for OpenMap's com.bbn.openmap.gui.OverviewMapHandler: holds only what ThemaMap calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.LayerStatusEvent;
import com.bbn.openmap.event.LayerStatusListener;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.ProjectionListener;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.Debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * A small second map: the main map's picture of its shown layers, shrunk into
 * the area it shows, centered like it, at a
 * scale ten times smaller, with a rectangle around the area the main map
 * shows. A click recenters the main map there.
 */
public class OverviewMapHandler extends OMToolComponent {

    /**
     * Fixed in this stub; OpenMap's overview handler reads its scale factor from properties.
     */
    private static final float SCALE_FACTOR = 10f;

    protected MapBean map;
    protected final JComponent overview = new Overview();

    private final ProjectionListener follower = new ProjectionListener() {
        public void projectionChanged(ProjectionEvent e) {
            overview.repaint();
        }
    };

    /** Repaints the overview when a layer of the map has made its graphics. */
    private final LayerStatusListener painter = new LayerStatusListener() {
        public void updateLayerStatus(LayerStatusEvent e) {
            overview.repaint();
        }
    };

    /** Follows the layers the map adds and removes. */
    private final ContainerListener layerFollower = new ContainerListener() {
        public void componentAdded(ContainerEvent e) {
            if (e.getChild() instanceof Layer) {
                ((Layer) e.getChild()).addLayerStatusListener(painter);
            }
        }

        public void componentRemoved(ContainerEvent e) {
            if (e.getChild() instanceof Layer) {
                ((Layer) e.getChild()).removeLayerStatusListener(painter);
            }
        }
    };

    public OverviewMapHandler() {
        super();
        setLayout(new BorderLayout());
        overview.setPreferredSize(new Dimension(200, 130));
        add(overview, BorderLayout.CENTER);
    }

    /** The overview's projection: the main one, zoomed out to the overview's size; null without a map. */
    protected Proj getOverviewProjection() {
        Projection p = map == null ? null : map.getProjection();
        if (!(p instanceof Proj) || overview.getWidth() <= 0 || overview.getHeight() <= 0) {
            return null;
        }
        Proj o = (Proj) p.makeClone();
        o.setWidth(overview.getWidth());
        o.setHeight(overview.getHeight());
        o.setScale(p.getScale() * SCALE_FACTOR);
        return o;
    }

    public void findAndInit(Object obj) {
        if (obj instanceof MapBean) {
            if (map != null) {
                map.removeProjectionListener(follower);
                map.removeContainerListener(layerFollower);
            }
            map = (MapBean) obj;
            map.addProjectionListener(follower);
            map.addContainerListener(layerFollower);
            for (Component c : map.getComponents()) {
                layerFollower.componentAdded(new ContainerEvent(map, ContainerEvent.COMPONENT_ADDED, c));
            }
        }
    }

    public void findAndUndo(Object obj) {
        if (obj == map) {
            map.removeProjectionListener(follower);
            map.removeContainerListener(layerFollower);
            map = null;
            overview.repaint();
        }
    }

    /** Paints the overview, and recenters the main map where it is clicked. */
    private class Overview extends JComponent {

        Overview() {
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    Proj o = getOverviewProjection();
                    if (o != null) {
                        Proj p = (Proj) map.getProjection().makeClone();
                        p.setCenter(o.inverse(e.getX(), e.getY()));
                        map.setProjection(p);
                    }
                }
            });
        }

        protected void paintComponent(Graphics g) {
            g.setColor(map == null ? Color.lightGray : map.getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            Proj o = getOverviewProjection();
            if (o == null) {
                return;
            }
            Projection p = map.getProjection();
            Point2D ul = o.forward(p.getUpperLeft());
            Point2D lr = o.forward(p.getLowerRight());
            Graphics2D g2 = (Graphics2D) g;
            // Paints the main map's own layers; OpenMap's overview handler keeps a map of its own
            // with the layers set in its properties.
            Component[] layers = map.getComponents();
            for (int i = layers.length - 1; i >= 0; i--) {
                if (layers[i] instanceof Layer && layers[i].isVisible()) {
                    // the main map's picture of the layer, shrunk into the main map's area
                    Graphics2D lg = (Graphics2D) g2.create();
                    try {
                        lg.translate(Math.min(ul.getX(), lr.getX()), Math.min(ul.getY(), lr.getY()));
                        lg.scale(Math.abs(lr.getX() - ul.getX()) / p.getWidth(), Math.abs(lr.getY() - ul.getY()) / p.getHeight());
                        layers[i].paint(lg);
                    } catch (RuntimeException e) {
                        Debug.error("OverviewMapHandler: can't draw " + layers[i].getName() + ": " + e);
                    } finally {
                        lg.dispose();
                    }
                }
            }
            g2.setColor(Color.red);
            int x = (int) Math.round(Math.min(ul.getX(), lr.getX()));
            int y = (int) Math.round(Math.min(ul.getY(), lr.getY()));
            g2.drawRect(x, y, Math.max(1, (int) Math.round(Math.abs(lr.getX() - ul.getX()))),
                    Math.max(1, (int) Math.round(Math.abs(lr.getY() - ul.getY()))));
        }
    }
}
