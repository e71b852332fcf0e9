package fr.lorvetor.openmap.gui;

import com.bbn.openmap.gui.menu.BackgroundColorMenuItem;

import fr.lorvetor.openmap.Environment;

/**
 * Menu item to set the map background color, with a localized title.
 */
public class BackgroundColorMenu extends BackgroundColorMenuItem {
    public BackgroundColorMenu() {
    	// Localized under this class with key "item"; the English text is the fallback.
    	String title =  Environment.getI18n().get(this, "item", "Set Map Background Color");
    	setText(title);
    }
}
