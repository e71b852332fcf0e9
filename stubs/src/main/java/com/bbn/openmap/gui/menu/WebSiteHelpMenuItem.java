// Stand-in for OpenMap's com.bbn.openmap.gui.menu.WebSiteHelpMenuItem: holds only what ThemaMap calls.
package com.bbn.openmap.gui.menu;

import com.bbn.openmap.InformationDelegator;
import com.bbn.openmap.LightMapHandlerChild;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/** Opens a web site through the InformationDelegator; subclasses name the site. */
public abstract class WebSiteHelpMenuItem extends JMenuItem implements ActionListener, LightMapHandlerChild {

    protected InformationDelegator informationDelegator;

    public WebSiteHelpMenuItem() {
        addActionListener(this);
    }

    public void findAndInit(Object obj) {
        if (obj instanceof InformationDelegator) {
            informationDelegator = (InformationDelegator) obj;
        }
    }

    public void findAndUndo(Object obj) {
        if (obj == informationDelegator) {
            informationDelegator = null;
        }
    }
}
