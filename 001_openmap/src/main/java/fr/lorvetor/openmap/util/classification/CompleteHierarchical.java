/*
 * Sets a class's merge distance to its maximum minus the previous class's minimum; the first class
 * gets positive infinity.
 */
package fr.lorvetor.openmap.util.classification;

import java.util.ArrayList;

public class CompleteHierarchical extends Hierarchical {
	public CompleteHierarchical(ArrayList<Double> data, int nbClasses) { super(data, nbClasses); }

	@Override
	protected void updateDistance(HClass current, HClass previous) {
	    if (previous==null) { current.d = Double.POSITIVE_INFINITY; return; }
	    current.d = current.max-previous.min;
	}
}
