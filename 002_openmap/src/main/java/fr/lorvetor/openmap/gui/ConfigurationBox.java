/*
 * Movable box wrapping a BorderLayout panel for configuration widgets, with a title built from a
 * localized base name.
 */
package fr.lorvetor.openmap.gui;

import fr.lorvetor.openmap.gui.dnd.MovableBox;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class ConfigurationBox extends MovableBox {
	
	public static String className = "fr.lorvetor.openmap.gui.ConfigurationBox";
	
	private JPanel configPanel;
	private String baseName;
	
	
	public ConfigurationBox() {
		super(1, "Config", "Config", ThemaMapPanel.transferHandler);
		type = 0;
		setName(i18n.get(this, "configuration", "Configuration"));
		// Saved once so updateNames always builds on the base: Configuration and Roads give
		// Configuration > Roads, not a growing chain.
		baseName = getName();
		setNameTab(i18n.get(this, "configuration", "Configuration"));
		configPanel = new JPanel(new BorderLayout());
		add(configPanel);
	}
	
	/**
	 * @return the configPanel
	 */
	public JPanel getConfigPanel() {
		return configPanel;
	}
	
	

	public void findAndInit(Object someObj) {
		// Takes its menu item from a DisplayMenu it is handed; other objects are ignored.
		if (someObj instanceof DisplayMenu) {
			DisplayMenu menu = (DisplayMenu) someObj;
			setMenuItem(menu.getConfigurationMenuItem());
		    return;
		}
	}
	
	public void updateNames(String name) {
		String newName = baseName+" > "+name;
		setName(newName);
		setNameTab(newName);
	}
	
	public void removeConfigurationGUI() {
		// Empties the panel but leaves the title as last set by updateNames.
		configPanel.removeAll();
	}
}
