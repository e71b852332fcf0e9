package fr.lorvetor.openmap.gui.dnd;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Zone de dépôt d'un conteneur vertical de boîtes : une bande horizontale,
 * mince au repos, élargie et dessinée pendant le glisser d'une boîte. Une
 * boîte déposée sur la première zone du conteneur va en tête, sur une autre
 * juste avant elle.
 */
public class DropArea extends JPanel {

    /** Épaisseur au repos. */
    protected static final int THICKNESS = 6;
    /** Épaisseur pendant le glisser d'une boîte. */
    protected static final int SHOWN_THICKNESS = 24;
    /** Couleur des zones de dépôt pendant le glisser. */
    protected static final Color TARGET_COLOR = new Color(70, 130, 180);

    protected MovableBoxesContainer container;

    /**
     * @param th Le gestionnaire de glisser-déposer des boîtes.
     * @param container Le conteneur qui reçoit les boîtes déposées ici.
     */
    public DropArea(DndTransferHandler th, MovableBoxesContainer container) {
        this.container = container;
        setTransferHandler(th);
        setOpaque(false);
    }

    public MovableBoxesContainer getContainer() {
        return container;
    }

    /** Épaisseur actuelle de la zone. */
    protected int getThickness() {
        // The size follows the shared drag state, so every drop area grows and shrinks together.
        return MovableBoxesContainer.isShowingTargets() ? SHOWN_THICKNESS : THICKNESS;
    }

    public Dimension getPreferredSize() {
        return new Dimension(getThickness(), getThickness());
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public Dimension getMaximumSize() {
        // Width is unbounded and height is fixed, so a vertical layout stretches the area into a
        // full-width strip.
        return new Dimension(Integer.MAX_VALUE, getThickness());
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (MovableBoxesContainer.isShowingTargets()) {
            // Drawn on a copy so the color and stroke do not leak into later painting.
            Graphics2D g2 = (Graphics2D) g.create();
            // Translucent fill, alpha 60 of 255, over the non-opaque panel, then a dashed outline
            // 4 pixels on and 3 off.
            g2.setColor(new Color(TARGET_COLOR.getRed(), TARGET_COLOR.getGreen(), TARGET_COLOR.getBlue(), 60));
            g2.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
            g2.setColor(TARGET_COLOR);
            g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                    new float[] {4f, 3f}, 0f));
            // Width and height minus 3 keep the 1-pixel outline, drawn from offset 1, inside the
            // component's bounds.
            g2.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
            g2.dispose();
        }
    }
}
