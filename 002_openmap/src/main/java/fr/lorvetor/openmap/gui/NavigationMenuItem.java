/*
 * Menu item keyed "NavigationPanel" whose label is looked up through OpenMap's i18n, with
 * "Navigation Panel" as the default text.
 */
package fr.lorvetor.openmap.gui;

import com.bbn.openmap.Environment;

public class NavigationMenuItem extends DisplayMenuItem {

    public NavigationMenuItem() {
        super("NavigationPanel");
        setText(Environment.getI18n().get(NavigationMenuItem.this, "NavigationPanel",
                "Navigation Panel"));
        setMnemonic(0);
    }
}
