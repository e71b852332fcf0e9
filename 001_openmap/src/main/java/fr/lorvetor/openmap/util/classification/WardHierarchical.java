package fr.lorvetor.openmap.util.classification;

import java.util.ArrayList;

/**
 * Hierarchical classification with Ward's criterion: the two neighbouring
 * classes merged are those whose merging increases the least the
 * within-class variance.
 */
public class WardHierarchical extends Hierarchical {

	public WardHierarchical(ArrayList<Double> data, int nbClasses) {
		super(data, nbClasses);
	}

	/* increase of the within-class sum of squares: n1.n2/(n1+n2).(mean1-mean2)^2 */
	@Override
	protected void updateDistance(HClass current, HClass previous) {
		if (previous == null) {
			// The first class has no previous one and must never be merged backwards.
			current.d = Double.POSITIVE_INFINITY;
			return;
		}
		double delta = current.getMean() - previous.getMean();
		// The cast comes before the product so n1*n2 is not computed in int. E.g. 2 values of mean
		// 1 and 1 of mean 4: 2*1/3*9 = 6.
		current.d = ((double) current.n * previous.n) / (current.n + previous.n) * delta * delta;
	}
}
