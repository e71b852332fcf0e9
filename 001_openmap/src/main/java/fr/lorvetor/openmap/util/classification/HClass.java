package fr.lorvetor.openmap.util.classification;

/**
 * A class of a Hierarchical classification: an interval [min, max] of the
 * sorted data, linked to the classes before and after it.
 */
public class HClass {
	/** smallest and greatest values of the class */
	public double min, max;
	/** number of data and sum of the data of the class */
	public int n;
	/**
	 * Together with n, it gives the mean.
	 */
	public double sum;
	/** distance to the previous class: the cost of merging them */
	public double d;

	/**
	 * Neighbours in the list of classes, null at either end.
	 */
	public HClass previous, next;

	/** A class holding one value. */
	public HClass(double value) {
		min = max = value;
		n = 1;
		sum = value;
	}

	public double getMean() {
		return sum / n;
	}

	/** Adds one more occurrence of the value max. */
	public void addValue(double value) {
		// min never changes, so the value must not be below it.
		n++;
		sum += value;
		if (value > max) max = value;
	}

	/** Merges the class following this one into this one. */
	public void merge(HClass following) {
		// Keeps this class's min and d. following must be the next class.
		max = following.max;
		n += following.n;
		sum += following.sum;
		next = following.next;
		// Unlinks following from the list.
		if (next != null) next.previous = this;
	}

	@Override
	public String toString() {
		return "[" + min + " - " + max + "](" + n + ") d=" + d;
	}
}
