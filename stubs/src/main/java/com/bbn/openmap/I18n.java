// Stand-in for OpenMap's com.bbn.openmap.I18n: holds only what ThemaMap calls.
package com.bbn.openmap;

/** Localized strings, looked up by requestor and field, with a default. */
public interface I18n {

    int TEXT = 0;
    int TOOLTIP = 3;

    String get(Object requestor, String field, String defaultString);

    String get(Object requestor, String field, String defaultString, Object param);

    String get(Object requestor, String field, int type, String defaultString);

    String get(Class requestor, String field, String defaultString);

    String get(Class requestor, String field, int type, String defaultString);

    String get(Class requestor, String field, int type, String defaultString, Object param);
}
