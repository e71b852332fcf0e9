// Stand-in for OpenMap's com.bbn.openmap.util.PropertyStringFormatException: holds only what ThemaMap calls.
package com.bbn.openmap.util;

/** Thrown when a string of properties ("key=value" pairs) can't be parsed. */
public class PropertyStringFormatException extends IllegalArgumentException {

    private static final long serialVersionUID = 1L;

    public PropertyStringFormatException(String message) {
        super(message);
    }
}
