// Stand-in for OpenMap's com.bbn.openmap.OMComponent: holds only what ThemaMap calls.
package com.bbn.openmap;

import com.bbn.openmap.util.PropUtils;

import java.util.Properties;

/** A MapHandler component configured by scoped properties. */
public abstract class OMComponent extends MapHandlerChild implements PropertyConsumer {

    protected String propertyPrefix;
    protected I18n i18n = Environment.getI18n();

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
