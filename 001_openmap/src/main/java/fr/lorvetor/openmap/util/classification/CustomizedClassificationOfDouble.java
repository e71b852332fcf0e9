package fr.lorvetor.openmap.util.classification;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.util.Util;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Classification of numbers whose breaks are given: copied from another
 * classification (see reInit(Classification, int)), set one by one by the
 * user (setNthBreak) or read from the properties (setBreaks). The given
 * breaks are kept when the data change; without given breaks, the classes
 * have the same width.
 */
public class CustomizedClassificationOfDouble extends ClassificationOfDouble implements CustomizedClassification {

	/** true once the breaks are given: init() keeps them */
	protected boolean breaksGiven;

	/**
	 * The data are read only when given, otherwise the classification stays empty.
	 */
	public CustomizedClassificationOfDouble(ArrayList<Double> data, int nbClasses) {
		super(nbClasses);
		if (data != null) reInit(data);
	}

	@Override
	protected void init() {
		if (data == null) return;
		// Given breaks are kept only while their number is nbClasses+1. After a change of the
		// number of classes, they are dropped and the classes get equal widths.
		if (breaksGiven && breaks != null && breaks.length == nbClasses + 1) {
			Collections.sort(data);
			initCountsFromBreaks();
			return;
		}
		breaksGiven = false;
		super.init();
	}

	/* classes of the same width between the smallest and the greatest value */
	@Override
	protected void initBreaks() {
		// Uses the first and last breaks as they stand. For example, with 0 and 10 and 4 classes,
		// the step is 2.5, giving inner breaks of 2.5, 5 and 7.5.
		double step = (breaks[nbClasses] - breaks[0]) / nbClasses;
		for (int i = 1; i < nbClasses; i++)
			breaks[i] = breaks[0] + i * step;
	}

	/** Starts from the breaks of c, and takes its data. */
	@Override
	public void reInit(Classification c, int nbClasses) {
		Classification real = c.getRealClassif();
		// The breaks are cloned, so editing them here leaves c unchanged. Passing this keeps the
		// current breaks.
		if (real != this && real instanceof ClassificationOfDouble && ((ClassificationOfDouble) real).getBreaks() != null) {
			breaks = ((ClassificationOfDouble) real).getBreaks().clone();
			breaksGiven = true;
			// The number of classes follows c's breaks, overriding the nbClasses argument.
			nbClasses = breaks.length - 1;
		}
		super.reInit(c, nbClasses);
	}

	/** Sets the nth break (the upper bound of class n-1) to v. */
	public void setNthBreak(int n, double v) {
		breaksGiven = true;
		breaks[n] = v;
		// The counts are updated at once only when there are data.
		if (!hasNoData()) initCountsFromBreaks();
	}

	/** Sets the breaks, numbers as strings (empty strings are skipped). */
	@Override
	public void setBreaks(String[] s) {
		ArrayList<Double> values = new ArrayList<Double>(s.length);
		for (String b : s) {
			// Blank entries are skipped, so "0", "", "10" gives two breaks and one class.
			if (b == null || b.trim().length() == 0) continue;
			values.add(Util.parseDouble(b.trim()));
		}
		// With fewer than 2 numbers, the breaks and the number of classes stay unchanged.
		if (values.size() < 2) {
			Debug.error("[CustomizedClassificationOfDouble] at least 2 breaks needed: " + values);
			return;
		}
		breaks = new double[values.size()];
		for (int i = 0; i < breaks.length; i++) breaks[i] = values.get(i);
		nbClasses = breaks.length - 1;
		breaksGiven = true;
		if (!hasNoData()) initCountsFromBreaks();
	}
}
