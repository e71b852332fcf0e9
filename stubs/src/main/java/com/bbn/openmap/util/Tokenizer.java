// Stand-in for OpenMap's com.bbn.openmap.util.Tokenizer: holds only what ThemaMap calls.
package com.bbn.openmap.util;

import java.io.IOException;
import java.io.Reader;

/**
 * The character level of a tokenizer: reads characters (with put back),
 * gathers them in a buffer, and knows the NEWLINE and EOF tokens.
 */
public class Tokenizer {

    private static final Object NEWLINE = new Object() {
        public String toString() {
            return "<newline>";
        }
    };

    private static final Object EOF = new Object() {
        public String toString() {
            return "<EOF>";
        }
    };

    private final Reader in;
    private final StringBuilder pushedBack = new StringBuilder();
    private final StringBuilder buffer = new StringBuilder();

    public Tokenizer(Reader in) {
        this.in = in;
    }

    /** @return the next character, -1 at the end (or on a read error) */
    public int next() {
        int last = pushedBack.length() - 1;
        if (last >= 0) {
            char c = pushedBack.charAt(last);
            pushedBack.setLength(last);
            return c;
        }
        try {
            return in.read();
        } catch (IOException e) {
            Debug.error("Tokenizer: read error: " + e);
            return -1;
        }
    }

    /** Makes next() return the character again. */
    public void putback(int c) {
        if (c != -1) {
            pushedBack.append((char) c);
        }
    }

    public boolean isDigit(int c) {
        return c >= '0' && c <= '9';
    }

    /** @return whether c is a character (not the end) */
    public boolean isAny(int c) {
        return c != -1;
    }

    /** Adds the character to the token buffer. */
    public void bpush(int c) {
        buffer.append((char) c);
    }

    /** @return the token buffer's text, and empties it */
    public String bclear() {
        String s = buffer.toString();
        buffer.setLength(0);
        return s;
    }

    protected Object newlineToken() {
        return NEWLINE;
    }

    protected Object eofToken() {
        return EOF;
    }

    public boolean isNewline(Object token) {
        return token == NEWLINE;
    }

    public boolean isEOF(Object token) {
        return token == EOF;
    }
}
