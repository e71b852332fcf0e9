/*
 * Builds the File menu in a fixed order, split into groups by separators: new project, then saving
 * and loading map properties, then Save As and print, then Quit. Each label is looked up through
 * i18n with a default. The Save As entry is chosen at construction by whether the program runs
 * under Java Web Start.
 */
package fr.lorvetor.openmap.gui;

import com.bbn.openmap.gui.AbstractOpenMapMenu;
import com.bbn.openmap.gui.menu.MapBeanPrinterMenuItem;
import com.bbn.openmap.gui.menu.QuitMenuItem;

import fr.lorvetor.openmap.Environment;
import fr.lorvetor.openmap.gui.menu.LoadPropertiesMenuItem;
import fr.lorvetor.openmap.gui.menu.SaveAsMenu;
import fr.lorvetor.openmap.gui.menu.SaveAsMenuJWS;
import fr.lorvetor.openmap.gui.menu.SavePropertiesMenuItem;

import java.awt.event.KeyEvent;

import javax.swing.JSeparator;

public class FileMenu extends
		AbstractOpenMapMenu {

	/**
	 * These resource keys also serve as the default text when i18n has no entry, so an
	 * untranslated menu reads "File".
	 */
	public static String defaultTextProperties = "File";
	public static String saveMapProperties = "SaveMapProperties";
	public static String loadMapProperties = "LoadMapProperties";

	private int defaultMnemonic = KeyEvent.VK_F;

	public FileMenu() {
		try {

			setText(i18n.get(this, defaultTextProperties, defaultTextProperties));
			setMnemonic(defaultMnemonic);

			// add NewProjectMenuItem
			add(new NewProjectMenuItem());
			
			String saveMapString = i18n.get(this, saveMapProperties,
					saveMapProperties);
			String loadMapString = i18n.get(this, loadMapProperties,
					loadMapProperties);

			add(new JSeparator());

			// add Save properties
			add(new SavePropertiesMenuItem(saveMapString));

			// add Load properties
			add(new LoadPropertiesMenuItem(loadMapString));

			add(new JSeparator());

			// add Save As, depending on whether running under Java Web Start
			if (Environment.isJWS()) {
				add(new SaveAsMenuJWS());
			} else {
				add(new SaveAsMenu());
			}

			// add print
			MapBeanPrinterMenuItem mbpmi = new MapBeanPrinterMenuItem();
			add(mbpmi);
			mbpmi.setText(i18n.get(FileMenu.class, "print", "print"));

			add(new JSeparator());

			// add Quit
			QuitMenuItem qmi = new QuitMenuItem();
			qmi.setText(i18n.get(FileMenu.class, "quit", "Quit"));
			add(qmi);
		} catch (Exception e) {
			// Any exception stops construction at that point. Items already added stay in the
			// menu, and the stack trace follows a dashed marker line on standard error.
			System.err.println("----------------------------------------------");
			e.printStackTrace();
		}
	}

}
