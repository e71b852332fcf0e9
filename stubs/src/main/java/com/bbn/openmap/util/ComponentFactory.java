// Stand-in for OpenMap's com.bbn.openmap.util.ComponentFactory: holds only what ThemaMap calls.
package com.bbn.openmap.util;

import com.bbn.openmap.PropertyConsumer;

import java.util.Properties;

/** Creates an object from its class name and hands it its properties. */
public class ComponentFactory {

    public static Object create(String className) {
        return create(className, null, null);
    }

    public static Object create(String className, String prefix, Properties props) {
        try {
            Object obj = Class.forName(className.trim()).newInstance();
            if (obj instanceof PropertyConsumer && props != null) {
                ((PropertyConsumer) obj).setProperties(prefix, props);
            }
            return obj;
        } catch (Exception e) {
            Debug.error("ComponentFactory: can't create " + className + ": " + e);
            return null;
        } catch (LinkageError e) {
            Debug.error("ComponentFactory: can't create " + className + ": " + e);
            return null;
        }
    }
}
