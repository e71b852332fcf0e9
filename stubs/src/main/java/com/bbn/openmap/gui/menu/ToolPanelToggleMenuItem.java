// Stand-in for OpenMap's com.bbn.openmap.gui.menu.ToolPanelToggleMenuItem: holds only what ThemaMap calls.
package com.bbn.openmap.gui.menu;

import com.bbn.openmap.Environment;
import com.bbn.openmap.LightMapHandlerChild;
import com.bbn.openmap.gui.ToolPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

/** Shows or hides the ToolPanel; checked while it is shown, disabled without one. */
public class ToolPanelToggleMenuItem extends JCheckBoxMenuItem implements ActionListener, LightMapHandlerChild {

    protected ToolPanel toolPanel;

    public ToolPanelToggleMenuItem() {
        super(Environment.getI18n().get(ToolPanelToggleMenuItem.class, "toolPanel", "Tool Panel"));
        setEnabled(false);
        addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        if (toolPanel != null) {
            toolPanel.setVisible(isSelected());
            if (toolPanel.getParent() != null) {
                toolPanel.getParent().validate();
            }
        }
    }

    public void findAndInit(Object obj) {
        if (obj instanceof ToolPanel) {
            toolPanel = (ToolPanel) obj;
            setSelected(toolPanel.isVisible());
            setEnabled(true);
        }
    }

    public void findAndUndo(Object obj) {
        if (obj == toolPanel) {
            toolPanel = null;
            setEnabled(false);
        }
    }
}
