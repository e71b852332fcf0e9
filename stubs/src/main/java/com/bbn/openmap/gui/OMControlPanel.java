// Stand-in for OpenMap's com.bbn.openmap.gui.OMControlPanel: holds only what ThemaMap calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.util.PropUtils;

import java.awt.BorderLayout;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.BoxLayout;

/**
 * The map controls in one panel at the side of the map: an overview map, the
 * navigation rose, the projection stack and the scale. It hands the
 * MapHandler's components and its properties on to them.
 */
public class OMControlPanel extends OMComponentPanel implements MapPanelChild {

    protected String preferredLocation = BorderLayout.WEST;
    /** The controls, by the marker that scopes their properties. */
    protected final Map<String, OMComponentPanel> children = new LinkedHashMap<String, OMComponentPanel>();

    public OMControlPanel() {
        super();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        addChild(new OverviewMapHandler(), "overview");
        addChild(new NavigatePanel(), "navigate");
        addChild(new ProjectionStackTool(), "projectionStack");
        addChild(new ScaleTextPanel(), "scale");
    }

    private void addChild(OMComponentPanel child, String marker) {
        child.setPropertyPrefix(marker);
        children.put(marker, child);
        add(child);
    }

    public void findAndInit(Object obj) {
        for (OMComponentPanel child : children.values()) {
            child.findAndInit(obj);
        }
    }

    public void findAndUndo(Object obj) {
        for (OMComponentPanel child : children.values()) {
            child.findAndUndo(obj);
        }
    }

    /** Sets its own properties, then each control's under "prefix.marker". */
    public void setProperties(String prefix, Properties props) {
        super.setProperties(prefix, props);
        String scope = PropUtils.getScopedPropertyPrefix(prefix);
        String pl = props.getProperty(scope + PreferredLocationProperty);
        if (pl != null) {
            setPreferredLocation(pl);
        }
        for (Map.Entry<String, OMComponentPanel> child : children.entrySet()) {
            child.getValue().setProperties(scope + child.getKey(), props);
        }
    }

    public Properties getProperties(Properties props) {
        props = super.getProperties(props);
        props.put(PropUtils.getScopedPropertyPrefix(this) + PreferredLocationProperty, preferredLocation);
        for (OMComponentPanel child : children.values()) {
            child.getProperties(props);
        }
        return props;
    }

    public Properties getPropertyInfo(Properties list) {
        list = super.getPropertyInfo(list);
        list.put(PreferredLocationProperty, "The preferred BorderLayout direction to place this component.");
        return list;
    }

    public String getPreferredLocation() {
        return preferredLocation;
    }

    public void setPreferredLocation(String location) {
        preferredLocation = location;
    }
}
