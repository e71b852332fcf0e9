package fr.lorvetor.openmap.util.classification;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Discrete classification of strings: one class for each distinct value, in
 * alphabetical order. Break i+1 is the value of class i.
 */
public class DiscreteOfString extends ClassificationOfString implements DiscreteClassification {

	public DiscreteOfString(ArrayList<String> data, int nbClasses) {
		super(data, nbClasses);
	}

	/* the number of classes is the number of distinct values */
	@Override
	protected void init() {
		if (hasNoData()) {
			breaks = null;
			counts = null;
			return;
		}
		TreeSet<String> values = new TreeSet<String>(data);
		// The number of classes given to the constructor is replaced by the number of distinct
		// values.
		nbClasses = values.size();
		breaks = new String[nbClasses + 1];
		int i = 1;
		for (String value : values) breaks[i++] = value;
		// breaks[0] repeats the first value, so class 0 has equal bounds: data {b, a, b} give
		// breaks [a, a, b].
		breaks[0] = breaks[1];
		initCountsFromBreaks();
	}

	/* counts the data of each class as getClass() classifies them */
	@Override
	protected void initCountsFromBreaks() {
		counts = new int[breaks.length - 1];
		for (String s : data) {
			int c = getClass(s);
			// Values that getClass puts out of range are not counted.
			if (c >= 0 && c < counts.length) counts[c]++;
		}
	}

	@Override
	public String getClassText(int i) {
		// An index out of range gives "" instead of an exception.
		if (breaks != null && i + 1 < breaks.length)
			return breaks[i + 1];
		return "";
	}
}
