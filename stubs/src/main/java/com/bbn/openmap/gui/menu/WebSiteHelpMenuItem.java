// Stand-in for OpenMap's com.bbn.openmap.gui.menu.WebSiteHelpMenuItem: holds only what ThemaMap calls.
package com.bbn.openmap.gui.menu;

import com.bbn.openmap.Environment;
import com.bbn.openmap.InformationDelegator;
import com.bbn.openmap.LightMapHandlerChild;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/** Opens the toolkit's web site through the InformationDelegator. */
public class WebSiteHelpMenuItem extends JMenuItem implements ActionListener, LightMapHandlerChild {

    protected InformationDelegator informationDelegator;

    public WebSiteHelpMenuItem() {
        super(Environment.getI18n().get(WebSiteHelpMenuItem.class, "webSite", "OpenMap Website Help"));
        addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        if (informationDelegator != null) {
            informationDelegator.displayURL("http://openmap-java.org/");
        }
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
