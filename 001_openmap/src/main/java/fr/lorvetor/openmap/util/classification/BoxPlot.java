package fr.lorvetor.openmap.util.classification;

import java.util.ArrayList;

/**
 * Box plot classification, in 6 classes: lower outliers, lower whisker, the
 * two halves of the box and upper whisker, upper outliers. Breaks 1 to 5 are
 * the lower fence (Q1 - 1.5*IQR), the first quartile, the median, the third
 * quartile and the upper fence (Q3 + 1.5*IQR).
 */
public class BoxPlot extends ClassificationWithContrainedNbOfClasses {

	/**
	 * Only 6 classes are accepted.
	 */
	private static final Integer[] admissibleNbClasses = { 6 };

	/** length of the whiskers, in interquartile ranges */
	public static final double HINGE = 1.5;

	public BoxPlot(ArrayList<Double> data, int nbClasses) {
		super(data, nbClasses);
	}

	@Override
	protected Integer[] getAdmissibleNbClasses() {
		return admissibleNbClasses;
	}

	@Override
	protected void initBreaks() {
		double q1 = quantile(0.25), q2 = quantile(0.5), q3 = quantile(0.75);
		double iqr = q3 - q1;
		breaks[1] = q1 - HINGE * iqr;
		breaks[2] = q1;
		breaks[3] = q2;
		breaks[4] = q3;
		breaks[5] = q3 + HINGE * iqr;
		// the outer classes stay empty when there are no outliers
		breaks[0] = Math.min(breaks[0], breaks[1]);
		breaks[6] = Math.max(breaks[6], breaks[5]);
	}

	/* quantile of the sorted data, interpolated between the closest ranks */
	private double quantile(double p) {
		// Expects sorted data. For example, 5 values with p=0.25 give pos 1.0, which is data[1]. 4
		// values with p=0.5 give pos 1.5, which is halfway between data[1] and data[2].
		double pos = p * (data.size() - 1);
		int i = (int) Math.floor(pos);
		// With p=1, or a single value, there is no next rank, and the last value is returned.
		if (i + 1 >= data.size()) return data.get(data.size() - 1);
		return data.get(i) + (pos - i) * (data.get(i + 1) - data.get(i));
	}
}
