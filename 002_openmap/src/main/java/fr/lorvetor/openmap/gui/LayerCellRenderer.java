/*
 * Tree cell renderer that builds a new component for every painted node, chosen by the node's user
 * object. Thematic, WMS, atlas layer and atlas properties objects get their own components, while
 * directory cells and anything else get a panel with the node's text. Selected rows are painted
 * light gray.
 */
package fr.lorvetor.openmap.gui;

import com.bbn.openmap.Layer;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Thematic;
import fr.lorvetor.openmap.layer.wmsLayer.DummyWMSLayer;
import fr.lorvetor.openmap.layer.wmsLayer.WMSTreeNodeComponent;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class LayerCellRenderer extends DefaultTreeCellRenderer {
    
    public Component getTreeCellRendererComponent(JTree tree, Object value,
                        boolean selected, boolean expanded, boolean leaf, int row,
                        boolean hasFocus) {
    	
        Object obj = ((DefaultMutableTreeNode) value).getUserObject();
        JComponent component;
        
        // Thematic and DummyWMSLayer are tested before Layer, so an object matching both gets its
        // specific component rather than the generic layer one.
        if (obj instanceof Thematic)
        	component = new ThematicTreeNodeComponent((LayersTree) tree, (Thematic) obj);
        else if (obj instanceof DummyWMSLayer)
        	component = new WMSTreeNodeComponent((LayersTree) tree, (DummyWMSLayer) obj);
        else if (obj instanceof Layer) {
        	if (tree instanceof AtlasLayersTree)
        		component = new AtlasLayerTreeNodeComponent((AtlasLayersTree) tree, (Layer) obj, (DefaultMutableTreeNode) value);
        	else
        		component = new LayerTreeNodeComponent((LayersTree) tree, (Layer) obj);
        } else if (obj instanceof AtlasLayersTree.PropertiesCell) {
        	component = new AtlasPropertiesTreeNodeComponent((AtlasLayersTree) tree, 
        			obj.toString(), (DefaultMutableTreeNode) value);
        } else if (obj instanceof AtlasLayersTree.DirectoryCell) {
        	// Directory cells get the same white labelled panel as unknown objects.
        	component = new JPanel();
            component.add(new JLabel(value.toString()));
            component.setBackground(Color.WHITE);
        }
        else {
            component = new JPanel();
            component.add(new JLabel(value.toString()));
            component.setBackground(Color.WHITE);
        }
        
    	if (selected)
            component.setBackground(Color.LIGHT_GRAY);
    	
		// updateUI refreshes the look-and-feel delegate of the freshly built component before it
		// is returned.
		component.updateUI();
        
        return component;
    }
    
}
