// Stand-in for OpenMap's com.bbn.openmap.gui.menu.MouseModeMenu: holds only what ThemaMap calls.
package com.bbn.openmap.gui.menu;

import com.bbn.openmap.Environment;
import com.bbn.openmap.LightMapHandlerChild;
import com.bbn.openmap.MouseDelegator;
import com.bbn.openmap.event.MapMouseMode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * A menu of the mouse modes of the MouseDelegator (found through the
 * MapHandler): choosing one makes it active; the active one is checked.
 */
public class MouseModeMenu extends JMenu implements LightMapHandlerChild, PropertyChangeListener {

    protected MouseDelegator mouseDelegator;

    public MouseModeMenu() {
        super(Environment.getI18n().get(MouseModeMenu.class, "mouseMode", "Mouse Mode"));
    }

    public void setMouseDelegator(MouseDelegator md) {
        if (mouseDelegator != null) {
            mouseDelegator.removePropertyChangeListener(MouseDelegator.ActiveModeProperty, this);
            mouseDelegator.removePropertyChangeListener(MouseDelegator.MouseModesProperty, this);
        }
        mouseDelegator = md;
        if (md != null) {
            md.addPropertyChangeListener(MouseDelegator.ActiveModeProperty, this);
            md.addPropertyChangeListener(MouseDelegator.MouseModesProperty, this);
        }
        rebuild();
    }

    /** One checked item per mode. */
    protected void rebuild() {
        removeAll();
        if (mouseDelegator == null) {
            return;
        }
        ButtonGroup group = new ButtonGroup();
        String active = mouseDelegator.getActiveMouseModeID();
        for (MapMouseMode mode : mouseDelegator.getMouseModes()) {
            final String id = mode.getID();
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(mode.getPrettyName(), id.equals(active));
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    mouseDelegator.setActiveMouseModeWithID(id);
                }
            });
            group.add(item);
            add(item);
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        rebuild();
    }

    public void findAndInit(Object obj) {
        if (obj instanceof MouseDelegator) {
            setMouseDelegator((MouseDelegator) obj);
        }
    }

    public void findAndUndo(Object obj) {
        if (obj == mouseDelegator) {
            setMouseDelegator(null);
        }
    }
}
