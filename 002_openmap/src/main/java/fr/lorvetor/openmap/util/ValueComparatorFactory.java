package fr.lorvetor.openmap.util;

import fr.lorvetor.openmap.dataStorage.SortDataStorage;

import java.util.Collections;
import java.util.Comparator;

/**
 * Builds the comparators of values (given as strings) for a sort format.
 */
public class ValueComparatorFactory {

	/**
	 * @param format the format of the values: string, numeric or a date format
	 * @param ascending false to sort in decreasing order
	 * @return the comparator of the values
	 */
	public static Comparator<String> createComparator(SortDataStorage.Format format, boolean ascending) {
		if (format == SortDataStorage.Format.STRING) {
			Comparator<String> natural = Comparator.naturalOrder();
			// Strings sort by char code, so case matters: "B" comes before "a".
			return ascending ? natural : Collections.reverseOrder(natural);
		}
		if (format == SortDataStorage.Format.NUMERIC) {
			Comparator<String> values = new ValuesComparator();
			return ascending ? values : Collections.reverseOrder(values);
		}
		// Any other format is taken as a date format. The direction goes to DateComparator instead
		// of being reversed here.
		return new DateComparator(format, ascending);
	}
}
