/*
 * Context menu for a layer node in a LayersTree, with items to move the node up or down, toggle
 * visibility, rename or remove the layer. show records the clicked node's layer and syncs the
 * visibility check mark to it; actionPerformed then acts on that layer, or on the tree's selected
 * node for moves, depending on which item fired. show therefore has to be called with a node
 * before any item is chosen.
 */
package fr.lorvetor.openmap.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;
import com.bbn.openmap.Layer;

import fr.lorvetor.openmap.layer.dataDisplayLayer.SimpleDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicVisuManagement;
import fr.lorvetor.openmap.util.Util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public class LayerPopupMenu extends JPopupMenu implements ActionListener
{
    /**
     * Every item sends its events to this menu, which tells them apart by event source.
     */
    protected JMenuItem up, down, visible, remove, rename;
    protected ThematicVisuManagement visuManager;
    protected LayersTree tree;
    /**
     * User object of the last node passed to show; cast to Layer in both show and actionPerformed.
     */
    protected Object currentNode;
    
    protected I18n i18n = Environment.getI18n();
    
    /**
     * v sets the visibility check mark before any node is shown.
     */
    public LayerPopupMenu(LayersTree tr, boolean v)
    {
        tree = tr;
        init();
       
        visible.setSelected(v);
    }
    
    private void init()
    {
        // Labels come from LayerControlButtonPanel's i18n entries, falling back to the given
        // English text.
        up                  =   new JMenuItem(i18n.get(LayerControlButtonPanel.class,"moveLayerUpOne","up"));
        down                =   new JMenuItem(i18n.get(LayerControlButtonPanel.class,"moveLayerDownOne", "down"));
        visible             =   new JCheckBoxMenuItem(i18n.get(LayerControlButtonPanel.class, "visible", "visible"),Util.loadIcon("enabled.png"));
        rename              =   new JMenuItem(i18n.get(LayerControlButtonPanel.class, "rename", "rename"));
        remove              =   new JMenuItem(i18n.get(LayerControlButtonPanel.class,"removeLayer" , "remove"));
        
        add(up);
        add(down);
        add(visible);
        add(rename);
        add(remove);
        
        
        up.addActionListener(this);
        down.addActionListener(this);
        visible.addActionListener(this);
        remove.addActionListener(this);
        rename.addActionListener(this);
    }
    
    /**
     * The node's user object must be a Layer, otherwise the casts here and in actionPerformed
     * fail.
     */
    public void show(Component cp, int x, int y, DefaultMutableTreeNode node)
    {
        super.show(cp, x, y);
        
        currentNode = node.getUserObject();

        Layer layer = (Layer)currentNode;
        // The check box is synced with this menu's listener detached, so the sync cannot reach
        // actionPerformed.
        visible.removeActionListener(this);
        visible.setSelected(layer.isVisible());
        visible.addActionListener(this);
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        Layer layer = (Layer)currentNode;
        
        if (source == visible)
        {
            layer.setVisible(visible.isSelected());
        }
        else if (source == up)
        {
            // Moves act on the tree's current selection, not on currentNode.
            tree.moveUpSelectedNode();
        }
        else if (source == down)
        {
            tree.moveDownSelectedNode();
        }
        else if (source == remove)
        {
            // A SimpleDataDisplayLayer that a shared data storage uses is refused with a warning
            // and left in place.
            if (layer instanceof SimpleDataDisplayLayer)
            {
                if (((SimpleDataDisplayLayer) layer).isUsedByASharedDataStorage())
                {
                    JOptionPane.showMessageDialog(this, 
                            i18n.get(LayerControlButtonPanel.class, "usedAsShared", "Can't delete a layer used as shared data source"), 
                            i18n.get(LayerControlButtonPanel.class, "deletion", "Deletion"), 
                            JOptionPane.WARNING_MESSAGE);
                    
                    return;
                }
            }
            
            // Both the tree's layer entry and the layer's GUI are removed.
            tree.removeSelectedLayer(layer);
            tree.removeLayerGUI(layer);
        }
        else if (source == rename)
        {
            String name = JOptionPane.showInputDialog(this,
                    i18n.get(this, "renameLayer", "Rename Layer"),
                    layer.getName());
            
            // A cancelled dialog returns null and an empty name is ignored; spaces become
            // underscores, e.g. "Main Roads" becomes "Main_Roads".
            if (name != null && name.length() > 0)
            {
                name = name.replace(" ", "_"); 
                layer.setName(name);
                
                // Redraws the tree so the new name shows.
                tree.updateUI();
            }
            
        }
    }

}
