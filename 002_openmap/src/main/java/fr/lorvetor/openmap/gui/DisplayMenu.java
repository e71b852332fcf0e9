/*
 * Builds the localized Control menu: mouse modes and background color come first. After a
 * separator come the layers, navigation and configuration items, then a tool panel toggle. Those
 * three items are kept in fields so other components can fetch them, as ConfigurationBox does with
 * the configuration item.
 */
package fr.lorvetor.openmap.gui;

import com.bbn.openmap.gui.AbstractOpenMapMenu;
import com.bbn.openmap.gui.menu.MouseModeMenu;
import com.bbn.openmap.gui.menu.ToolPanelToggleMenuItem;

import javax.swing.JSeparator;

public class DisplayMenu extends AbstractOpenMapMenu {
	
	protected LayersMenuItem layersMenuItem;
	protected NavigationMenuItem navigationMenuItem;
	protected ConfigurationMenuItem configurationMenuItem;
	
	public DisplayMenu() {
		setText(i18n.get(this, "control", "Control"));
		
		try {
			add(new MouseModeMenu());
			add(new BackgroundColorMenu());
			layersMenuItem = new LayersMenuItem();
			navigationMenuItem = new NavigationMenuItem();
			configurationMenuItem = new ConfigurationMenuItem();
			add(new JSeparator());
			add(layersMenuItem);
			add(navigationMenuItem);
			add(configurationMenuItem);
			add(new ToolPanelToggleMenuItem());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * @return the configurationMenuItem
	 */
	public ConfigurationMenuItem getConfigurationMenuItem() {
		return configurationMenuItem;
	}


	/**
	 * @param configurationMenuItem the configurationMenuItem to set
	 */
	public void setConfigurationMenuItem(
			ConfigurationMenuItem configurationMenuItem) {
		// Only the stored reference changes; the item already added to the menu stays where it is.
		this.configurationMenuItem = configurationMenuItem;
	}


	/**
	 * @return the layersMenuItem
	 */
	public LayersMenuItem getLayersMenuItem() {
		return layersMenuItem;
	}


	/**
	 * @param layersMenuItem the layersMenuItem to set
	 */
	public void setLayersMenuItem(LayersMenuItem layersMenuItem) {
		this.layersMenuItem = layersMenuItem;
	}


	/**
	 * @return the navigationMenuItem
	 */
	public NavigationMenuItem getNavigationMenuItem() {
		return navigationMenuItem;
	}


	/**
	 * @param navigationMenuItem the navigationMenuItem to set
	 */
	public void setNavigationMenuItem(NavigationMenuItem navigationMenuItem) {
		this.navigationMenuItem = navigationMenuItem;
	}
	
	
	
	
}
