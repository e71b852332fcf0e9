// Stand-in for OpenMap's com.bbn.openmap.gui.AbstractOpenMapMenu: holds only what ThemaMap calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;
import com.bbn.openmap.LightMapHandlerChild;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextChild;
import java.beans.beancontext.BeanContextChildSupport;

import javax.swing.JMenu;

/** A menu of the menu bar that hands the MapHandler and its components on to its items. */
public abstract class AbstractOpenMapMenu extends JMenu implements BeanContextChild, LightMapHandlerChild {

    protected I18n i18n = Environment.getI18n();
    protected BeanContextChildSupport beanContextChildSupport = new BeanContextChildSupport(this);

    public AbstractOpenMapMenu() {
        super();
    }

    public AbstractOpenMapMenu(String text) {
        super(text);
    }

    public void findAndInit(Object obj) {
        for (Component item : getMenuComponents()) {
            if (item instanceof LightMapHandlerChild) {
                ((LightMapHandlerChild) item).findAndInit(obj);
            }
        }
    }

    public void findAndUndo(Object obj) {
        for (Component item : getMenuComponents()) {
            if (item instanceof LightMapHandlerChild) {
                ((LightMapHandlerChild) item).findAndUndo(obj);
            }
        }
    }

    public BeanContext getBeanContext() {
        return beanContextChildSupport.getBeanContext();
    }

    /**
     * This stub only stores the context and hands it to the menu's items; OpenMap's menu also
     * registers itself as a membership listener of a non-null context and calls findAndInit on the
     * context's members, which does not happen here.
     */
    public void setBeanContext(BeanContext bc) throws PropertyVetoException {
        beanContextChildSupport.setBeanContext(bc);
        for (Component item : getMenuComponents()) {
            if (item instanceof BeanContextChild) {
                ((BeanContextChild) item).setBeanContext(bc);
            }
        }
    }

    public void addVetoableChangeListener(String name, VetoableChangeListener vcl) {
        beanContextChildSupport.addVetoableChangeListener(name, vcl);
    }

    public void removeVetoableChangeListener(String name, VetoableChangeListener vcl) {
        beanContextChildSupport.removeVetoableChangeListener(name, vcl);
    }

    public void addPropertyChangeListener(String name, PropertyChangeListener pcl) {
        super.addPropertyChangeListener(name, pcl);
    }
}
