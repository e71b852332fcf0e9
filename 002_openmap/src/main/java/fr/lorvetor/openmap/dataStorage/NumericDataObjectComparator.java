/*
 * Orders DataObjects by the sort column read as a number: Number values directly, other values by
 * parsing their trimmed text. Missing or unparsable values count as null, and with no sort column
 * all rows compare equal.
 */
package fr.lorvetor.openmap.dataStorage;

/**
 * Compare DataObjects among the numeric value of the sort parameter
 */
public class NumericDataObjectComparator extends DataObjectComparator {

	public NumericDataObjectComparator(String sortParameter, SortDataStorage.Format format) {
		super(sortParameter, format);
	}

	@Override
	public int compare(DataObject d1, DataObject d2) {
		if (sortParameter == null) {
			return 0;
		}
		Double v1 = toDouble(d1.getData(sortParameter));
		Double v2 = toDouble(d2.getData(sortParameter));
		// Missing values sort before present ones
		if (v1 == null) {
			// E.g. values "3", null and "x" order as null and "x" (equal to each other), then 3.
			return (v2 == null) ? 0 : -1;
		}
		if (v2 == null) {
			return 1;
		}
		return v1.compareTo(v2);
	}

	private static Double toDouble(Object o) {
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		if (o == null) {
			return null;
		}
		try {
			// E.g. " 2.5 " parses to 2.5, while "abc" gives null.
			return Double.valueOf(o.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
