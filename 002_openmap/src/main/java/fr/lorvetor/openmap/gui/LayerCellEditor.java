/*
 * Tree cell editor that builds an editing component chosen by the node's user object: thematic,
 * WMS, atlas layer or plain layer components, or otherwise a panel with the node's text. Its casts
 * require a DefaultMutableTreeNode, and for the layer kinds a LayersTree or an AtlasLayersTree.
 */
package fr.lorvetor.openmap.gui;

import com.bbn.openmap.Layer;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Thematic;
import fr.lorvetor.openmap.layer.wmsLayer.DummyWMSLayer;
import fr.lorvetor.openmap.layer.wmsLayer.WMSTreeNodeComponent;

import java.awt.Color;
import java.awt.Component;
import java.util.EventObject;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;

public class LayerCellEditor extends DefaultTreeCellEditor {

	public LayerCellEditor(JTree tree, LayerCellRenderer renderer) {
		super(tree, renderer);
	}

	public Component getTreeCellEditorComponent(JTree tree, Object value,
			boolean isSelected, boolean expanded, boolean leaf, int row) {
		Object obj = ((DefaultMutableTreeNode) value).getUserObject();
		JComponent component;
		if (obj instanceof Thematic)
			component = new ThematicTreeNodeComponent((LayersTree) tree, (Thematic) obj);
		else if (obj instanceof DummyWMSLayer)
			component = new WMSTreeNodeComponent((LayersTree) tree, (DummyWMSLayer) obj);
		else if (obj instanceof Layer) {
			if (tree instanceof AtlasLayersTree)
				component = new AtlasLayerTreeNodeComponent((AtlasLayersTree) tree, (Layer) obj,
						(DefaultMutableTreeNode) value);
			else
				component = new LayerTreeNodeComponent((LayersTree) tree, (Layer) obj);
		} else {
			component = new JPanel();
			component.add(new JLabel(value.toString()));
			component.setBackground(Color.WHITE);
		}
		// The component is kept in the inherited editingContainer field. Its background is then
		// set to light gray in every case, overriding the fallback panel's white.
		editingContainer = component;
		component.setBackground(Color.LIGHT_GRAY);
		return component;
	}

	public boolean canEditImmediately(EventObject event) {
		// Any event starts editing at once, so a single click opens the component.
		return true;
	}

}
