package fr.lorvetor.openmap.util.classification;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Customized classification starting from a discrete classification of
 * numbers: without given breaks, class i holds the ith distinct value and the
 * last class the remaining values. The user may then move the breaks to
 * group values.
 */
public class CustomizedDiscreteOfDouble extends CustomizedClassificationOfDouble implements DiscreteClassification {

	public CustomizedDiscreteOfDouble(ArrayList<Double> data, int nbClasses) {
		super(data, nbClasses);
	}

	@Override
	protected void initBreaks() {
		int b = 1;
		// Relies on sorted data so that equal values are neighbours. The last break, the greatest
		// value, is left as it is.
		for (int i = 0; i < data.size() && b < nbClasses; i++) {
			if (i == 0 || data.get(i).doubleValue() != data.get(i - 1).doubleValue())
				breaks[b++] = data.get(i);
		}
		while (b < nbClasses) breaks[b++] = breaks[nbClasses];
	}

	/* the value of the class when it holds a single distinct value */
	@Override
	public String getClassText(int i) {
		// A class holding a single distinct value is shown as that value. Otherwise, the inherited
		// text is used.
		if (hasNoData() || breaks == null || i + 1 >= breaks.length) return super.getClassText(i);
		Double min = null, max = null;
		for (double value : data) {
			if (getClass(value) != i) continue;
			if (min == null || value < min) min = value;
			if (max == null || value > max) max = value;
		}
		if (min != null && min.doubleValue() == max.doubleValue())
			return NumberFormat.getInstance().format(min);
		return super.getClassText(i);
	}
}
