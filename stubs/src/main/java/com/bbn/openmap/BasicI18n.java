// Stand-in for OpenMap's com.bbn.openmap.BasicI18n: holds only what ThemaMap calls.
package com.bbn.openmap;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks a string up in the bundle "I18N" of the requestor's package, under
 * "ClassName.field" (".tooltip" for tool tips), else the default.
 */
public class BasicI18n implements I18n {

    protected Locale locale;

    public BasicI18n() {
        this(Locale.getDefault());
    }

    public BasicI18n(Locale locale) {
        this.locale = locale;
    }

    public String get(Object requestor, String field, String defaultString) {
        return get(requestor.getClass(), field, TEXT, defaultString);
    }

    public String get(Object requestor, String field, String defaultString, Object param) {
        return get(requestor.getClass(), field, TEXT, defaultString, new Object[] { param });
    }

    public String get(Object requestor, String field, int type, String defaultString) {
        return get(requestor.getClass(), field, type, defaultString);
    }

    public String get(Class requestor, String field, String defaultString) {
        return get(requestor, field, TEXT, defaultString);
    }

    public String get(Class requestor, String field, int type, String defaultString) {
        for (Class c = requestor; c != null && c.getClassLoader() != null; c = c.getSuperclass()) {
            String found = lookup(c, field, type);
            if (found != null) {
                return found;
            }
        }
        return defaultString;
    }

    public String get(Class requestor, String field, int type, String defaultString, Object param) {
        return get(requestor, field, type, defaultString, new Object[] { param });
    }

    public String get(Class requestor, String field, int type, String defaultString, Object[] params) {
        return MessageFormat.format(get(requestor, field, type, defaultString), params);
    }

    protected String lookup(Class c, String field, int type) {
        String pkg = c.getName().lastIndexOf('.') < 0 ? "" : c.getName().substring(0, c.getName().lastIndexOf('.') + 1);
        String suffix = type == TOOLTIP ? ".tooltip" : "";
        String simpleName = c.getName().substring(pkg.length());
        try {
            return ResourceBundle.getBundle(pkg + "I18N", locale, c.getClassLoader()).getString(simpleName + "." + field + suffix);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
