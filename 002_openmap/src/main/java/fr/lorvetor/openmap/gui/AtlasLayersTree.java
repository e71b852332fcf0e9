/*
 * Mirrors a directory on disk as a layer tree. Each directory becomes a DirectoryCell node and
 * each .properties file a PropertiesCell node; the layers loaded from that file become its
 * children, with popup menus attached. setPath clears the root and the layer handler, resets
 * layersLoaded, rebuilds from the located path and then marks layers as loaded. While layersLoaded
 * is false, layers are read with AtlasLoader and stored in the static layersByPath map; when it is
 * already true, the tree is rebuilt from that map instead.
 */
package fr.lorvetor.openmap.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;

import fr.lorvetor.openmap.AtlasLayerHandler;
import fr.lorvetor.openmap.AtlasLoader;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicDataDisplayLayerPopupMenu;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicPopupMenu;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Thematic;
import fr.lorvetor.openmap.util.TooManyLegendException;
import fr.lorvetor.openmap.util.Util;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class AtlasLayersTree extends LayersTree {
	
	protected String path;
	
	/**
	 * Shared by all instances and keyed by the properties file path built in buildFileSystemTree.
	 */
	public static HashMap<String, Layer[]> layersByPath = new HashMap<String, Layer[]>();
	
	public AtlasLayersTree(DefaultMutableTreeNode root, String path,
			LayerHandler lh, JComponent comp) {
		super(root, lh, comp);
		// Unregisters this tree as a listener of its own mouse events.
		removeMouseListener(this);
		setPath(Util.locateFile(path));
	}
	
	public AtlasLayersTree(DefaultTreeModel model, LayerHandler lh,
			JComponent comp) {
		super(model, lh, comp);
	}
	
	private void clear() {
		root.removeAllChildren();
		layerHandler.removeAll();
		// Cleared so the next build reads layers from disk rather than from layersByPath.
		layersLoaded = false;
	}
	
	public void setPath(String path) {
		clear();
		this.path = path;
		buildFileSystemTree(root, new File(this.path));
		layersLoaded = true;
		setShowsRootHandles(true);
		expandTree(root);
		updateUI();
	}
	
	protected DefaultMutableTreeNode buildFileSystemTree(
			DefaultMutableTreeNode curTop, File dir) {
		String curPath = dir.getPath();
		DefaultMutableTreeNode curDir = null;
		String curName = curPath;
		// The display name is the last path segment, e.g. atlas/maps/europe gives europe; a path
		// with no separator is used whole. A backslash separator is escaped because split takes a
		// regular expression.
		if (curPath.contains(File.separator)) {
			String[] tab = curPath
					.split(File.separator.equals("\\") ? "\\"
							+ File.separator : File.separator);
			curName = tab[tab.length - 1];
		}
		curDir = new DefaultMutableTreeNode(new DirectoryCell(curName));
		if (curTop != null) {
			curTop.add(curDir);
		}
		Vector<String> ol = new Vector<String>();
		String[] tmp = dir.list();
		// list() returns null when dir is not a readable directory; that case is treated as empty.
		if (tmp != null) {
			for (int i = 0; i < tmp.length; i++) {
				ol.addElement(tmp[i]);
			}
		}
		// Case-insensitive order, so Beta sorts between alpha and gamma.
		Collections.sort(ol, String.CASE_INSENSITIVE_ORDER);
		File f;
		Vector<String> files = new Vector<String>();
		
		for (int i = 0; i < ol.size(); i++) {
			String thisObject = (String) ol.elementAt(i);
			String newPath;
			// Under . children are addressed by bare name.
			if (curPath.equals(".")) {
				newPath = thisObject;
			} else {
				newPath = curPath + File.separator + thisObject;
			}
			// Subdirectories are built and added during the scan, but properties files only after
			// it, so each directory lists its subdirectories before its properties files.
			if ((f = new File(newPath)).isDirectory()) {
				buildFileSystemTree(curDir, f);
			} else {
				files.addElement(thisObject);
			}
		}
		
        int fnum;
        for (fnum = 0; fnum < files.size(); fnum++)
        	if (files.elementAt(fnum).endsWith(".properties")) {
        		// The node label is the file name with .properties removed.
        		DefaultMutableTreeNode pNode = new DefaultMutableTreeNode(new PropertiesCell(files.elementAt(fnum).replace(".properties", "")));
        		curDir.add(pNode);
        		// Cache key; when curPath is . it takes the form ./name.properties.
        		String tmpPath = curPath + File.separator + files.elementAt(fnum);
        		if (!layersLoaded) {
        			try {
        				// The handler must be an AtlasLayerHandler. A null result adds no layer
        				// nodes and no cache entry.
        				Layer[] ls = AtlasLoader.loadLayersFromPath(tmpPath, (AtlasLayerHandler) layerHandler);
						if (ls != null) {
							layersByPath.put(tmpPath, ls);
							buildTreeForLayers(pNode, ls);
						}
					} catch (TooManyLegendException e) {
						 // The error is shown and the scan continues with the remaining files,
						 // leaving this node without layer children.
						 JOptionPane.showMessageDialog(this, e.getMessage(), "", JOptionPane.ERROR_MESSAGE);
					}
        		} else 
					buildTreeForLayers(pNode, (Layer[]) layersByPath.get(tmpPath));
				
        	}
		
		return curDir;
	}
	
	protected void buildTreeForLayers(DefaultMutableTreeNode pnode,
			Layer[] layers) {
		
		for (Layer l : layers) {
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(l);
			pnode.add(node);
			// nLayers counts every layer node added, whichever branch below handles it.
			nLayers++;
			
			if (l instanceof ThematicDataDisplayLayer) {
				popups.put(node, new ThematicDataDisplayLayerPopupMenu(this,
						(ThematicDataDisplayLayer) l));
				ThematicDataDisplayLayer tddl = (ThematicDataDisplayLayer) l;
				// The tree listens for thematic changes of this layer.
				tddl.addThematicListener(this);
				
				for (int i = 0; i < tddl.getThematicArray().size(); i++) {
					DefaultMutableTreeNode nodeThema = new DefaultMutableTreeNode(
							tddl.getThematicArray().get(i));
					node.add(nodeThema);
					
					// Each thematic child gets its own popup, initialised from that thematic's
					// visibility.
					popups.put(nodeThema, new ThematicPopupMenu(this,
							((Thematic) tddl.getThematicArray().get(i)).isVisible()));
				}
			} else if (popups != null && l != null) {
				// Plain layers get a popup initialised from the layer's visibility.
				popups.put(node, new LayerPopupMenu(this, l.isVisible()));
			} else {
				// A null layer or missing popups map is only reported; the node stays in the tree
				// and in the count.
				System.err.println("?? null");
			}
		}
	}
	
	@Override
	public AtlasLayerHandler getLayerHandler() {
		// Narrows the handler type; any other handler type raises ClassCastException.
		return (AtlasLayerHandler) super.getLayerHandler();
	}
	
	public static class Cell {
		
		private String name;
		
		public Cell(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
		
		/**
		 * A default tree node is displayed through its user object's toString, so the cell shows
		 * its name.
		 */
		public String toString() {
			return name;
		}
	}
	
	/**
	 * Marks nodes built from a properties file.
	 */
	public static class PropertiesCell extends Cell {
		public PropertiesCell(String name) {
			super(name);
		}
	}
	
	public static class DirectoryCell extends Cell {
		
		/**
		 * Holds the same name as Cell, returned by the override below.
		 */
		private String name;
		
		public DirectoryCell(String name) {
			super(name);
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
	}
}
