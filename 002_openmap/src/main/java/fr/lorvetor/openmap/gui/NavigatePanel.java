/*
 * Restyles OpenMap's navigation rose. The constructor gives its nine direction buttons the
 * application's own icons and a 60 by 60 preferred size, and paintComponent draws a circle image
 * as the background instead of a fill.
 */
package fr.lorvetor.openmap.gui;

import fr.lorvetor.openmap.util.Util;

import java.awt.Dimension;
import java.awt.Graphics;

public class NavigatePanel extends com.bbn.openmap.gui.NavigatePanel {

    /**
     * Creates a NavigatePanel.
     */
    public NavigatePanel() {
        super();
        // Non-opaque, so anything outside the circle image shows the parent behind it.
        setOpaque(false);

        // The four diagonal buttons all use the same corner.png image.
        seButton.setIcon(Util.loadIcon("corner.png"));
        sButton.setIcon(Util.loadIcon("bottom.png"));
        swButton.setIcon(Util.loadIcon("corner.png"));
        wButton.setIcon(Util.loadIcon("left.png"));
        nwButton.setIcon(Util.loadIcon("corner.png"));
        nButton.setIcon(Util.loadIcon("top.png"));
        neButton.setIcon(Util.loadIcon("corner.png"));
        eButton.setIcon(Util.loadIcon("right.png"));
        cButton.setIcon(Util.loadIcon("center.png"));

        setPreferredSize(new Dimension(60, 60));


    }

    /**
     * Does not call super; the only background drawn is circle.png at the top-left corner.
     */
    public void paintComponent(Graphics g) {
        g.drawImage(Util.loadIcon("circle.png").getImage(), 0, 0, null);
    }

}
