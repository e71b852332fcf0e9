package fr.lorvetor.openmap.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Reads and writes lists in properties. The list items are percent-encoded
 * (see perCentEncode), so that they may hold the list delimiter.
 */
public class LorvetorPropUtils {

	/**
	 * Reads the list of the property key.
	 * 
	 * @param delimRegex the regular expression of the items delimiter
	 * @return the decoded items (empty items are dropped); an empty list if
	 *         the property is not set
	 */
	public static ArrayList<String> arrayListFromProperties(Properties props, String key, String delimRegex) {
		ArrayList<String> res = new ArrayList<String>();
		String value = props.getProperty(key);
		if (value == null) {
			return res;
		}
		// Empty items are skipped, so an empty or null item written by arrayListToPropertyString
		// does not come back. For example, "a", "", "b" is read back as "a", "b".
		for (String item : value.split(delimRegex)) {
			if (item.length() > 0) {
				res.add(perCentDecode(item));
			}
		}
		return res;
	}

	/**
	 * Reads the list of the property key, as an array.
	 * 
	 * @see #arrayListFromProperties(Properties, String, String)
	 */
	public static String[] arrayFromProperties(Properties props, String key, String delimRegex) {
		List<String> list = arrayListFromProperties(props, key, delimRegex);
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Sets the property key to the encoded items of list, separated by delim
	 * (an empty string if list is null).
	 */
	public static void arrayListToPropertyString(Properties props, String key, List<String> list, String delim) {
		StringBuilder res = new StringBuilder();
		if (list != null) {
			for (String item : list) {
				// The delimiter goes only between items, never at the end.
				if (res.length() > 0) {
					res.append(delim);
				}
				res.append(perCentEncode(item));
			}
		}
		// The key is set even for an empty or null list, to "".
		props.put(key, res.toString());
	}

	/**
	 * Sets the property key to the encoded items of array, separated by delim.
	 */
	public static void arrayToPropertyString(Properties props, String key, String[] array, String delim) {
		arrayListToPropertyString(props, key, array == null ? null : Arrays.asList(array), delim);
	}

	/**
	 * Encodes s: the characters other than letters, digits and "-_.~" are
	 * replaced by the %XX of their UTF-8 bytes.
	 */
	public static String perCentEncode(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder res = new StringBuilder(s.length());
		for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
			// Masking with 0xFF keeps bytes of non-ASCII characters out of the letter ranges, so
			// they are always encoded. For example, "é" gives "%C3%A9" and a space gives "%20".
			char c = (char) (b & 0xFF);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) >= 0) {
				res.append(c);
			} else {
				// High nibble first, in upper-case hex digits.
				res.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
						.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
			}
		}
		return res.toString();
	}

	/**
	 * Decodes the %XX of s (the other characters are kept as they are).
	 * 
	 * @see #perCentEncode(String)
	 */
	public static String perCentDecode(String s) {
		// Without any '%', s itself is returned, and null stays null.
		if (s == null || s.indexOf('%') < 0) {
			return s;
		}
		// Decoded bytes are gathered so that a multi-byte UTF-8 character is turned into text in
		// one piece. For example, "%C3%A9" gives "é".
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		StringBuilder res = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			// A '%' that is not followed by two hex digits is kept as a literal character.
			if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
					&& Character.digit(s.charAt(i + 2), 16) >= 0) {
				bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 3;
				continue;
			}
			// Pending bytes are flushed before a literal character so the order of the text is
			// kept.
			if (bytes.size() > 0) {
				res.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
				bytes.reset();
			}
			res.append(c);
			i++;
		}
		// Flushes the bytes of a trailing %XX sequence.
		if (bytes.size() > 0) {
			res.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
		}
		return res.toString();
	}
}
