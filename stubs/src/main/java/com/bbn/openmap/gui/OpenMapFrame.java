// Stand-in for OpenMap's com.bbn.openmap.gui.OpenMapFrame: holds only what ThemaMap calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.LightMapHandlerChild;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

/**
 * The main window, titled from "openmap.Title": it shows the MapPanel that
 * the MapHandler introduces to it, with the panel's menu bar.
 */
public class OpenMapFrame extends JFrame implements LightMapHandlerChild {

    /**
     * Argument ignored here; OpenMap's frame uses it for internal frames.
     */
    public OpenMapFrame(boolean useAsInternalFrameRootPaneIfNecessary) {
        super(Environment.get(Environment.Title, "ThemaMap"));
    }

    public void findAndInit(Object obj) {
        if (obj instanceof MapPanel && obj instanceof Container) {
            getContentPane().add((Container) obj);
            JMenuBar menuBar = ((MapPanel) obj).getMapMenuBar();
            if (menuBar != null) {
                setJMenuBar(menuBar);
            }
            pack();
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            setLocation(Math.max(0, (screen.width - getWidth()) / 2), Math.max(0, (screen.height - getHeight()) / 2));
        }
    }

    public void findAndUndo(Object obj) {
        if (obj instanceof MapPanel && obj instanceof Container) {
            getContentPane().remove((Container) obj);
        }
    }
}
