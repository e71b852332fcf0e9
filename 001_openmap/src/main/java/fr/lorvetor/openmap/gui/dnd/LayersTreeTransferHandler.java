package fr.lorvetor.openmap.gui.dnd;

import fr.lorvetor.openmap.gui.LayersTree;
import fr.lorvetor.openmap.util.LayerFactoryFromFile;

import java.io.File;

import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Classe permettant de définir comment sont réalisées les actions de Drag and
 * Drop de l'arbre des couches.
 */
public class LayersTreeTransferHandler extends TreeTransferHandler {

    /**
     * Appelé lors de l'exportation des modifications entre l'arbre en drag et
     * l'arbre en drop.
     *
     * @param iStart Index de la ligne en drag.
     * @param iEnd Index de la ligne en drop.
     * @param tree Arbre de DND
     * @param node Noeud déplacé
     */
    @Override
    public boolean setModelforDnD(int iStart, int iEnd, JTree tree, DefaultMutableTreeNode node) {
        // Diff = ce qu'il faut transmettre dans la liste des layers.
        int diff = iStart - iEnd;
        int absDiff = Math.abs(diff);
        LayersTree ltree = (LayersTree) tree;
        boolean res = true;
        // The layer moves one step per iteration and iStart follows it. For example, from 5 to 2,
        // diff is 3, so three -1 moves start at 5, 4 and 3. A failed step does not stop the loop,
        // but the result becomes false.
        for (int i = 0; i < absDiff; i++) {
            if (diff > 0) {
                if (!ltree.moveGraphics(node.getUserObject(), iStart, -1)) {
                    res = false;
                }
                iStart = iStart - 1;
            } else {
                if (!ltree.moveGraphics(node.getUserObject(), iStart, 1)) {
                    res = false;
                }
                iStart = iStart + 1;
            }

        }
        return res;
    }

    @Override
    public boolean importFile(File f, TransferHandler.TransferSupport support) {

        // Skip if we don't have properties file for this file
        if (LayerFactoryFromFile.getPropertiesInfoForFile(f) == null) {
            return false;
        }

        // Determine drop location
        JTree.DropLocation dl = (JTree.DropLocation) support.getDropLocation();
        int childIndex = dl.getChildIndex();
        // JTree reports -1 when the drop lands on a node rather than between rows, so the new
        // layer goes to position 0.
        if (childIndex < 0) {
            childIndex = 0;
        }

        // The import succeeds only if a layer was actually created.
        return LayerFactoryFromFile.create(f, ((LayersTree) support.getComponent()).getLayerHandler(), childIndex) != null;
    }

}
