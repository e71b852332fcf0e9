/*
 * Swing drag and drop for MovableBox components. createTransferable wraps the box in a private
 * flavor, and exportAsDrag shows the drop targets before the drag begins. exportDone opens a box
 * dropped on no target in its own window, then calls hideEmptyTargets. canImport accepts that
 * flavor only on a DropArea, a DropTabArea or a component inside a box, and never inside the
 * dragged box's own content. importData then picks the place: a tab index, a slot in a container,
 * or before or after a target box, depending on which half of it was hit.
 */
package fr.lorvetor.openmap.gui.dnd;

import com.bbn.openmap.util.Debug;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * Glisser-déposer des boîtes déplaçables ({@link MovableBox}) : une boîte se
 * saisit par sa barre de titre ou par son onglet ; déposée sur une zone de
 * dépôt ({@link DropArea}, {@link VerticalDropArea}), sur une autre boîte ou
 * sur une zone de dépôt d'onglets ({@link DropTabArea}), elle y est
 * déplacée ; lâchée ailleurs, elle s'ouvre dans sa propre fenêtre.
 */
public class DndTransferHandler extends TransferHandler {

    /** Le type des données glissées : une boîte de cette application. */
    public static final DataFlavor boxFlavor = createBoxFlavor();

    /**
     * getTransferData hands over the box reference itself; if the class can't be found the flavor
     * is null, and canImport and getBox then refuse every transfer.
     */
    private static DataFlavor createBoxFlavor() {
        try {
            return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class="
                    + MovableBox.class.getName(), "MovableBox", MovableBox.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            Debug.error("DndTransferHandler: " + e);
            return null;
        }
    }

    public int getSourceActions(JComponent c) {
        // Boxes are only moved, never copied.
        return MOVE;
    }

    protected Transferable createTransferable(JComponent c) {
        // Returning null when the component has no box gives no transfer data.
        MovableBox box = MovableBox.getBox(c);
        return box == null ? null : new BoxTransferable(box);
    }

    /** Montre toutes les zones de dépôt pendant le glisser. */
    public void exportAsDrag(JComponent comp, InputEvent e, int action) {
        // Targets are shown before the drag starts, so DropArea already uses its wider size and
        // painting while the pointer moves.
        MovableBoxesContainer.showTargets();
        super.exportAsDrag(comp, e, action);
    }

    /**
     * Une boîte lâchée hors de toute cible s'ouvre dans sa propre fenêtre, à
     * l'endroit du pointeur.
     */
    protected void exportDone(JComponent source, Transferable data, int action) {
        MovableBox box = getBox(data);
        // NONE means no target accepted the box; a null PointerInfo falls back to (0,0) as the
        // window position.
        if (box != null && action == NONE) {
            PointerInfo pointer = MouseInfo.getPointerInfo();
            box.externalize(pointer == null ? new Point(0, 0) : pointer.getLocation());
        }
        // Runs whatever the outcome of the drop.
        MovableBoxesContainer.hideEmptyTargets();
    }

    public boolean canImport(TransferSupport support) {
        // A paste (isDrop false) or a missing flavor is refused.
        if (!support.isDrop() || boxFlavor == null || !support.isDataFlavorSupported(boxFlavor)) {
            return false;
        }
        Component target = support.getComponent();
        MovableBox box = getBox(support.getTransferable());
        // Inside the dragged box, a drop zone or a component of another nested box is refused; a
        // component whose own box is the dragged one passes and importData later treats it as a
        // drop on itself.
        if (box != null && SwingUtilities.isDescendingFrom(target, box)
                && (target instanceof DropArea || target instanceof DropTabArea || MovableBox.getBox(target) != box)) {
            // une boîte ne se dépose pas dans son propre contenu
            return false;
        }
        if (target instanceof DropArea || target instanceof DropTabArea || MovableBox.getBox(target) != null) {
            support.setDropAction(MOVE);
            return true;
        }
        return false;
    }

