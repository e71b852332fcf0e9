/*
 * Two stacked buttons that zoom the map in or out. Each click reaches actionPerformed, which turns
 * its command into a scale factor for zoom. zoom replaces the projection of the MapBean received
 * through findAndInit. Until a MapBean arrives, or after findAndUndo drops it, clicks do nothing.
 */
package fr.lorvetor.openmap.gui;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.gui.OMToolComponent;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Two buttons zooming the map in and out, keeping its center.
 */
public class ZoomPanel extends OMToolComponent implements ActionListener {

    /**
     * actionPerformed matches these commands to pick the zoom direction.
     */
    public static final String zoomInCmd = "zoomin";
    public static final String zoomOutCmd = "zoomout";

    /** The scale is divided (zoom in) or multiplied (zoom out) by this. */
    protected float zoomFactor = 2f;

    /**
     * Set by findAndInit and cleared by findAndUndo; while null, zoom returns at once.
     */
    protected MapBean map;
    protected JButton zoomInButton;
    protected JButton zoomOutButton;

    public ZoomPanel() {
        super();
        setOpaque(false);
        // makeButton adds each button to the panel, so construction order puts zoom in on the top
        // row and zoom out below.
        setLayout(new GridLayout(2, 1));
        zoomInButton = makeButton(zoomInCmd, true, i18n.get(ZoomPanel.class, "zoomIn", "Zoom in"));
        zoomOutButton = makeButton(zoomOutCmd, false, i18n.get(ZoomPanel.class, "zoomOut", "Zoom out"));
    }

    private JButton makeButton(String command, boolean in, String tip) {
        JButton b = new JButton(new ZoomIcon(in));
        b.setToolTipText(tip);
        b.setActionCommand(command);
        b.setMargin(new Insets(0, 0, 0, 0));
        b.setBorderPainted(false);
        b.setContentAreaFilled(false);
        b.setFocusPainted(false);
        b.addActionListener(this);
        add(b);
        return b;
    }

    public void actionPerformed(ActionEvent e) {
        if (zoomInCmd.equals(e.getActionCommand())) {
            // With zoomFactor 2, zoom in multiplies the scale by 0.5, turning 1,000,000 into
            // 500,000; zoom out would make it 2,000,000.
            zoom(1f / zoomFactor);
        } else if (zoomOutCmd.equals(e.getActionCommand())) {
            zoom(zoomFactor);
        }
    }

    /** Multiplies the scale of the map by the factor. */
    protected void zoom(float factor) {
        Projection p = map == null ? null : map.getProjection();
        // instanceof is also false for null, so this one test covers both a missing map and a
        // projection that is not a Proj.
        if (!(p instanceof Proj)) {
            return;
        }
        // The scale is changed on a clone, which is then handed to the map, rather than on the
        // projection the map already holds.
        Proj clone = (Proj) p.makeClone();
        clone.setScale(clone.getScale() * factor);
        map.setProjection(clone);
    }

    public void findAndInit(Object obj) {
        if (obj instanceof MapBean) {
            map = (MapBean) obj;
        }
    }

    public void findAndUndo(Object obj) {
        // Only the MapBean this panel holds is released; any other object leaving is ignored.
        if (obj == map) {
            map = null;
        }
    }

    /** A magnifying glass with a plus or a minus. */
    private static class ZoomIcon implements Icon {
        private final boolean in;

        ZoomIcon(boolean in) {
            this.in = in;
        }

        public int getIconWidth() {
            return 18;
        }

        public int getIconHeight() {
            return 18;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Works on a copy of the graphics, so the translation, hints and strokes do not leak
            // to the caller; the copy is disposed at the end.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.translate(x, y);
            g2.setColor(c.isEnabled() ? Color.darkGray : Color.lightGray);
            g2.setStroke(new BasicStroke(1.5f));
            g2.drawOval(1, 1, 11, 11);
            g2.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g2.drawLine(11, 11, 16, 16);
            g2.setStroke(new BasicStroke(1.5f));
            // The circle spans 1 to 12, so 6.5 is its center. The minus bar is always drawn, and
            // the vertical bar turns it into a plus only for zoom in.
            g2.draw(new Line2D.Double(4, 6.5, 9, 6.5));
            if (in) {
                g2.draw(new Line2D.Double(6.5, 4, 6.5, 9));
            }
            g2.dispose();
        }
    }
}
