// Stand-in for OpenMap's com.bbn.openmap.gui.DefaultHelpMenu: holds only what ThemaMap calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.gui.menu.AboutMenuItem;
import com.bbn.openmap.gui.menu.WebSiteHelpMenuItem;

import java.awt.event.KeyEvent;

/** The Help menu: the web site help and the About box. */
public class DefaultHelpMenu extends AbstractOpenMapMenu {

    public DefaultHelpMenu(String title) {
        super(title);
        setMnemonic(KeyEvent.VK_H);
        add(new WebSiteHelpMenuItem());
        add(new AboutMenuItem());
    }
}
