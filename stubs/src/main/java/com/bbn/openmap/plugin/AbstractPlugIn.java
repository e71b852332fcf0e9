// Stand-in for OpenMap's com.bbn.openmap.plugin.AbstractPlugIn: holds only what ThemaMap calls.
package com.bbn.openmap.plugin;

import com.bbn.openmap.Layer;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;

import java.util.Properties;

/** A plugin with a name (property prettyName) and its layer. */
public abstract class AbstractPlugIn implements PlugIn {

    protected PlugInLayer layer;
    protected String name = getClass().getSimpleName();

    public abstract OMGraphicList getRectangle(Projection p);

    public String getName() {
        return name;
    }

    public void setLayer(PlugInLayer layer) {
        this.layer = layer;
    }

    public void setProperties(String prefix, Properties props) {
        name = props.getProperty(PropUtils.getScopedPropertyPrefix(prefix) + Layer.PrettyNameProperty, name);
    }
}
