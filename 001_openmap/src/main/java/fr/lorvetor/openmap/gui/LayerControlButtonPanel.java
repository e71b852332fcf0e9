/*
 * Four icon buttons drive a LayersPanelTree: each button sends its command string to
 * actionPerformed, which moves or removes the selected node through the panel's LayersTree, or
 * opens the LayerAddPanel. The add button stays disabled until findAndInit receives a
 * LayerAddPanel from the MapHandler, and it is disabled again when findAndUndo gets that same
 * panel. Removing a SimpleDataDisplayLayer that a shared data storage uses is refused with a
 * warning dialog.
 */
package fr.lorvetor.openmap.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;
import com.bbn.openmap.Layer;
import com.bbn.openmap.LightMapHandlerChild;
import com.bbn.openmap.gui.LayerAddPanel;

import fr.lorvetor.openmap.layer.dataDisplayLayer.SimpleDataDisplayLayer;
import fr.lorvetor.openmap.util.Util;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Les boutons de commande de l'arbre des couches : monter ou descendre la
 * couche (ou le thème) choisie, la supprimer, ajouter des couches.
 */
public class LayerControlButtonPanel extends JPanel implements ActionListener, LightMapHandlerChild {

    /**
     * actionPerformed compares these strings with the event's command, so each must stay distinct.
     */
    public static final String LayerUpCmd = "LayerUpCmd";
    public static final String LayerDownCmd = "LayerDownCmd";
    public static final String LayerRemoveCmd = "LayerRemoveCmd";
    public static final String LayerAddCmd = "LayerAddCmd";

    protected I18n i18n = Environment.getI18n();

    protected LayersPanelTree panel;
    /** Le panel d'ajout de couches, trouvé dans le MapHandler. */
    protected LayerAddPanel layerAddPanel;

    protected JButton upButton;
    protected JButton downButton;
    protected JButton removeButton;
    protected JButton addButton;

    /**
     * @param panel Le panel de l'arbre commandé.
     */
    public LayerControlButtonPanel(LayersPanelTree panel) {
        // Centered flow with 2-pixel gaps; makeButton adds buttons in call order, so the order
        // from left to right is up, down, remove, add.
        super(new FlowLayout(FlowLayout.CENTER, 2, 2));
        this.panel = panel;
        upButton = makeButton("Up16.png", LayerUpCmd,
                i18n.get(LayerControlButtonPanel.class, "moveLayerUpOne", I18n.TOOLTIP, "Move the selected layer up one"));
        downButton = makeButton("Down16.png", LayerDownCmd,
                i18n.get(LayerControlButtonPanel.class, "moveLayerDownOne", I18n.TOOLTIP, "Move the selected layer down one"));
        removeButton = makeButton("Delete16.png", LayerRemoveCmd,
                i18n.get(LayerControlButtonPanel.class, "removeLayer", I18n.TOOLTIP, "Remove the selected layer"));
        addButton = makeButton("Import16.png", LayerAddCmd,
                i18n.get(LayerControlButtonPanel.class, "addLayer", I18n.TOOLTIP, "Add layers"));
        // With no LayerAddPanel the add command would do nothing, so the button waits for
        // findAndInit.
        addButton.setEnabled(false);
    }

    /**
     * Registers this panel as the listener and adds the button to it, so the constructor only
     * keeps the returned reference.
     */
    private JButton makeButton(String icon, String command, String tip) {
        JButton b = new JButton(Util.loadIcon(icon));
        b.setActionCommand(command);
        b.setToolTipText(tip);
        b.setMargin(new Insets(1, 1, 1, 1));
        b.addActionListener(this);
        add(b);
        return b;
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        // Handled before the tree is looked up, so adding layers still works when the panel has no
        // tree.
        if (LayerAddCmd.equals(command)) {
            if (layerAddPanel != null) {
                layerAddPanel.showPanel();
            }
            return;
        }

        LayersTree tree = panel.getTree();
        // With no tree, up, down and remove do nothing.
        if (tree == null) {
            return;
        }
        if (LayerUpCmd.equals(command)) {
            tree.moveUpSelectedNode();

        } else if (LayerDownCmd.equals(command)) {
            tree.moveDownSelectedNode();

        } else if (LayerRemoveCmd.equals(command)) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
            // No selection, or a node holding anything other than a Layer, returns without a
            // message.
            if (node == null || !(node.getUserObject() instanceof Layer)) {
                return;
            }
            Layer layer = (Layer) node.getUserObject();
            if (layer instanceof SimpleDataDisplayLayer
                    && ((SimpleDataDisplayLayer) layer).isUsedByASharedDataStorage()) {
                JOptionPane.showMessageDialog(this,
                        i18n.get(LayerControlButtonPanel.class, "usedAsShared", "Can't delete a layer used as shared data source"),
                        i18n.get(LayerControlButtonPanel.class, "deletion", "Deletion"),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            // The same layer is passed to both calls: first removed through the tree, then its
            // GUI.
            tree.removeSelectedLayer(layer);
            tree.removeLayerGUI(layer);
        }
    }

    public void findAndInit(Object someObj) {
        if (someObj instanceof LayerAddPanel) {
            layerAddPanel = (LayerAddPanel) someObj;
            addButton.setEnabled(true);
        }
    }

    public void findAndUndo(Object someObj) {
        // Identity test: only the panel given to findAndInit clears the reference and disables the
        // button.
        if (someObj == layerAddPanel) {
            layerAddPanel = null;
            addButton.setEnabled(false);
        }
    }
}
