/*
 * Builds a localized File menu. In order, it holds an atlas-path loader, a save-properties item, a
 * save-as menu, a map printer and a quit item, with separators between the groups.
 */
package fr.lorvetor.openmap.gui;

import com.bbn.openmap.gui.AbstractOpenMapMenu;
import com.bbn.openmap.gui.menu.MapBeanPrinterMenuItem;
import com.bbn.openmap.gui.menu.QuitMenuItem;

import fr.lorvetor.openmap.Environment;
import fr.lorvetor.openmap.gui.menu.LoadAtlasPathMenuItem;
import fr.lorvetor.openmap.gui.menu.SaveAsMenu;
import fr.lorvetor.openmap.gui.menu.SaveAsMenuJWS;
import fr.lorvetor.openmap.gui.menu.SavePropertiesMenuItem;

import javax.swing.JSeparator;

public class AtlasFileMenu extends AbstractOpenMapMenu {
	 public static String loadAtlasPathProperties = "LoadAtlasPath";
		private int defaultMnemonic = 70;
		
		public AtlasFileMenu() {
			try {
				// Menu, save and print labels are looked up under FileMenu's keys, falling back to
				// the key itself or to the given default.
				setText(i18n.get(FileMenu.class, FileMenu.defaultTextProperties, FileMenu.defaultTextProperties));
				setMnemonic(defaultMnemonic);
				String loadAtlasPathString = i18n.get(this, loadAtlasPathProperties, loadAtlasPathProperties);
				add(new LoadAtlasPathMenuItem(loadAtlasPathString));
				add(new JSeparator());
				
				String saveMapString = i18n.get(FileMenu.class, FileMenu.saveMapProperties, FileMenu.saveMapProperties);
				add(new SavePropertiesMenuItem(saveMapString));
				
				add(new JSeparator());
				// Which save-as variant is added depends on Environment.isJWS().
				if (Environment.isJWS()) {
					add(new SaveAsMenuJWS());
				} else {
					add(new SaveAsMenu());
				}
				MapBeanPrinterMenuItem mbpmi = new MapBeanPrinterMenuItem();
				add(mbpmi);
				mbpmi.setText(i18n.get(FileMenu.class, "print", "print"));
				add(new JSeparator());
				QuitMenuItem qmi = new QuitMenuItem();
				qmi.setText(i18n.get(FileMenu.class, "quit", "Quit"));
				add(qmi);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
}
