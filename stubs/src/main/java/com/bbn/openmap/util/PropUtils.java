// Stand-in for OpenMap's com.bbn.openmap.util.PropUtils: holds only what ThemaMap calls.
package com.bbn.openmap.util;

import com.bbn.openmap.I18n;
import com.bbn.openmap.PropertyConsumer;

import java.awt.Color;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class PropUtils {

    /** "prefix." for a prefix, "" for none. */
    public static String getScopedPropertyPrefix(String prefix) {
        if (prefix == null || prefix.length() == 0) {
            return "";
        }
        return prefix.endsWith(".") ? prefix : prefix + ".";
    }

    public static String getScopedPropertyPrefix(PropertyConsumer pc) {
        return getScopedPropertyPrefix(pc == null ? null : pc.getPropertyPrefix());
    }

    /** "" for null, the string itself otherwise. */
    public static String unnull(String s) {
        return s == null ? "" : s;
    }

    public static boolean booleanFromProperties(Properties props, String name, boolean defaultValue) {
        String value = props.getProperty(name);
        return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }

    public static int intFromProperties(Properties props, String name, int defaultValue) {
        try {
            return Integer.parseInt(props.getProperty(name, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float floatFromProperties(Properties props, String name, float defaultValue) {
        try {
            return Float.parseFloat(props.getProperty(name, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double doubleFromProperties(Properties props, String name, double defaultValue) {
        try {
            return Double.parseDouble(props.getProperty(name, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The color of a property (hex, as ColorFactory reads it), else of the default string. */
    public static Color parseColorFromProperties(Properties props, String propName, String dfault,
            boolean forceAlpha) {
        return ColorFactory.parseColorFromProperties(props, propName, dfault, forceAlpha);
    }

    /** The words of a space separated list. */
    public static Vector<String> parseSpacedMarkers(String markerList) {
        Vector<String> markers = new Vector<String>();
        if (markerList != null) {
            StringTokenizer tokens = new StringTokenizer(markerList);
            while (tokens.hasMoreTokens()) {
                markers.add(tokens.nextToken());
            }
        }
        return markers;
    }

    /**
     * The "key=value" pairs of a list: items split at itemSeparator, each item
     * split at its first keyValueSeparator (an item without one gets "").
     */
    public static Properties parsePropertyList(String list, String itemSeparator, String keyValueSeparator) {
        Properties props = new Properties();
        if (list == null) {
            return props;
        }
        for (String item : list.split(java.util.regex.Pattern.quote(itemSeparator))) {
            if (item.trim().length() == 0) {
                continue;
            }
            int i = item.indexOf(keyValueSeparator);
            if (i < 0) {
                props.setProperty(item.trim(), "");
            } else {
                props.setProperty(item.substring(0, i).trim(), item.substring(i + keyValueSeparator.length()).trim());
            }
        }
        return props;
    }

    /** The words of a property value, split by any of the delimiter characters. */
    public static String[] stringArrayFromProperties(Properties props, String name, String delimiters) {
        String value = props.getProperty(name);
        if (value == null) {
            return null;
        }
        StringTokenizer tokens = new StringTokenizer(value, delimiters);
        String[] words = new String[tokens.countTokens()];
        for (int i = 0; i < words.length; i++) {
            words[i] = tokens.nextToken();
        }
        return words;
    }

    /**
     * Describes a property for a property sheet: its tool tip under its name,
     * its label under "name.label", its editor class under "name.editor".
     */
    public static Properties setI18NPropertyInfo(I18n i18n, Properties info, Class<? extends Object> requestor,
            String propertyName, String label, String tooltip, String editor) {
        info.put(propertyName, i18n.get(requestor, propertyName, I18n.TOOLTIP, tooltip));
        info.put(propertyName + ".label", i18n.get(requestor, propertyName, label));
        if (editor != null) {
            info.put(propertyName + ".editor", editor);
        }
        return info;
    }

    /**
     * A class path resource, else a file, else a URL.
     *
     * @return null if none of them
     */
    public static URL getResourceOrFileOrURL(String name) throws MalformedURLException {
        if (name == null) {
            return null;
        }
        URL url = PropUtils.class.getClassLoader().getResource(name.startsWith("/") ? name.substring(1) : name);
        if (url != null) {
            return url;
        }
        File file = new File(name);
        if (file.exists()) {
            return file.toURI().toURL();
        }
        if (name.indexOf(':') > 1) {
            return new URL(name);
        }
        return null;
    }
}
