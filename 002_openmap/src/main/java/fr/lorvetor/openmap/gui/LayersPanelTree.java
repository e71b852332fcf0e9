package fr.lorvetor.openmap.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.event.LayerListener;
import com.bbn.openmap.gui.OMComponentPanel;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.AtlasLayerHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The panel of the layers tree, with its control buttons under it. In the
 * classic mode the tree shows the layers of the layer handler, and is built
 * again when they change; in the atlas mode (see {@link #setAtlasPath}) it
 * shows the layers found in the properties files of the atlas directory.
 * The property changes of the tree ({@link LayersTree#LayerSelectedCmd},
 * {@link LayersTree#ThematicSelectedCmd}, {@link LayersTree#LayerRemoveCmd})
 * are passed on to the listeners of this panel.
 */
public class LayersPanelTree extends OMComponentPanel implements LayerListener, PropertyChangeListener {

	protected LayerHandler layerHandler;
	protected LayersTree tree;
	/** The layers shown by the classic tree. */
	protected Layer[] treeLayers;
	protected JScrollPane scrollPane;
	protected LayerControlButtonPanel controls;
	/** The panel showing the GUI of the selected layer. */
	protected JComponent layerGUIPanel;
	protected String atlasPath;

	public LayersPanelTree() {
		super();
		setLayout(new BorderLayout());
		scrollPane = new JScrollPane();
		scrollPane.setPreferredSize(new Dimension(220, 250));
		add(scrollPane, BorderLayout.CENTER);
		controls = new LayerControlButtonPanel(this);
		add(controls, BorderLayout.SOUTH);
	}

	public LayersTree getTree() {
		return tree;
	}

	/**
	 * @return the control buttons of the tree.
	 */
	public LayerControlButtonPanel getControls() {
		return controls;
	}

	/**
	 * @param comp
	 *            the panel where the GUI of the selected layer is shown.
	 */
	public void setLayerGUIPanel(JComponent comp) {
		layerGUIPanel = comp;
		if (tree != null) {
			tree.setGUIPanel(comp);
		}
	}

	public LayerHandler getLayerHandler() {
		return layerHandler;
	}

	public void setLayerHandler(LayerHandler lh) {
		if (layerHandler != null) {
			layerHandler.removeLayerListener(this);
		}
		layerHandler = lh;
		if (lh != null) {
			// tells the layers at once
			lh.addLayerListener(this);
		}
	}

	/**
	 * Builds the classic tree again when the layers change; only repaints it
	 * when they are shown or hidden.
	 */
	public void setLayers(LayerEvent evt) {
		if (evt.getType() == LayerEvent.ALL && !(tree instanceof AtlasLayersTree)) {
			Layer[] layers = evt.getLayers();
			if (tree == null || !Arrays.equals(layers, treeLayers)) {
				buildTree(layers);
				return;
			}
		}
		if (tree != null) {
			tree.repaint();
		}
	}

	/** Builds a classic tree of the layers, keeping the selected node. */
	protected void buildTree(Layer[] layers) {
		Object selected = null;
		if (tree != null && tree.getLastSelectedPathComponent() != null) {
			selected = ((DefaultMutableTreeNode) tree.getLastSelectedPathComponent()).getUserObject();
		}
		treeLayers = layers;
		setTree(new ClassicLayersTree(new DefaultMutableTreeNode("Layers"), layers, layerHandler, layerGUIPanel));
		DefaultMutableTreeNode node = selected == null ? null : tree.findNode(selected);
		if (node != null) {
			tree.setSelectionPath(new TreePath(node.getPath()));
		}
	}

	protected void setTree(LayersTree newTree) {
		if (tree != null) {
			tree.removePropertyChangeListener(LayersTree.LayerSelectedCmd, this);
			tree.removePropertyChangeListener(LayersTree.ThematicSelectedCmd, this);
			tree.removePropertyChangeListener(LayersTree.LayerRemoveCmd, this);
		}
		tree = newTree;
		tree.addPropertyChangeListener(LayersTree.LayerSelectedCmd, this);
		tree.addPropertyChangeListener(LayersTree.ThematicSelectedCmd, this);
		tree.addPropertyChangeListener(LayersTree.LayerRemoveCmd, this);
		scrollPane.setViewportView(tree);
		scrollPane.revalidate();
	}

	/**
	 * Switches to the atlas mode: the tree shows the directories and the
	 * properties files of the atlas, with their layers, loaded on demand.
	 * 
	 * @param path
	 *            the atlas directory
	 */
	public void setAtlasPath(String path) {
		if (!(layerHandler instanceof AtlasLayerHandler)) {
			Debug.error("LayersPanelTree: the atlas mode needs an AtlasLayerHandler, not " + layerHandler);
			return;
		}
		atlasPath = path;
		treeLayers = null;
		setTree(new AtlasLayersTree(new DefaultMutableTreeNode("Atlas"), path, layerHandler, layerGUIPanel));
	}

	/** Passes the property changes of the tree on. */
	public void propertyChange(PropertyChangeEvent evt) {
		firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
	}

	public void findAndInit(Object obj) {
		if (obj instanceof LayerHandler) {
			setLayerHandler((LayerHandler) obj);
		}
		controls.findAndInit(obj);
	}

	public void findAndUndo(Object obj) {
		if (obj == layerHandler) {
			setLayerHandler(null);
		}
		controls.findAndUndo(obj);
	}
}
