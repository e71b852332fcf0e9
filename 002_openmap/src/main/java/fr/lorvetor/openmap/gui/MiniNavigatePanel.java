/*
 * Shrinks the inherited navigation rose to a 50 by 50 panel. The parent constructor runs first and
 * installs the full-size icons, then this constructor replaces the icon on each of the nine
 * direction buttons with its mini variant and caps each button at 10 by 10. Instead of the usual
 * fill, paintComponent draws a small circle image behind the buttons.
 */
package fr.lorvetor.openmap.gui;

import fr.lorvetor.openmap.util.Util;

import java.awt.Dimension;
import java.awt.Graphics;

public class MiniNavigatePanel extends NavigatePanel {

    public MiniNavigatePanel() {
        // super() must come first: it sets the full-size icons, and the mini icons and sizes below
        // then overwrite them.
        super();
        setOpaque(false);
        Dimension dim = new Dimension(10, 10);

        seButton.setIcon(Util.loadIcon("minicorner.png"));
        seButton.setMaximumSize(dim);
        seButton.setPreferredSize(dim);

        sButton.setIcon(Util.loadIcon("minibottom.png"));
        sButton.setMaximumSize(dim);
        sButton.setPreferredSize(dim);
        
        swButton.setIcon(Util.loadIcon("minicorner.png"));
        swButton.setMaximumSize(dim);
        swButton.setPreferredSize(dim);
        
        wButton.setIcon(Util.loadIcon("minileft.png"));
        wButton.setMaximumSize(dim);
        wButton.setPreferredSize(dim);
        
        nwButton.setIcon(Util.loadIcon("minicorner.png"));
        nwButton.setMaximumSize(dim);
        nwButton.setPreferredSize(dim);
        
        nButton.setIcon(Util.loadIcon("minitop.png"));
        nButton.setMaximumSize(dim);
        nButton.setPreferredSize(dim);
        
        neButton.setIcon(Util.loadIcon("minicorner.png"));
        neButton.setMaximumSize(dim);
        neButton.setPreferredSize(dim);

        eButton.setIcon(Util.loadIcon("miniright.png"));
        eButton.setMaximumSize(dim);
        eButton.setPreferredSize(dim);
        
        cButton.setIcon(Util.loadIcon("minicenter.png"));
        cButton.setMaximumSize(dim);
        cButton.setPreferredSize(dim);

        setPreferredSize(new Dimension(50, 50));
    }

    /**
     * Draws only the mini circle at the origin, without calling super, so no background fill is
     * painted. Util.loadIcon is called on every repaint, and the buttons are still drawn
     * afterwards as children.
     */
    public void paintComponent(Graphics g) {
        g.drawImage(Util.loadIcon("minicircle.png").getImage(), 0, 0, null);
    }
}