    public boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }
        MovableBox box = getBox(support.getTransferable());
        if (box == null) {
            return false;
        }
        Component target = support.getComponent();
        Debug.message("dnd", "DndTransferHandler: drop of " + box.getName() + " on " + target);

        if (target instanceof DropTabArea) {
            DropTabArea area = (DropTabArea) target;
            JTabbedPane tabs = area.getTabs();
            // The box takes the index of the tab whose header is this zone.
            box.dockInTabs(tabs, tabs.indexOfTabComponent(area));
            return true;
        }

        if (target instanceof DropArea) {
            DropArea area = (DropArea) target;
            MovableBoxesContainer container = area.getContainer();
            int index = container.getComponentZOrder(area);
            Component before = area;
            // A zone at z-order 0 is the head of the container: the insertion point becomes
            // component 1, or null to append when the zone is alone. Any other zone is itself the
            // insertion point.
            if (index == 0) {
                before = container.getComponentCount() > 1 ? container.getComponent(1) : null;
            }
            // Skips the move when the insertion point is the dragged box itself.
            if (before != box) {
                box.moveTo(container, before);
            }
            return true;
        }

        MovableBox targetBox = MovableBox.getBox(target);
        // A target with no box refuses the drop; a drop of the box on itself succeeds without
        // change.
        if (targetBox == null || targetBox == box) {
            // déposée sur elle-même : elle reste où elle est
            return targetBox == box;
        }
        MovableBoxesContainer container = targetBox.getParentBoxContainer();
        // Only a box that is a direct child of its container can serve as an insertion point.
        if (container == null || targetBox.getParent() != container) {
            return false;
        }
        // avant ou après la boîte cible, selon la moitié où elle est déposée
        Point p = SwingUtilities.convertPoint(target, support.getDropLocation().getDropPoint(), targetBox);
        // Example: a target 200 pixels high in a vertical container; a drop at y=120 gives 120 >
        // 100, so after; at y=100, before.
        boolean after = container.getType() == MovableBoxesContainer.VERTICAL ? p.y > targetBox.getHeight() / 2
                : p.x > targetBox.getWidth() / 2;

        // A container held in a tabbed pane gets the box as a tab next to the container's own tab.
        if (container.getParent() instanceof JTabbedPane) {
            JTabbedPane tabs = (JTabbedPane) container.getParent();
            int tabIndex = tabs.indexOfComponent(container);
            if (target == targetBox.getTabHeader()) {
                // The drop point is in the header's coordinates here, so the header's width
                // decides the half.
                after = support.getDropLocation().getDropPoint().x > targetBox.getTabHeader().getWidth() / 2;
            }
            box.dockInTabs(tabs, after ? tabIndex + 1 : tabIndex);
            return true;
        }

        Component before = targetBox;
        if (after) {
            // After the last box the index equals the count, and null appends.
            int index = container.getComponentZOrder(targetBox) + 1;
            before = index < container.getComponentCount() ? container.getComponent(index) : null;
        }
        if (before != box) {
            box.moveTo(container, before);
        }
        return true;
    }

    /** La boîte transportée, ou null. */
    private static MovableBox getBox(Transferable data) {
        // Missing data, an unsupported flavor or a failed read all give null, so callers treat
        // them all as no box.
        if (data == null || boxFlavor == null || !data.isDataFlavorSupported(boxFlavor)) {
            return null;
        }
        try {
            return (MovableBox) data.getTransferData(boxFlavor);
        } catch (UnsupportedFlavorException e) {
            return null;
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** Le transport d'une boîte. */
    private static class BoxTransferable implements Transferable {
        private final MovableBox box;

        BoxTransferable(MovableBox box) {
            this.box = box;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] {boxFlavor};
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return boxFlavor.equals(flavor);
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if (!isDataFlavorSupported(flavor)) {
                throw new UnsupportedFlavorException(flavor);
            }
            return box;
        }
    }
}
