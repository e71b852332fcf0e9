/*
 * Help menu item that takes its label from the i18n key ThemamapWebsite and, when clicked, asks
 * the InformationDelegator to show the application's web site. If no delegator is set, the click
 * does nothing.
 */
package fr.lorvetor.openmap.gui.menu;

import com.bbn.openmap.Environment;

import java.awt.event.ActionEvent;

public class WebSiteHelpMenuItem extends
		com.bbn.openmap.gui.menu.WebSiteHelpMenuItem {

	public WebSiteHelpMenuItem() {
		String title = Environment.getI18n().get(
				WebSiteHelpMenuItem.class, "ThemamapWebsite",
				"ThemaMap WebSite Help");
		init(title, null);
	}

	public void actionPerformed(ActionEvent ae) {
		if (informationDelegator != null) {
			informationDelegator.displayURL("http://project-site.example/");
		}
	}

}
