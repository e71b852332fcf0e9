// Stand-in for OpenMap's com.bbn.openmap.MapHandlerChild: holds only what ThemaMap calls.
package com.bbn.openmap;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextChild;
import java.beans.beancontext.BeanContextChildSupport;

/** A non-visual component of the MapHandler, that knows it. */
public abstract class MapHandlerChild implements BeanContextChild, LightMapHandlerChild {

    protected BeanContextChildSupport beanContextChildSupport = new BeanContextChildSupport(this);

    public void findAndInit(Object obj) {
    }

    public void findAndUndo(Object obj) {
    }

    public BeanContext getBeanContext() {
        return beanContextChildSupport.getBeanContext();
    }

    /**
     * This stub only stores the context; OpenMap's MapHandlerChild also listens to the context's
     * membership and calls findAndInit for each member already in it.
     */
    public void setBeanContext(BeanContext bc) throws PropertyVetoException {
        beanContextChildSupport.setBeanContext(bc);
    }

    public void addPropertyChangeListener(String name, PropertyChangeListener pcl) {
        beanContextChildSupport.addPropertyChangeListener(name, pcl);
    }

    public void removePropertyChangeListener(String name, PropertyChangeListener pcl) {
        beanContextChildSupport.removePropertyChangeListener(name, pcl);
    }

    public void addVetoableChangeListener(String name, VetoableChangeListener vcl) {
        beanContextChildSupport.addVetoableChangeListener(name, vcl);
    }

    public void removeVetoableChangeListener(String name, VetoableChangeListener vcl) {
        beanContextChildSupport.removeVetoableChangeListener(name, vcl);
    }
}
