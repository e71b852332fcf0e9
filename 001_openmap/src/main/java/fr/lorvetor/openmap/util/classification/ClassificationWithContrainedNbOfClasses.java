/*
 * Restricts the class count to a subclass-supplied ascending list of admissible values before
 * computing breaks. A request rounds up to the next admissible value, or down to the largest one
 * when it exceeds them all, and the constructor warns on stderr when the count changes. The
 * spinner model offers only the admissible values.
 */
package fr.lorvetor.openmap.util.classification;

import java.util.ArrayList;

import javax.swing.SpinnerListModel;
import javax.swing.SpinnerModel;

public abstract class ClassificationWithContrainedNbOfClasses extends ClassificationOfDouble {
	public ClassificationWithContrainedNbOfClasses(ArrayList<Double> data, int nbClasses) {
		super(nbClasses);
		reInit(data, getClosestAdmissibleNumberOfClasses(nbClasses));
		if (nbClasses != this.nbClasses) System.err.println("Warning: "+getClass()+" nbClasses "+nbClasses+" \u2192 "+this.nbClasses); 
	}
	
	protected abstract Integer[] getAdmissibleNbClasses();

	/**
	 * Example: with admissible {2, 4, 8}, 1 gives 2, 3 gives 4, 4 stays 4 and 9 gives 8. The list
	 * must be in ascending order for the first larger value to be the nearest one.
	 */
	protected int getClosestAdmissibleNumberOfClasses(int n) {
		Integer[] admissibleNbClasses = getAdmissibleNbClasses();
		for (int i=0; i<admissibleNbClasses.length; i++) {
			if (n == admissibleNbClasses[i]) return n;
			if (n < admissibleNbClasses[i]) return admissibleNbClasses[i];
		}
		return n>admissibleNbClasses[admissibleNbClasses.length-1] ? admissibleNbClasses[admissibleNbClasses.length-1]: n;
	}
	@Override
	public SpinnerModel getClassificationNumberModel() {
		// nbClasses is snapped here without recomputing the breaks.
		nbClasses = getClosestAdmissibleNumberOfClasses(nbClasses);
		SpinnerModel m = new SpinnerListModel(getAdmissibleNbClasses());
		m.setValue(nbClasses);
		return m;
	}
}
