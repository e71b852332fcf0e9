/*
 * Help menu built on OpenMap's DefaultHelpMenu that adds three items after whatever the base menu
 * contains: the application web site item, the OpenMap web site item, and an
 * AboutMenuItemBuildVersion.
 */
package fr.lorvetor.openmap.gui.menu;

import com.bbn.openmap.Environment;
import com.bbn.openmap.gui.DefaultHelpMenu;

import fr.lorvetor.openmap.util.AboutMenuItemBuildVersion;

public class ThemamapHelpMenu extends DefaultHelpMenu {

	private static String title = Environment.getI18n().get(
			ThemamapHelpMenu.class, "Title", "Help");

	public ThemamapHelpMenu() {
		this(title);
	}

	public ThemamapHelpMenu(String title) {
		super(title);
		// This resolves to WebSiteHelpMenuItem in this package, not OpenMap's class of the same
		// name.
		add(new WebSiteHelpMenuItem());
		add(new OpenmapWebSiteHelpMenuItem());
		add(new AboutMenuItemBuildVersion());
	}

}
