/*
 * Context menu for a ThematicDataDisplayLayer in the layers tree. It adds four things to the
 * inherited layer menu: an "add" submenu handed to ThematicVisuManagement, a layer export item, a
 * smooth-render checkbox and a zoom item. actionPerformed lets the base menu handle each event
 * first, then dispatches on the source among the three items added here.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import com.bbn.openmap.layer.policy.BufferedImageRenderPolicy;

import fr.lorvetor.openmap.gui.LayerPopupMenu;
import fr.lorvetor.openmap.gui.LayersTree;
import fr.lorvetor.openmap.gui.ThemaMapFileChooserManager;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.utils.LayerExporter;
import fr.lorvetor.openmap.util.UnicodePrintStream;

import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class ThematicDataDisplayLayerPopupMenu extends LayerPopupMenu {
	JMenu add;
	JMenuItem exportLayer, smoothLayer, zoomOn;
	ThematicDataDisplayLayer tddl;
	
	public ThematicDataDisplayLayerPopupMenu(LayersTree tree, ThematicDataDisplayLayer tddl) {
		super(tree, tddl.isVisible());
		this.tddl = tddl;
		add = new JMenu(i18n.get(LayerPopupMenu.class, "addThematic", "add"));
		
		add(new JSeparator());
		add(add);
		
		// ThematicVisuManagement receives the submenu and the layer, and is stored in the
		// inherited visuManager field.
		visuManager = new ThematicVisuManagement(add, tddl);
		add(new JSeparator());
		
		exportLayer = new JMenuItem(i18n.get(LayerPopupMenu.class, "exportLayer", "Export Layer"));
		add(exportLayer);
		exportLayer.addActionListener(this);
		
		smoothLayer = new JCheckBoxMenuItem(i18n.get(LayerPopupMenu.class, "smoothRender", "Smooth the render"));
		add(smoothLayer);
		// The checkbox starts checked exactly when the layer's render policy is not a
		// BufferedImageRenderPolicy.
		smoothLayer.setSelected(!(tddl.getRenderPolicy() instanceof BufferedImageRenderPolicy));
		smoothLayer.addActionListener(this);
		
		zoomOn = new JMenuItem(i18n.get(this, "zoomOn", "Zoom On Layer"));
		add(zoomOn);
		zoomOn.addActionListener(this);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		Object source = e.getSource();
		if (source == exportLayer) {
			// A null or empty path from the save dialog aborts the export.
			String saveString = ThemaMapFileChooserManager.propertiesSaveDialog("");
			if (saveString == null || saveString.length() == 0)
				return;
			
			try {
				// The export writes through a UnicodePrintStream on the chosen file; if the file
				// cannot be opened, only the stack trace is printed.
				LayerExporter.exportLayer(tddl, new UnicodePrintStream(new FileOutputStream(saveString)));	
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			}
			
		} else if (source == smoothLayer) {	
			// The checkbox has already toggled when this event arrives, so its new state is passed
			// straight to the layer.
			tddl.setSmooth(smoothLayer.isSelected());
		} else if (source == zoomOn) {
			tddl.zoomOn();
		}
	}
}
