// Stand-in for OpenMap's com.bbn.openmap.io.FormatException: holds only what ThemaMap calls.
package com.bbn.openmap.io;

/** Thrown when a data file does not have the expected format. */
public class FormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public FormatException(String message) {
        super(message);
    }
}
