// Stand-in for OpenMap's com.bbn.openmap.gui.DefaultHelpMenu: holds only what ThemaMap calls.
package com.bbn.openmap.gui;

import java.awt.event.KeyEvent;

/** The Help menu; its subclasses add their items. */
public class DefaultHelpMenu extends AbstractOpenMapMenu {

    public DefaultHelpMenu(String title) {
        super(title);
        setMnemonic(KeyEvent.VK_H);
    }
}
