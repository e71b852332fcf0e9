/*
 * Wraps a real classification whose breaks can be set by hand. reInit(Classification) picks its
 * type: a string source gives a customized string classification, a DiscreteOfDouble gives a
 * customized discrete one, and anything else gives a customized double one. It then passes the
 * source to it. Most methods forward to it and return a default while it is null. The data-list
 * constructor and the iterator reInit do nothing, so realClassif stays null until
 * reInit(Classification) or setBreaks is called.
 */
package fr.lorvetor.openmap.util.classification;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.DataStorageIterator;

import java.util.ArrayList;

import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

/*
 * Delegates to a customized concrete classification (of Double or of String) whose breaks can be set
 */
public class Customized extends Classification implements CustomizedClassification {
	private Classification realClassif; 
	public Customized(ArrayList<Object> data, int nbClasses) { super(nbClasses); }

	public Customized(Classification classif, int nbClasses) { super(nbClasses); reInit(classif, nbClasses);	}
	
	public Classification getRealClassif() { return realClassif; }
	
	public SpinnerModel getClassificationNumberModel() {
		// While no real classification exists, the spinner is fixed at the current count.
		return realClassif==null ? 
				new SpinnerNumberModel(nbClasses, nbClasses, nbClasses, 0) : // just to avoid null pointers
				realClassif.getClassificationNumberModel();
	}
	
	public void reInit(DataStorageIterator dsi, String dataColumnName) {
	}
	public void reInit(Classification c, int nbClasses) {
		if (c == null) return;
		
		// switch classes !
		if (c.getRealClassif() instanceof ClassificationOfString)
			realClassif = new CustomizedClassificationOfString(null, nbClasses);
		else  
			realClassif =  (c instanceof DiscreteOfDouble) ?
				new CustomizedDiscreteOfDouble(null, nbClasses) :
				new CustomizedClassificationOfDouble(null, nbClasses);
		// ... and pass the data
		realClassif.reInit(c, nbClasses);
	}
	
	public boolean hasNoData() { return realClassif == null || realClassif.hasNoData(); }
	
	public void unsetData() { if (realClassif != null) realClassif.unsetData(); }
	
	/**
	 * The counts array is taken from the real classification, so both refer to the same array.
	 */
	protected void initCountsFromBreaks() { 
		if (realClassif != null) {
			realClassif.initCountsFromBreaks();
			counts = realClassif.getCounts();
		} else
			counts = null;
	}

	public int getClass(Object o) { return realClassif==null ? -1: realClassif.getClass(o); }
	
	public String toString() {
		return super.toString()+ (realClassif==null? " null" : realClassif.toString());
	}

	public String dump() { return realClassif==null? "null" : realClassif.dump(); }

	// texts for a classification's axis or legend, for instance
	public String getClassText(int c) { return realClassif==null ? "" : realClassif.getClassText(c); }
	public String[] getClassesTexts() {	return realClassif==null ? null : realClassif.getClassesTexts(); }

	public String getBreaksAsString() { return realClassif==null?"":realClassif.getBreaksAsString(); }

	public void setNumberOfClasses(int nbClasses) {
		this.nbClasses = nbClasses;
		if (realClassif != null) realClassif.setNumberOfClasses(nbClasses);
	}
	
	/**
	 * The count is copied back because the real classification may have changed it.
	 */
	protected void init() { if (realClassif != null) {realClassif.init(); nbClasses = realClassif.nbClasses; }	}

	/**
	 * Numeric breaks are accepted only by a customized double classification; otherwise an error
	 * is logged and nothing changes.
	 */
	public void setNthBreak(int n, double v) {
		if (!(realClassif instanceof CustomizedClassificationOfDouble)) {
			Debug.error("Customized: realClassif is either null or not a ClassificationOfDouble");
			return;
		}
		((CustomizedClassificationOfDouble)realClassif).setNthBreak(n, v);
	}
	

	public String getClassName() { return realClassif==null ? "" : realClassif.getClassName(); 	}
	
	public void setBreaks(String[] s) {
		// n+1 break strings define n classes, so a new string classification gets s.length-1
		// classes.
		if (realClassif == null) realClassif = new CustomizedClassificationOfString(null, s.length-1);
		realClassif.setBreaks(s);
	}
}
