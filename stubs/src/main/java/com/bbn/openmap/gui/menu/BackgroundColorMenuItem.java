// Stand-in for OpenMap's com.bbn.openmap.gui.menu.BackgroundColorMenuItem: holds only what ThemaMap calls.
package com.bbn.openmap.gui.menu;

import com.bbn.openmap.Environment;
import com.bbn.openmap.MapBean;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

/** Lets the user choose the map's background color. */
public class BackgroundColorMenuItem extends MapHandlerMenuItem implements ActionListener {

    protected MapBean map;

    public BackgroundColorMenuItem() {
        super(Environment.getI18n().get(BackgroundColorMenuItem.class, "item", "Set Map Background Color"));
        addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        if (map == null) {
            return;
        }
        Color color = JColorChooser.showDialog(map, getText(), map.getBackground());
        if (color != null) {
            map.setBackground(color);
            map.repaint();
        }
    }

    public void findAndInit(Object obj) {
        if (obj instanceof MapBean) {
            map = (MapBean) obj;
        }
    }

    public void findAndUndo(Object obj) {
        if (obj == map) {
            map = null;
        }
    }
}
