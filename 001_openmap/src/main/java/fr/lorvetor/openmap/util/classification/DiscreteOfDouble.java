package fr.lorvetor.openmap.util.classification;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Discrete classification of numbers: one class for each distinct value.
 * Break i+1 is the value of class i.
 */
public class DiscreteOfDouble extends ClassificationOfDouble implements DiscreteClassification {

	public DiscreteOfDouble(ArrayList<Double> data, int nbClasses) {
		super(data, nbClasses);
	}

	/* the number of classes is the number of distinct values */
	@Override
	protected void init() {
		if (data == null) return;
		// Sorting puts equal values side by side, so each distinct value is counted once. For
		// example, [3, 1, 3, 2] gives 3 classes.
		Collections.sort(data);
		int n = 0;
		for (int i = 0; i < data.size(); i++) {
			if (i == 0 || data.get(i).doubleValue() != data.get(i - 1).doubleValue()) n++;
		}
		// The nbClasses given to the constructor is not used here.
		nbClasses = n;
		super.init();
	}

	@Override
	protected void initBreaks() {
		int b = 1;
		// Only breaks 1 to nbClasses-1 are set here.
		for (int i = 0; i < data.size() && b < nbClasses; i++) {
			if (i == 0 || data.get(i).doubleValue() != data.get(i - 1).doubleValue())
				breaks[b++] = data.get(i);
		}
	}

	@Override
	public String getClassText(int i) {
		// Formatted with the default locale.
		if (breaks != null && i + 1 < breaks.length)
			return NumberFormat.getInstance().format(breaks[i + 1]);
		return "";
	}
}
