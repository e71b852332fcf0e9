/*
 * Layer tree filled directly from a given layer array under the root, then marked loaded, expanded
 * and refreshed during construction.
 */
package fr.lorvetor.openmap.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

public class ClassicLayersTree extends LayersTree {
	
	public ClassicLayersTree(DefaultMutableTreeNode root, Layer[] layers,
			LayerHandler lh, JComponent comp) {
		super(root, lh, comp);
		buildTreeForLayers(root, layers);
		layersLoaded = true;
		expandTree(root);
		updateUI();
	}
	
}
