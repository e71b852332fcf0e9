package fr.lorvetor.openmap.util.classification;

import java.util.ArrayList;

/**
 * Nested means: the data are split at their mean, then each part at its own
 * mean, and so on, which gives 2, 4, 8... classes.
 */
public class NestedMeans extends ClassificationWithContrainedNbOfClasses {

	/**
	 * Each split doubles the count, so only powers of two work.
	 */
	private static final Integer[] admissibleNbClasses = { 2, 4, 8, 16, 32 };

	public NestedMeans(ArrayList<Double> data, int nbClasses) {
		super(data, nbClasses);
	}

	@Override
	protected Integer[] getAdmissibleNbClasses() {
		return admissibleNbClasses;
	}

	@Override
	protected void initBreaks() {
		split(0, data.size(), 0, nbClasses);
	}

	/*
	 * Sets the breaks strictly between bLo and bHi from the (sorted) data of
	 * indexes from (inclusive) to to (exclusive): the middle break is their
	 * mean, then each half is split the same way.
	 */
	private void split(int from, int to, int bLo, int bHi) {
		// A single class has no break strictly inside.
		if (bHi - bLo < 2) return;
		// E.g. split(0, n, 0, 4) sets break 2, then break 1 from (0, 2) and break 3 from (2, 4).
		int bMid = (bLo + bHi) / 2;
		// An empty part gets zero-width classes at breaks[bLo], so every break is still set.
		if (from >= to) {
			breaks[bMid] = breaks[bLo];
			split(from, to, bLo, bMid);
			split(from, to, bMid, bHi);
			return;
		}
		double sum = 0;
		for (int i = from; i < to; i++) sum += data.get(i);
		double mean = sum / (to - from);
		breaks[bMid] = mean;
		// the values equal to the mean belong to the lower class (right inclusive)
		int cut = from;
		while (cut < to && data.get(cut) <= mean) cut++;
		split(from, cut, bLo, bMid);
		split(cut, to, bMid, bHi);
	}
}
