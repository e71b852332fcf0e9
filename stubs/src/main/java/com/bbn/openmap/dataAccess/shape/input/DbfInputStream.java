// Stand-in for OpenMap's com.bbn.openmap.dataAccess.shape.input.DbfInputStream: holds only what ThemaMap calls.
package com.bbn.openmap.dataAccess.shape.input;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a whole dBase III (.dbf) table: its column names and its records.
 * Character fields become trimmed Strings; numeric fields (N, F) become
 * Integer (no decimals and fits an int) or Double, null when blank; other
 * field types are kept as trimmed Strings. Deleted records are skipped.
 */
public class DbfInputStream {

    private static final Charset CHARSET = Charset.forName("ISO-8859-1");

    protected String[] columnNames;
    protected char[] types;
    protected int[] lengths;
    protected int[] decimals;
    protected List<List<Object>> records;

    /** Reads the table; the stream is read to the end of the records but not closed. */
    public DbfInputStream(InputStream is) throws IOException {
        DataInputStream in = new DataInputStream(is);
        byte[] head = new byte[32];
        in.readFully(head);
        int numRecords = leInt(head, 4);
        int headerLength = (head[8] & 0xff) | ((head[9] & 0xff) << 8);
        int recordLength = (head[10] & 0xff) | ((head[11] & 0xff) << 8);

        byte[] fields = new byte[headerLength - 32];
        in.readFully(fields);
        int numFields = 0;
        while (32 * numFields < fields.length && fields[32 * numFields] != 0x0D) {
            numFields++;
        }
        columnNames = new String[numFields];
        types = new char[numFields];
        lengths = new int[numFields];
        decimals = new int[numFields];
        for (int i = 0; i < numFields; i++) {
            int off = 32 * i;
            int end = off;
            while (end < off + 11 && fields[end] != 0) {
                end++;
            }
            columnNames[i] = new String(fields, off, end - off, CHARSET).trim();
            types[i] = Character.toUpperCase((char) (fields[off + 11] & 0xff));
            lengths[i] = fields[off + 16] & 0xff;
            decimals[i] = fields[off + 17] & 0xff;
        }

        records = new ArrayList<List<Object>>(Math.max(0, numRecords));
        byte[] rec = new byte[recordLength];
        for (int r = 0; r < numRecords; r++) {
            try {
                in.readFully(rec);
            } catch (EOFException e) {
                break;
            }
            if (rec[0] == 0x1A) {
                break;
            }
            if (rec[0] == '*') {
                continue;
            }
            ArrayList<Object> values = new ArrayList<Object>(numFields);
            int off = 1;
            for (int i = 0; i < numFields; i++) {
                String text = new String(rec, off, Math.min(lengths[i], recordLength - off), CHARSET).trim();
                values.add(types[i] == 'N' || types[i] == 'F' ? toNumber(text, decimals[i]) : text);
                off += lengths[i];
            }
            records.add(values);
        }
    }

    private static int leInt(byte[] b, int off) {
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16) | ((b[off + 3] & 0xff) << 24);
    }

    /** Integer or Double; null when blank; the text itself when it isn't a number. */
    private static Object toNumber(String text, int decimalCount) {
        if (text.length() == 0 || text.charAt(0) == '*') {
            return null;
        }
        try {
            if (decimalCount == 0 && text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
                long value = Long.parseLong(text.startsWith("+") ? text.substring(1) : text);
                if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                    return Integer.valueOf((int) value);
                }
                return Double.valueOf(value);
            }
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return text;
        }
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    /** The records in file order; each is an ArrayList with one value per column. */
    public List<List<Object>> getRecords() {
        return records;
    }
}
