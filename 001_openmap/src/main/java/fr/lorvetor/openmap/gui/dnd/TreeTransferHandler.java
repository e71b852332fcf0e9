package fr.lorvetor.openmap.gui.dnd;

import com.bbn.openmap.util.Debug;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Glisser-déposer dans un arbre : un noeud glissé entre deux de ses frères
 * change de place parmi eux (voir {@link #setModelforDnD}) ; des fichiers
 * déposés sur l'arbre sont importés un par un (voir {@link #importFile}).
 */
public abstract class TreeTransferHandler extends TransferHandler {

    /** Le type des données glissées : un noeud de l'arbre. */
    public static final DataFlavor nodeFlavor = createNodeFlavor();

    /**
     * If this returns null, every use checks for it: node drags are refused while file drops still
     * work.
     */
    private static DataFlavor createNodeFlavor() {
        try {
            // This is a JVM-local flavor, so the dropped node is the same object as the dragged
            // one.
            return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class="
                    + DefaultMutableTreeNode.class.getName(), "TreeNode",
                    DefaultMutableTreeNode.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            Debug.error("TreeTransferHandler: " + e);
            return null;
        }
    }

    /**
     * Appelé quand un noeud est déposé parmi ses frères : met à jour ce que
     * l'arbre représente.
     *
     * @param iStart Index du noeud parmi ses frères, avant le déplacement.
     * @param iEnd Index du noeud parmi ses frères, après le déplacement.
     * @param tree Arbre de DND
     * @param node Noeud déplacé
     * @return Vrai si le déplacement a été fait.
     */
    public abstract boolean setModelforDnD(int iStart, int iEnd, JTree tree, DefaultMutableTreeNode node);

    /**
     * Appelé pour chaque fichier déposé sur l'arbre.
     *
     * @param f Le fichier.
     * @param support Le dépôt, avec sa place dans l'arbre.
     * @return Vrai si le fichier a été importé.
     */
    public abstract boolean importFile(File f, TransferHandler.TransferSupport support);

    public int getSourceActions(JComponent c) {
        // Nodes are only moved out of the tree, never copied.
        return MOVE;
    }

    protected Transferable createTransferable(JComponent c) {
        if (!(c instanceof JTree)) {
            return null;
        }
        TreePath path = ((JTree) c).getSelectionPath();
        // With nothing selected, or a node of another class, no drag starts.
        if (path == null || !(path.getLastPathComponent() instanceof DefaultMutableTreeNode)) {
            return null;
        }
        return new NodeTransferable((DefaultMutableTreeNode) path.getLastPathComponent());
    }

    public boolean canImport(TransferSupport support) {
        if (!support.isDrop() || !(support.getComponent() instanceof JTree)) {
            return false;
        }
        if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            // File drops become copies when the source allows it; otherwise the proposed action is
            // kept.
            if ((support.getSourceDropActions() & COPY) != 0) {
                support.setDropAction(COPY);
            }
            return true;
        }
        if (nodeFlavor == null || !support.isDataFlavorSupported(nodeFlavor)) {
            return false;
        }
        // un noeud ne change de place que parmi ses frères
        DefaultMutableTreeNode node = getNode(support.getTransferable());
        JTree.DropLocation dl = (JTree.DropLocation) support.getDropLocation();
        // The drop must fall between rows (child index >= 0) under the node's own parent. The
        // root, having no parent, never moves.
        return node != null && node.getParent() != null && dl.getPath() != null && dl.getChildIndex() >= 0
                && dl.getPath().getLastPathComponent() == node.getParent();
    }

    public boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }
        try {
            // File lists are handled first; any other accepted drop is a node move.
            if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                List<?> files = (List<?>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                boolean imported = false;
                // Every file is tried even after one fails; the result is true if at least one was
                // imported.
                for (Object f : files) {
                    if (importFile((File) f, support)) {
                        imported = true;
                    }
                }
                return imported;
            }
        } catch (UnsupportedFlavorException e) {
            return false;
        } catch (java.io.IOException e) {
            Debug.error("TreeTransferHandler: " + e);
            return false;
        }

        DefaultMutableTreeNode node = getNode(support.getTransferable());
        JTree.DropLocation dl = (JTree.DropLocation) support.getDropLocation();
        // The node is not null here, because canImport checked it above.
        int iStart = node.getParent().getIndex(node);
        int iEnd = dl.getChildIndex();
        // Node at 1 dropped at child index 3 (before the node now at 3) ends at 2 once it leaves
        // 1.
        if (iEnd > iStart) {
            // l'index de dépôt compte encore le noeud déplacé
            iEnd--;
        }
        // Dropping a node just before or just after itself moves nothing.
        if (iEnd == iStart) {
            return false;
        }
        return setModelforDnD(iStart, iEnd, (JTree) support.getComponent(), node);
    }

    /** Le noeud transporté, ou null. */
    private static DefaultMutableTreeNode getNode(Transferable data) {
        // Any failure to read the node gives null.
        if (data == null || nodeFlavor == null || !data.isDataFlavorSupported(nodeFlavor)) {
            return null;
        }
        try {
            return (DefaultMutableTreeNode) data.getTransferData(nodeFlavor);
        } catch (UnsupportedFlavorException e) {
            return null;
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** Le transport d'un noeud. */
    private static class NodeTransferable implements Transferable {
        private final DefaultMutableTreeNode node;

        NodeTransferable(DefaultMutableTreeNode node) {
            this.node = node;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] {nodeFlavor};
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return nodeFlavor != null && nodeFlavor.equals(flavor);
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if (!isDataFlavorSupported(flavor)) {
                throw new UnsupportedFlavorException(flavor);
            }
            return node;
        }
    }
}
