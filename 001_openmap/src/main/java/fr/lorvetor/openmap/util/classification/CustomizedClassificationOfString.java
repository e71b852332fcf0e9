package fr.lorvetor.openmap.util.classification;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Classification of strings whose classes are given: copied from another
 * classification of strings (see reInit(Classification, int)) or read from
 * the properties (setBreaks). Break i+1 is the value of class i. Without
 * given breaks, the classes are the first nbClasses distinct values in
 * alphabetical order.
 */
public class CustomizedClassificationOfString extends ClassificationOfString implements CustomizedClassification {

	/** true once the breaks are given: init() keeps them */
	protected boolean breaksGiven;

	public CustomizedClassificationOfString(ArrayList<String> data, int nbClasses) {
		super(data, nbClasses);
	}

	@Override
	protected void init() {
		// Without data, breaks and counts are left as they are.
		if (hasNoData()) return;
		if (breaksGiven && breaks != null && breaks.length == nbClasses + 1) {
			initCountsFromBreaks();
			return;
		}
		breaksGiven = false;
		// Sorts in natural String order and drops duplicates.
		TreeSet<String> values = new TreeSet<String>(data);
		// There are never more classes than distinct values. For example, asking 5 classes of {a,
		// b, c} gives 3 classes with breaks [a, a, b, c].
		nbClasses = Math.min(nbClasses, values.size());
		breaks = new String[nbClasses + 1];
		int i = 1;
		for (String value : values) {
			if (i > nbClasses) break;
			breaks[i++] = value;
		}
		// Break 0 is not a class value: it repeats the first one, or is "" when there are no
		// values.
		breaks[0] = nbClasses > 0 ? breaks[1] : "";
		initCountsFromBreaks();
	}

	/* counts the data of each class as getClass() classifies them */
	@Override
	protected void initCountsFromBreaks() {
		// Sized from the breaks rather than nbClasses. Values whose class is -1 or beyond the last
		// class are not counted.
		counts = new int[breaks.length - 1];
		for (String s : data) {
			int c = getClass(s);
			if (c >= 0 && c < counts.length) counts[c]++;
		}
	}

	/** Starts from the classes of c, and takes its data. */
	@Override
	public void reInit(Classification c, int nbClasses) {
		Classification real = c.getRealClassif();
		if (real != this && real instanceof ClassificationOfString && ((ClassificationOfString) real).getBreaks() != null) {
			breaks = ((ClassificationOfString) real).getBreaks().clone();
			breaksGiven = true;
			nbClasses = breaks.length - 1;
		}
		super.reInit(c, nbClasses);
	}

	/** Sets the breaks: the value of each class, after the first break. */
	@Override
	public void setBreaks(String[] s) {
		// Cloned, so later changes of s do not reach the breaks. s[0] is not the value of a class.
		breaks = s.clone();
		nbClasses = breaks.length - 1;
		breaksGiven = true;
		if (!hasNoData()) initCountsFromBreaks();
	}

	@Override
	public String getClassText(int i) {
		// An out-of-range class gives "".
		if (breaks != null && i + 1 < breaks.length)
			return breaks[i + 1];
		return "";
	}
}
