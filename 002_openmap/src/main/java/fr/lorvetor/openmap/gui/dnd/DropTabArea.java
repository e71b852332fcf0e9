package fr.lorvetor.openmap.gui.dnd;

import com.bbn.openmap.Environment;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Zone de dépôt placée comme titre d'un onglet : une boîte déposée ici
 * devient un nouvel onglet, juste avant celui-ci. C'est par là que les boîtes
 * sorties d'un JTabbedPane y reviennent.
 */
public class DropTabArea extends JPanel {

    protected JTabbedPane tabs;

    /**
     * @param th Le gestionnaire de glisser-déposer des boîtes.
     * @param tabs Les onglets qui reçoivent les boîtes déposées ici.
     */
    public DropTabArea(DndTransferHandler th, JTabbedPane tabs) {
        this.tabs = tabs;
        setTransferHandler(th);
        setOpaque(false);
        setToolTipText(Environment.getI18n().get(DropTabArea.class, "dropTab",
                "Drop a box here to bring it back in the tabs"));
    }

    public JTabbedPane getTabs() {
        return tabs;
    }

    public Dimension getPreferredSize() {
        // Fixed at 24 by 16 px, whatever the tab title.
        return new Dimension(24, 16);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // While targets are shown, the area is filled and outlined in the target color; otherwise
        // only a gray dashed outline is drawn.
        boolean showing = MovableBoxesContainer.isShowingTargets();
        Color c = showing ? DropArea.TARGET_COLOR : Color.GRAY;
        if (showing) {
            // Alpha 60 out of 255 keeps the tab visible under the fill.
            g2.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 60));
            g2.fillRoundRect(1, 1, getWidth() - 2, getHeight() - 2, 6, 6);
        }
        g2.setColor(c);
        // The dashes are 3 px long with 2 px gaps.
        g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                new float[] {3f, 2f}, 0f));
        // Width and height minus 3, against minus 2 for the fill, keep the outline inside the
        // component.
        g2.drawRoundRect(1, 1, getWidth() - 3, getHeight() - 3, 6, 6);
        g2.dispose();
    }
}
