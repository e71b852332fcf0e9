package fr.lorvetor.openmap.util.classification;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.DataStorageIterator;

import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

/**
 * A classification of the values of a data column: nbClasses classes whose
 * breaks are computed from the data (see ClassificationOfDouble and
 * ClassificationOfString) or given by the user (see CustomizedClassification).
 * Classes are numbered from 0 to nbClasses-1.
 */
public abstract class Classification {

	/** Greatest number of classes proposed to the user. */
	public static final int MAX_NB_CLASSES = 32;

	/**
	 * Subclasses may change it in init(), for instance discrete classifications set it to the
	 * number of distinct values.
	 */
	protected int nbClasses;

	/** number of data in each class (computed with the breaks) */
	protected int[] counts = null;

	/**
	 * Nothing is computed until data are given.
	 */
	public Classification(int nbClasses) {
		this.nbClasses = nbClasses;
	}

	// ################ Data ################

	/** Reads the values of the column dataColumnName and computes the classes. */
	public abstract void reInit(DataStorageIterator dsi, String dataColumnName);

	/** Takes the data of another classification and computes nbClasses classes. */
	public abstract void reInit(Classification c, int nbClasses);

	/**
	 * When true, setNumberOfClasses stores the new number without computing anything.
	 */
	public abstract boolean hasNoData();

	public abstract void unsetData();

	/** Computes the breaks and the counts from the data. */
	protected abstract void init();

	/**
	 * Recomputes the counts from the current breaks, leaving the breaks as they are.
	 */
	protected abstract void initCountsFromBreaks();

	/**
	 * @return the concrete classification doing the work: this one, or the
	 *         one a Customized classification delegates to
	 */
	public Classification getRealClassif() {
		return this;
	}

	/** @return the name of the class to instantiate to get this classification back */
	public String getClassName() {
		// The full name, so that the class can be loaded from its name.
		return getClass().getName();
	}

	// ################ Classes ################

	public int getNumberOfClasses() {
		return nbClasses;
	}

	/** Changes the number of classes and computes the classes again. */
	public void setNumberOfClasses(int nbClasses) {
		this.nbClasses = nbClasses;
		// Without data, only the number is stored.
		if (!hasNoData())
			init();
	}

	/** @return the model of the spinner choosing the number of classes */
	public SpinnerModel getClassificationNumberModel() {
		// With 0 classes, the spinner shows 1.
		int n = Math.max(1, nbClasses);
		// The maximum is at least 32 but grows to the current number, so a larger number read from
		// properties stays valid. For example, 40 classes give the model (40, 1..40).
		return new SpinnerNumberModel(n, 1, Math.max(n, MAX_NB_CLASSES), 1);
	}

	/** @return the number of data in each class, or null if not computed */
	public int[] getCounts() {
		return counts;
	}

	/**
	 * @return the rank (from 0) of the class of o, nbClasses if o is beyond
	 *         the last class, -1 if o has no value
	 */
	public abstract int getClass(Object o);

	/** @return the nth break (break n is the upper bound of class n-1), 0 for non numeric breaks */
	public double getNthBreak(int n) {
		Classification real = getRealClassif();
		// A classification that is its own real classification returns 0 here.
		return real != this ? real.getNthBreak(n) : 0;
	}

	/**
	 * Sets the breaks given as strings (see getBreaksAsString()). Only
	 * customized classifications keep them: the other ones compute their
	 * breaks from the data.
	 */
	public void setBreaks(String[] s) {
		// Only logs: the breaks stay unchanged.
		Debug.message("Classification", getClass().getName() + " computes its breaks from the data: given breaks ignored");
	}

	// ################ Text Representation ################

	/** @return the breaks separated by tabs, as saved in the properties */
	public abstract String getBreaksAsString();

	/** @return the text of the class i, for a legend for instance */
	public abstract String getClassText(int i);

	/**
	 * The texts of all the classes, from class 0.
	 */
	public abstract String[] getClassesTexts();

	/** @return the data, for debugging */
	public abstract String dump();

	@Override
	public String toString() {
		// Simple class name followed by a space.
		return getClass().getSimpleName() + " ";
	}
}
