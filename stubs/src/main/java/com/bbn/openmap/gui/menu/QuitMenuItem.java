// Stand-in for OpenMap's com.bbn.openmap.gui.menu.QuitMenuItem: holds only what ThemaMap calls.
package com.bbn.openmap.gui.menu;

import com.bbn.openmap.Environment;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/** Quits the program. */
public class QuitMenuItem extends JMenuItem implements ActionListener {

    public QuitMenuItem() {
        super(Environment.getI18n().get(QuitMenuItem.class, "quit", "Quit"));
        addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        System.exit(0);
    }
}
