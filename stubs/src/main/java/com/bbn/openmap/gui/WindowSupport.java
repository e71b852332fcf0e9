// Stand-in for OpenMap's com.bbn.openmap.gui.WindowSupport: holds only what ThemaMap calls.
package com.bbn.openmap.gui;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JDialog;

/** Shows a component in a window of its own. */
public class WindowSupport {

    protected Component content;
    protected String title;
    protected JDialog window;

    public WindowSupport(Component content, String title) {
        this.content = content;
        this.title = title;
    }

    /** Shows the window at x, y (centered when negative), width x height (packed when negative). */
    public void displayInWindow(Frame owner, int x, int y, int width, int height) {
        if (window == null) {
            // Always a JDialog here; OpenMap's WindowSupport can also use an internal frame.
            window = new JDialog(owner, title);
            window.getContentPane().add(content);
        }
        if (width > 0 && height > 0) {
            window.setSize(width, height);
        } else {
            window.pack();
        }
        if (x >= 0 && y >= 0) {
            window.setLocation(x, y);
        } else {
            window.setLocationRelativeTo(owner);
        }
        window.setVisible(true);
    }

    public void killWindow() {
        if (window != null) {
            window.dispose();
            window = null;
        }
    }
}
