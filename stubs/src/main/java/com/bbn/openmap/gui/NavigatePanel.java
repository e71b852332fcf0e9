// Stand-in for OpenMap's com.bbn.openmap.gui.NavigatePanel: holds only what ThemaMap calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Nine buttons in a rose: the eight outer ones pan the map by half its view in
 * their direction, the center one brings the map back to the center it had
 * when the panel met it.
 */
public class NavigatePanel extends OMToolComponent {

    protected JButton nwButton, nButton, neButton, wButton, cButton, eButton, swButton, sButton, seButton;

    protected MapBean map;
    protected Point2D defaultCenter;

    public NavigatePanel() {
        super();
        setLayout(new GridLayout(3, 3));
        nwButton = makeButton(-1, -1, "Pan Northwest");
        nButton = makeButton(0, -1, "Pan North");
        neButton = makeButton(1, -1, "Pan Northeast");
        wButton = makeButton(-1, 0, "Pan West");
        cButton = makeButton(0, 0, "Center Map");
        eButton = makeButton(1, 0, "Pan East");
        swButton = makeButton(-1, 1, "Pan Southwest");
        sButton = makeButton(0, 1, "Pan South");
        seButton = makeButton(1, 1, "Pan Southeast");
    }

    /** A button that pans by (dx, dy) half views (x east, y south), or recenters for (0, 0). */
    private JButton makeButton(final int dx, final int dy, String tip) {
        JButton b = new JButton(new ArrowIcon(dx, dy));
        b.setToolTipText(i18n.get(NavigatePanel.class, tip, tip));
        b.setMargin(new Insets(0, 0, 0, 0));
        b.setBorderPainted(false);
        b.setContentAreaFilled(false);
        b.setFocusPainted(false);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (dx == 0 && dy == 0) {
                    recenter();
                } else {
                    pan(dx, dy);
                }
            }
        });
        add(b);
        return b;
    }

    /** Moves the map center half a view width/height towards (dx, dy). */
    protected void pan(int dx, int dy) {
        Projection p = map == null ? null : map.getProjection();
        if (!(p instanceof Proj)) {
            return;
        }
        Point2D c = p.inverse(p.getWidth() / 2.0 * (1 + dx), p.getHeight() / 2.0 * (1 + dy));
        setCenter((Proj) p, c);
    }

    /** Brings the map back to its first center. */
    protected void recenter() {
        Projection p = map == null ? null : map.getProjection();
        if (p instanceof Proj && defaultCenter != null) {
            setCenter((Proj) p, defaultCenter);
        }
    }

    /**
     * This stub sets the new center straight on the MapBean it found in the MapHandler; OpenMap's
     * NavigatePanel instead fires pan and center events to its listeners, such as the MapBean.
     */
    private void setCenter(Proj p, Point2D center) {
        Proj clone = (Proj) p.makeClone();
        clone.setCenter(center);
        map.setProjection(clone);
    }

    public void findAndInit(Object obj) {
        if (obj instanceof MapBean) {
            map = (MapBean) obj;
            Projection p = map.getProjection();
            if (p != null && defaultCenter == null) {
                defaultCenter = p.getCenter();
            }
        }
    }

    public void findAndUndo(Object obj) {
        if (obj == map) {
            map = null;
        }
    }

    /** A small triangle pointing towards (dx, dy), a dot for the center. */
    private static class ArrowIcon implements Icon {
        private final int dx, dy;

        ArrowIcon(int dx, int dy) {
            this.dx = dx;
            this.dy = dy;
        }

        public int getIconWidth() {
            return 12;
        }

        public int getIconHeight() {
            return 12;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(c.isEnabled() ? Color.darkGray : Color.lightGray);
            g2.translate(x + 6, y + 6);
            if (dx == 0 && dy == 0) {
                g2.fillOval(-3, -3, 6, 6);
            } else {
                g2.rotate(Math.atan2(dy, dx));
                g2.fillPolygon(new int[] {5, -4, -4}, new int[] {0, -5, 5}, 3);
            }
            g2.dispose();
        }
    }
}
