/*
 * Tree row for one layer, whose checkbox loads or unloads that layer through the tree's
 * AtlasLayerHandler and swaps the enabled/disabled icon to match.
 */
package fr.lorvetor.openmap.gui;

import com.bbn.openmap.Layer;

import fr.lorvetor.openmap.AtlasLayerHandler;
import fr.lorvetor.openmap.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JToggleButton;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class AtlasLayerTreeNodeComponent extends LayerTreeNodeComponent {
	
	protected DefaultMutableTreeNode node;
	private Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
	private Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	
	public AtlasLayerTreeNodeComponent(AtlasLayersTree tree, Layer layer,
			DefaultMutableTreeNode node) {
		super(tree, layer);
		this.node = node;
	}
	
	protected JToggleButton getOnOffButton() {
		// The box starts checked, with the matching icon, when the handler already holds the
		// layer.
		final boolean on = tree.getLayerHandler().hasLayer(layer);
		JCheckBox b = new JCheckBox((on ? Util.loadIcon("enabled.png")
				: Util.loadIcon("disabled.png")), on);
		b.setBorder(null);
		b.setBorderPainted(false);
		b.setFocusPainted(false);
		b.setBackground(Color.WHITE);
		b.setOpaque(false);
		b.setFocusable(true);
		b.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				
				// The row turns light gray once any toggle happens.
				if (getBackground() != Color.LIGHT_GRAY) {
					setBackground(Color.LIGHT_GRAY);
				}
				
				JCheckBox bsource = (JCheckBox) e.getSource();
				// The tree's handler must be an AtlasLayerHandler.
				AtlasLayerHandler lh = (AtlasLayerHandler) tree.getLayerHandler();
				// A wait cursor is shown on this row while the layer is loaded or unloaded, then
				// reset.
				setCursor(waitCursor);
				if (e.getStateChange() == ItemEvent.SELECTED) {
					bsource.setIcon(Util.loadIcon("enabled.png"));
					lh.loadLayer(layer);
					// After loading, the tree selection moves to this layer's node.
					tree.setSelectionPath(new TreePath(node.getPath()));
				} else {
					bsource.setIcon(Util.loadIcon("disabled.png"));
					lh.unloadLayer(layer);
				}
				setCursor(defaultCursor);
			}
		});
		return b;
	}
	
}
