/*
 * When clicked, this menu item switches the shared data-load file chooser to directory-only mode
 * and asks the user for an atlas directory. It then passes the chosen path to the layers panel
 * held by the ThemaMapPanelsManager that findAndInit collected from the MapHandler. That manager
 * must be found before the first click, because actionPerformed uses it without a null check.
 */
package fr.lorvetor.openmap.gui.menu;

import com.bbn.openmap.gui.menu.MapHandlerMenuItem;

import fr.lorvetor.openmap.gui.LayersPanelTree;
import fr.lorvetor.openmap.gui.ThemaMapFileChooserManager;
import fr.lorvetor.openmap.gui.ThemaMapPanelsManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

/**
 * Lets the user choose the atlas directory.
 */
public class LoadAtlasPathMenuItem extends MapHandlerMenuItem implements
		ActionListener {
	/**
	 * Set only by findAndInit. Other MapHandler objects are ignored, and a later
	 * ThemaMapPanelsManager replaces an earlier one.
	 */
	protected ThemaMapPanelsManager tmpm;
	private String titleString;

	public LoadAtlasPathMenuItem(String initString) {
		super(initString);
		titleString = initString;
		addActionListener(this);
	}

	/**
	 * Finds the ThemaMapPanelsManager from the bean context.
	 * 
	 * @param someObj
	 *            an object in the MapHandler
	 */
	public void findAndInit(Object someObj) {
		super.findAndInit(someObj);
		if (someObj instanceof ThemaMapPanelsManager) {
			tmpm = (ThemaMapPanelsManager) someObj;
		}
	}

	public void actionPerformed(ActionEvent ae) {

		// The chooser is a static shared instance and this mode is not reset afterwards, so later
		// users of dataLoadFileChooser also get directory-only selection unless they set their own
		// mode.
		ThemaMapFileChooserManager.dataLoadFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		String path = ThemaMapFileChooserManager.dataLoadDialog("Atlas", null);
		// A null path returns before the panel is touched, so the atlas path stays as it was.
		if (path == null) {
			return;
		}

		LayersPanelTree panel = tmpm.getLayersPanel();
		panel.setAtlasPath(path);

		return;
	}
}
