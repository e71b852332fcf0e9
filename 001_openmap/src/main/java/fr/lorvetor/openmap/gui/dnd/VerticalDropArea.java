package fr.lorvetor.openmap.gui.dnd;

import java.awt.Dimension;

/**
 * Zone de dépôt d'un conteneur horizontal de boîtes : une bande verticale.
 */
public class VerticalDropArea extends DropArea {

    public VerticalDropArea(DndTransferHandler th, MovableBoxesContainer container) {
        super(th, container);
    }

    /**
     * The width is fixed to the thickness and the height is unbounded, so the strip spans the
     * horizontal container.
     */
    public Dimension getMaximumSize() {
        return new Dimension(getThickness(), Integer.MAX_VALUE);
    }
}
