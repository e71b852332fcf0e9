package fr.lorvetor.openmap.util;

import java.util.Comparator;

/**
 * Compares values given as strings: the numbers by their value, before the
 * other strings, which are compared as strings.
 */
public class ValuesComparator implements Comparator<String> {

	@Override
	public int compare(String s1, String s2) {
		if (s1 == null || s2 == null) {
			return s1 == null ? (s2 == null ? 0 : -1) : 1;
		}
		// Nulls come first, then numbers, then the other strings. Double.valueOf also reads "NaN"
		// and "Infinity" as numbers.
		Double d1 = toNumber(s1);
		Double d2 = toNumber(s2);
		// Equal numbers are ordered by their text, so "1" comes before "1.0" and compare returns 0
		// only for equal strings.
		if (d1 != null && d2 != null) {
			int c = d1.compareTo(d2);
			// "1" and "1.0" stay two different values
			return c != 0 ? c : s1.compareTo(s2);
		}
		if (d1 != null) {
			return -1;
		}
		if (d2 != null) {
			return 1;
		}
		return s1.compareTo(s2);
	}

	/**
	 * @return the number s stands for, or null
	 */
	private static Double toNumber(String s) {
		try {
			return Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
