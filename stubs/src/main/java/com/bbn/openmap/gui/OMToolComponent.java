// Stand-in for OpenMap's com.bbn.openmap.gui.OMToolComponent: holds only what ThemaMap calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.util.PropUtils;

import java.awt.Container;
import java.util.Properties;

/**
 * A MapHandler panel that can also be a Tool: when useAsTool is set, the
 * ToolPanel shows its face (by default the panel itself).
 */
public class OMToolComponent extends OMComponentPanel implements Tool {

    /** The property that makes the component a tool of the ToolPanel. */
    public static final String UseAsToolProperty = "isTool";

    protected boolean useAsTool = false;
    /** The tool's name. */
    protected String key;

    public OMToolComponent() {
        super();
    }

    public Container getFace() {
        return getUseAsTool() ? this : null;
    }

    public void setProperties(String prefix, Properties props) {
        super.setProperties(prefix, props);
        useAsTool = PropUtils.booleanFromProperties(props, PropUtils.getScopedPropertyPrefix(prefix)
                + UseAsToolProperty, useAsTool);
    }

    public Properties getProperties(Properties props) {
        props = super.getProperties(props);
        props.put(PropUtils.getScopedPropertyPrefix(this) + UseAsToolProperty, String.valueOf(useAsTool));
        return props;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean getUseAsTool() {
        return useAsTool;
    }

    public void setUseAsTool(boolean value) {
        useAsTool = value;
    }
}
