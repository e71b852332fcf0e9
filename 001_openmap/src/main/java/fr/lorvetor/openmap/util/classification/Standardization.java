package fr.lorvetor.openmap.util.classification;

import java.util.ArrayList;

/**
 * Standardization: classes one standard deviation wide, centered on the mean
 * (breaks at mean + k*stddev for an even number of classes, at mean +
 * (k+1/2)*stddev for an odd one, so that the middle class holds the mean).
 * The breaks beyond the data are set to the smallest or greatest value.
 */
public class Standardization extends ClassificationOfDouble {

	public Standardization(ArrayList<Double> data, int nbClasses) {
		super(data, nbClasses);
	}

	@Override
	protected void initBreaks() {
		int N = data.size();
		double sum = 0;
		for (double value : data) sum += value;
		double mean = sum / N;
		double ss = 0;
		for (double value : data) ss += (value - mean) * (value - mean);
		// Sample deviation (N - 1); a single value gives 0, so every break falls at the mean.
		double stddev = N > 1 ? Math.sqrt(ss / (N - 1)) : 0;

		double min = breaks[0], max = breaks[nbClasses];
		for (int i = 1; i < nbClasses; i++) {
			// E.g. 4 classes give mean - sd, mean, mean + sd; 3 give mean - sd/2, mean + sd/2.
			double b = mean + (i - nbClasses / 2.0) * stddev;
			// Breaks outside the data are clamped to breaks[0] and breaks[nbClasses].
			breaks[i] = b < min ? min : (b > max ? max : b);
		}
	}
}
