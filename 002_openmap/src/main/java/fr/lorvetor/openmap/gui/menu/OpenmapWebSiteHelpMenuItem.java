/*
 * Help menu item that takes its label from the i18n key OpenmapWebsite (with a default) and, when
 * clicked, asks the InformationDelegator to show the OpenMap web site.
 */
package fr.lorvetor.openmap.gui.menu;

import com.bbn.openmap.Environment;

import java.awt.event.ActionEvent;

public class OpenmapWebSiteHelpMenuItem extends com.bbn.openmap.gui.menu.WebSiteHelpMenuItem {

	public OpenmapWebSiteHelpMenuItem() {
		String title = Environment.getI18n().get(
				OpenmapWebSiteHelpMenuItem.class, "OpenmapWebsite",
				"OpenMap WebSite Help");
		init(title, null);
	}

	public void actionPerformed(ActionEvent ae) {
		// If no delegator is set, the click does nothing.
		if (informationDelegator != null) {
			informationDelegator.displayURL("http://www.openmap.org/");
		}

	}

}
