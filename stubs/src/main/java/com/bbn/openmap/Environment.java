// Stand-in for OpenMap's com.bbn.openmap.Environment: holds only what ThemaMap calls.
package com.bbn.openmap;

import java.applet.Applet;
import java.util.Properties;

/** The program-wide settings: the system properties, then the map properties. */
public class Environment extends Properties {

    public static final String Title = "openmap.Title";

    protected static Environment env;
    protected static I18n i18n = new BasicI18n();

    protected Environment(Applet applet) {
        this(System.getProperties());
    }

    protected Environment(Properties sysProps) {
        super();
        putAll(sysProps);
    }

    /** Adds the given properties to the environment, creating it if needed. */
    public static void init(Properties props) {
        Environment e = getInstance();
        if (props != null && props != e) {
            e.putAll(props);
        }
    }

    public static synchronized Environment getInstance() {
        if (env == null) {
            env = new Environment(System.getProperties());
        }
        return env;
    }

    public static String get(String key) {
        return getInstance().getProperty(key);
    }

    public static String get(String key, String defaultValue) {
        return getInstance().getProperty(key, defaultValue);
    }

    /** @return the previous value */
    public static String set(String key, String value) {
        return (String) getInstance().setProperty(key, value);
    }

    public static I18n getI18n() {
        return i18n;
    }
}
