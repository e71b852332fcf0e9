// Stand-in for OpenMap's com.bbn.openmap.plugin.PlugInLayer: holds only what ThemaMap calls.
package com.bbn.openmap.plugin;

import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.ComponentFactory;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import java.util.Properties;

/**
 * A layer showing the graphics of a PlugIn, whose class is named by the
 * property "plugin" and which gets the layer's properties.
 */
public class PlugInLayer extends OMGraphicHandlerLayer {

    public static final String PlugInProperty = "plugin";

    protected PlugIn plugin;

    public void setProperties(String prefix, Properties props) {
        super.setProperties(prefix, props);
        String className = props.getProperty(PropUtils.getScopedPropertyPrefix(prefix) + PlugInProperty);
        Object obj = className == null ? null : ComponentFactory.create(className);
        if (obj instanceof PlugIn) {
            plugin = (PlugIn) obj;
            plugin.setLayer(this);
            plugin.setProperties(prefix, props);
        } else {
            Debug.error("PlugInLayer " + getName() + ": no plugin from \"" + className + "\"");
        }
    }

    /** The plugin's graphics for the current projection. */
    public OMGraphicList prepare() {
        Projection p = getProjection();
        if (plugin == null || p == null) {
            return new OMGraphicList();
        }
        return plugin.getRectangle(p);
    }
}
