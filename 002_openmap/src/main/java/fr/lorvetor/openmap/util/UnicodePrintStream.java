package fr.lorvetor.openmap.util;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A PrintStream that writes the non ASCII characters as \\uXXXX escapes, as
 * properties files need them (they are read as ISO-8859-1).
 */
public class UnicodePrintStream extends PrintStream {

	public UnicodePrintStream(OutputStream out) {
		super(out);
	}

	/**
	 * @return s with its non ASCII characters escaped
	 */
	protected static String escape(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder res = null;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c > 0x7F) {
				if (res == null) {
					// The builder is made at the first non-ASCII char only, so an all-ASCII string
					// is returned as is.
					res = new StringBuilder(s.length() + 16).append(s, 0, i);
				}
				res.append(String.format("\\u%04x", (int) c));
			} else if (res != null) {
				res.append(c);
			}
		}
		return res == null ? s : res.toString();
	}

	@Override
	public void print(String s) {
		super.print(escape(s));
	}

	@Override
	public void print(char c) {
		super.print(escape(String.valueOf(c)));
	}

	@Override
	public void print(char[] s) {
		super.print(escape(new String(s)));
	}

	@Override
	public void print(Object obj) {
		super.print(escape(String.valueOf(obj)));
	}
}
