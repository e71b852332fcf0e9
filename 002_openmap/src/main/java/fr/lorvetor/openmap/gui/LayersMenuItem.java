package fr.lorvetor.openmap.gui;

import com.bbn.openmap.Environment;

/**
 * Menu item showing or hiding the box of the layers tree.
 */
public class LayersMenuItem extends DisplayMenuItem {

	public LayersMenuItem() {
		super("LayersPanel");
		setText(Environment.getI18n().get(LayersMenuItem.this, "LayersPanel", "Layers Panel"));
		setMnemonic(0);
	}
}
