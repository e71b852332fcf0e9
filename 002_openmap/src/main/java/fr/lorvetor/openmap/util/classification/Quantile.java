package fr.lorvetor.openmap.util.classification;

import java.util.ArrayList;

/**
 * Quantile classification: each class holds the same number of data (as far
 * as equal values allow it).
 */
public class Quantile extends ClassificationOfDouble {

	public Quantile(ArrayList<Double> data, int nbClasses) {
		super(data, nbClasses);
	}

	/*
	 * Break i lies between the data of rank i*N/k - 1 and i*N/k (data sorted),
	 * so that the first i*N/k data are in the classes before class i.
	 */
	@Override
	protected void initBreaks() {
		int N = data.size();
		for (int i = 1; i < nbClasses; i++) {
			// With N = 10 and k = 3, i = 1 gives d = 3, a break between data 2 and 3, and i = 2
			// gives d = 7. The data must be sorted.
			int d = (int) Math.round((double) i * N / nbClasses);
			// d is clamped to the first or last value when rounding gives 0 or N, as with few data
			// and many classes.
			if (d <= 0)
				breaks[i] = data.get(0);
			else if (d >= N)
				breaks[i] = data.get(N - 1);
			else
				breaks[i] = (data.get(d - 1) + data.get(d)) / 2;
		}
	}
}
