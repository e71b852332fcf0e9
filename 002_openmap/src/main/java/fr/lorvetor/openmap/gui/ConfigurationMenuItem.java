/*
 * Menu item labelled with the localized Configuration Panel text; a mnemonic of 0 sets no key.
 */
package fr.lorvetor.openmap.gui;

import com.bbn.openmap.Environment;

public class ConfigurationMenuItem extends DisplayMenuItem {
	public ConfigurationMenuItem() {
		super("");
	    setText(Environment.getI18n().get(this, "ConfigPanel", "Configuration Panel"));
	    setMnemonic(0);
	}
}
