// Stand-in for OpenMap's com.bbn.openmap.gui.OMComponentPanel: holds only what ThemaMap calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;
import com.bbn.openmap.LightMapHandlerChild;
import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.util.PropUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextChild;
import java.beans.beancontext.BeanContextChildSupport;
import java.util.Properties;

import javax.swing.JPanel;

/** A panel that is a MapHandler component configured by scoped properties. */
public abstract class OMComponentPanel extends JPanel implements PropertyConsumer, BeanContextChild,
        LightMapHandlerChild {

    protected I18n i18n = Environment.getI18n();
    protected String propertyPrefix;
    protected WindowSupport windowSupport;
    protected BeanContextChildSupport beanContextChildSupport = new BeanContextChildSupport(this);

    public WindowSupport getWindowSupport() {
        return windowSupport;
    }

    public void setWindowSupport(WindowSupport ws) {
        windowSupport = ws;
    }

    public void findAndInit(Object obj) {
    }

    public void findAndUndo(Object obj) {
    }

    public BeanContext getBeanContext() {
        return beanContextChildSupport.getBeanContext();
    }

    /**
     * This stub only stores the context; OpenMap's panel also registers itself as a membership
     * listener of a non-null context and calls findAndInit on the context's members, so here
     * findAndInit runs only when something else calls it.
     */
    public void setBeanContext(BeanContext bc) throws PropertyVetoException {
        beanContextChildSupport.setBeanContext(bc);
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

    public void setProperties(Properties props) {
        setProperties(getPropertyPrefix(), props);
    }

    public void setProperties(String prefix, Properties props) {
        setPropertyPrefix(prefix);
    }

    public Properties getProperties(Properties props) {
        if (props == null) {
            props = new Properties();
        }
        props.put(PropUtils.getScopedPropertyPrefix(this) + "class", getClass().getName());
        return props;
    }

    public Properties getPropertyInfo(Properties list) {
        return list == null ? new Properties() : list;
    }

    public void setPropertyPrefix(String prefix) {
        propertyPrefix = prefix;
    }

    public String getPropertyPrefix() {
        return propertyPrefix;
    }
}
