// Stand-in for OpenMap's com.bbn.openmap.Layer: holds only what ThemaMap calls.
package com.bbn.openmap;

import com.bbn.openmap.event.InfoDisplayEvent;
import com.bbn.openmap.event.InfoDisplayListener;
import com.bbn.openmap.event.LayerStatusEvent;
import com.bbn.openmap.event.LayerStatusListener;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.ProjectionListener;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextChild;
import java.beans.beancontext.BeanContextChildSupport;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * A map layer: a transparent component of the MapBean that paints its data in
 * the current projection, with an optional palette (its GUI).
 */
public abstract class Layer extends JComponent implements ProjectionListener, PropertyConsumer, BeanContextChild,
        LightMapHandlerChild, ActionListener {

    public static final String PrettyNameProperty = "prettyName";
    public static final String AddToBeanContextProperty = "addToBeanContext";
    public static final String AutoPaletteProperty = "autoPalette";

    protected I18n i18n = Environment.getI18n();
    protected String propertyPrefix;
    protected boolean autoPalette = false;
    protected boolean addToBeanContext = false;
    protected Projection projection;
    protected BeanContextChildSupport beanContextChildSupport = new BeanContextChildSupport(this);
    protected final Vector<LayerStatusListener> statusListeners = new Vector<LayerStatusListener>();
    protected final Vector<InfoDisplayListener> infoListeners = new Vector<InfoDisplayListener>();
    protected JFrame palette;

    public Layer() {
        setOpaque(false);
    }

    // ---- projection ----

    public void projectionChanged(ProjectionEvent e) {
        if (setProjection(e) != null) {
            repaint();
        }
    }

    /** @return the new projection if it differs from the current one, else null */
    public Projection setProjection(ProjectionEvent e) {
        Projection p = e.getProjection();
        if (p == null || p.equals(projection)) {
            return null;
        }
        setProjection(p.makeClone());
        return projection;
    }

    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    public Projection getProjection() {
        return projection;
    }

    /** Paints the layer for a projection other than the map's (image export). */
    public void renderDataForProjection(Projection proj, Graphics g) {
        Projection current = projection;
        setProjection(proj);
        paint(g);
        setProjection(current);
    }

    public MapMouseListener getMapMouseListener() {
        return null;
    }

    // ---- palette ----

    public Component getGUI() {
        return null;
    }

    public void showPalette() {
        Component gui = getGUI();
        if (gui == null) {
            return;
        }
        if (palette == null) {
            palette = new JFrame(getName());
            palette.getContentPane().add(gui);
            palette.pack();
        }
        palette.setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
    }

    public void dispose() {
        if (palette != null) {
            palette.dispose();
            palette = null;
        }
    }

    // ---- status ----

    public void addLayerStatusListener(LayerStatusListener l) {
        statusListeners.add(l);
    }

    public void removeLayerStatusListener(LayerStatusListener l) {
        statusListeners.remove(l);
    }

    public void fireStatusUpdate(int status) {
        fireStatusUpdate(new LayerStatusEvent(this, status));
    }

    public void fireStatusUpdate(LayerStatusEvent evt) {
        for (LayerStatusListener l : new Vector<LayerStatusListener>(statusListeners)) {
            l.updateLayerStatus(evt);
        }
    }

    public void addInfoDisplayListener(InfoDisplayListener l) {
        infoListeners.add(l);
    }

    public void removeInfoDisplayListener(InfoDisplayListener l) {
        infoListeners.remove(l);
    }

    public void fireRequestMessage(String message) {
        for (InfoDisplayListener l : new Vector<InfoDisplayListener>(infoListeners)) {
            l.requestMessage(new InfoDisplayEvent(this, message));
        }
    }

    public void fireRequestInfoLine(String info) {
        for (InfoDisplayListener l : new Vector<InfoDisplayListener>(infoListeners)) {
            l.requestInfoLine(new InfoDisplayEvent(this, info));
        }
    }

    // ---- map handler ----

    public void findAndInit(Object obj) {
    }

    public void findAndUndo(Object obj) {
    }

    public boolean getAddToBeanContext() {
        return addToBeanContext;
    }

    public void setAddToBeanContext(boolean set) {
        addToBeanContext = set;
    }

    public BeanContext getBeanContext() {
        return beanContextChildSupport.getBeanContext();
    }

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

    // ---- properties ----

    public void setProperties(Properties props) {
        setProperties(propertyPrefix, props);
    }

    public void setProperties(String prefix, Properties props) {
        setPropertyPrefix(prefix);
        String realPrefix = PropUtils.getScopedPropertyPrefix(prefix);
        String prettyName = props.getProperty(realPrefix + PrettyNameProperty);
        if (prettyName != null) {
            setName(prettyName);
        }
        autoPalette = PropUtils.booleanFromProperties(props, realPrefix + AutoPaletteProperty, autoPalette);
        addToBeanContext = PropUtils.booleanFromProperties(props, realPrefix + AddToBeanContextProperty,
                addToBeanContext);
    }

    public Properties getProperties(Properties props) {
        if (props == null) {
            props = new Properties();
        }
        String prefix = PropUtils.getScopedPropertyPrefix(this);
        props.put(prefix + "class", getClass().getName());
        if (getName() != null) {
            props.put(prefix + PrettyNameProperty, getName());
        }
        props.put(prefix + AutoPaletteProperty, String.valueOf(autoPalette));
        props.put(prefix + AddToBeanContextProperty, String.valueOf(addToBeanContext));
        return props;
    }

    public Properties getPropertyInfo(Properties list) {
        if (list == null) {
            list = new Properties();
        }
        list.put(PrettyNameProperty, "Presentable name for Layer");
        list.put(AutoPaletteProperty, "Flag to automatically display palette when properties are set");
        list.put(AddToBeanContextProperty, "Flag to give the layer access to all of the other application components");
        return list;
    }

    public void setPropertyPrefix(String prefix) {
        propertyPrefix = prefix;
    }

    public String getPropertyPrefix() {
        return propertyPrefix;
    }
}
