// Stand-in for OpenMap's com.bbn.openmap.PropertyConsumer: holds only what ThemaMap calls.
package com.bbn.openmap;

import java.util.Properties;

/** An object configured from, and saved to, scoped properties. */
public interface PropertyConsumer {

    String initPropertiesProperty = "initProperties";

    void setProperties(Properties props);

    void setProperties(String prefix, Properties props);

    Properties getProperties(Properties props);

    Properties getPropertyInfo(Properties list);

    void setPropertyPrefix(String prefix);

    String getPropertyPrefix();
}
