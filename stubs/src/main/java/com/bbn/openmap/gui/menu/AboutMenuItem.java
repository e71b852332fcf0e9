// Stand-in for OpenMap's com.bbn.openmap.gui.menu.AboutMenuItem: holds only what ThemaMap calls.
package com.bbn.openmap.gui.menu;

import com.bbn.openmap.Environment;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Shows the About box (made by subclasses): a dialog holding the copyright text. */
public abstract class AboutMenuItem extends JMenuItem implements ActionListener {

    public AboutMenuItem() {
        addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        JDialog box = createAboutBox();
        box.getContentPane().add(createCopyrightViewer());
        box.pack();
        box.setLocationRelativeTo(getTopLevelAncestor());
        box.setVisible(true);
    }

    /** @return a scroll pane whose view is the JTextArea of the copyright text */
    protected JComponent createCopyrightViewer() {
        JTextArea text = new JTextArea(Environment.getI18n().get(AboutMenuItem.class, "copyright",
                "Built on the OpenMap(tm) toolkit API."));
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        JScrollPane scroller = new JScrollPane(text);
        scroller.setPreferredSize(new Dimension(400, 200));
        return scroller;
    }

    /** @return the dialog of the About box */
    protected abstract JDialog createAboutBox();
}
