// Stand-in for OpenMap's com.bbn.openmap.gui.menu.MapHandlerMenuItem: holds only what ThemaMap calls.
package com.bbn.openmap.gui.menu;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;
import com.bbn.openmap.LightMapHandlerChild;
import com.bbn.openmap.MapHandler;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextChild;

import javax.swing.JMenuItem;

/** A menu item that knows the MapHandler of its menu. */
public abstract class MapHandlerMenuItem extends JMenuItem implements BeanContextChild, LightMapHandlerChild {

    protected I18n i18n = Environment.getI18n();
    protected MapHandler mapHandler;

    public MapHandlerMenuItem(String text) {
        super(text);
    }

    public void findAndInit(Object obj) {
    }

    public void findAndUndo(Object obj) {
    }

    public BeanContext getBeanContext() {
        return mapHandler;
    }

    public void setBeanContext(BeanContext bc) throws PropertyVetoException {
        mapHandler = bc instanceof MapHandler ? (MapHandler) bc : null;
    }

    /**
     * Vetoable-change listeners are ignored in this stub and setBeanContext never asks any, unlike
     * OpenMap's, which keeps them in its BeanContextChildSupport.
     */
    public void addVetoableChangeListener(String name, VetoableChangeListener vcl) {
    }

    public void removeVetoableChangeListener(String name, VetoableChangeListener vcl) {
    }

    public void addPropertyChangeListener(String name, PropertyChangeListener pcl) {
        super.addPropertyChangeListener(name, pcl);
    }
}
