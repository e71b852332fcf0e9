// Stand-in for OpenMap's com.bbn.openmap.util.Debug: holds only what ThemaMap calls.
package com.bbn.openmap.util;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Debug messages switched on by name: the system properties "debug.NAME",
 * or the names listed in "debug.keys" / openmap.Debug.
 */
public class Debug {

    protected static final Set<String> keys = new HashSet<String>();

    public static void init() {
        init(System.getProperties());
    }

    public static void init(Properties props) {
        for (String name : props.stringPropertyNames()) {
            if (name.startsWith("debug.")) {
                keys.add(name.substring("debug.".length()));
            }
        }
        String list = props.getProperty("openmap.Debug");
        if (list != null) {
            for (String key : list.trim().split("\\s+")) {
                if (key.length() > 0) {
                    keys.add(key);
                }
            }
        }
    }

    public static boolean debugging(String key) {
        return keys.contains(key) || keys.contains("all");
    }

    public static void message(String key, String message) {
        if (debugging(key)) {
            output(message);
        }
    }

    public static void output(String message) {
        System.out.println(message);
    }

    public static void error(String message) {
        System.err.println(message);
    }
}
