// Stand-in for OpenMap's com.bbn.openmap.util.CSVTokenizer: holds only what ThemaMap calls.
package com.bbn.openmap.util;

import java.io.Reader;

/**
 * Reads comma separated values: token() gives each field in turn (a Double
 * for a number, a String otherwise, null for an empty field), a NEWLINE
 * token at each line end and an EOF token at the end. Quoted fields may hold
 * commas, newlines and doubled quotes.
 */
public class CSVTokenizer extends Tokenizer {

    public CSVTokenizer(Reader in) {
        super(in);
    }

    public Object token() {
        int c = next();
        while (c == ' ' || c == '\t' || c == '\r') {
            c = next();
        }
        if (c == -1) {
            return eofToken();
        } else if (c == '\n') {
            return newlineToken();
        } else if (c == ',') {
            return null;
        } else if (c == '"') {
            return quoted();
        }
        while (c != ',' && c != '\n' && c != -1) {
            bpush(c);
            c = next();
        }
        if (c == '\n') {
            putback(c);
        }
        String field = bclear().trim();
        try {
            return Double.valueOf(field);
        } catch (NumberFormatException e) {
            return field;
        }
    }

    /** The text up to the closing quote; skips what follows it up to the field's end. */
    private String quoted() {
        int c = next();
        while (isAny(c)) {
            if (c == '"') {
                c = next();
                if (c != '"') {
                    break;
                }
            }
            bpush(c);
            c = next();
        }
        while (c != ',' && c != '\n' && c != -1) {
            c = next();
        }
        if (c == '\n') {
            putback(c);
        }
        return bclear();
    }
}
