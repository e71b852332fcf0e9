/*
 * Sorts string values into classes bounded by a breaks array of strings. Data come from a
 * DataStorageIterator column, from a list, or from another classification (doubles converted with
 * String.valueOf), and each path stores the list and calls init. Counting places a string by
 * lexicographic comparison with the upper breaks. getClass instead needs an exact match with one
 * of the breaks, and the text methods render breaks and counts.
 */
package fr.lorvetor.openmap.util.classification;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;

import java.util.ArrayList;
import java.util.Collections;

public abstract class ClassificationOfString extends Classification {
	public ClassificationOfString(ArrayList<String> data, int nbClasses) { super(nbClasses); reInit(data, nbClasses); }

	// ################ Data ################
	
	public void reInit(DataStorageIterator dsi, String dataColumnName) {
		// Null cells are stored as empty strings, so the list keeps one entry per record read. The
		// iterator is only reset after the scan.
		data = new ArrayList<String>();
		while (dsi.hasNext()) {
			DataObject dataObject = dsi.next();
			Object d = dataObject.getData(dataColumnName);
			data.add((d!=null)?d.toString():"");
		}
		dsi.reset();
		init();
	}

	/**
	 * Null data skips init, leaving the previous breaks and counts in place.
	 */
	public void reInit(ArrayList<String> data, int nbClasses) {
		this.data = data;
		this.nbClasses = nbClasses;
		if (data != null) init();
	}
	
	public boolean hasNoData() { return data == null || data.size() == 0; }

	public void unsetData() { data = null; }

	
	protected ArrayList<String> data;

	// ################ Breaks ################

	protected String[] breaks = null; // breakpoints of classes (nb of classes = breaks.length-1)
	
	public String[] getBreaks() { return breaks; }
	
	/**
	 * A string is counted in the first class whose upper break sorts strictly after it. Example:
	 * breaks {"a", "m", "z"} put "b" in class 0 and "m" in class 1; "z" and later strings are
	 * counted in no class.
	 */
	protected void initCountsFromBreaks() {
		counts = new int[breaks.length-1];
		for (int i=0; i<counts.length; i++) counts[i] = 0;
		for (String s: data) {
			for (int b=0; b<breaks.length-1; b++) {
				if (s.compareTo(breaks[b+1])<0) { // right exclusive
					counts[b]++;
					break;
				}
			}
		}
	}
	
	// ################ Getting class from data ################
	public int getClass(Object o) {
		// The value must equal one of breaks[1] to breaks[nbClasses]; a match at breaks[i] returns
		// i-1, and no match returns nbClasses. Example: breaks {"-", "red", "blue"} give "blue" 1
		// and "green" 2.
		if (breaks == null) return 0;
		if (o == null) return -1; // no value
		String v = o.toString();
		int i;
		for (i=1; i<=nbClasses; i++) {
			if (breaks[i].equals(v)) return i-1;
		}
		return i-1;
	}

	public String getBreaksAsString() {
		if (breaks == null) return "";
		StringBuilder s = new StringBuilder();
		for (String b:breaks) {
			s.append("\t"); s.append(b);
		}
		return s.toString();
	}

	public void reInit(Classification c, int nbClasses) {
		// note that for Customized* classifications, they will initialize their data from the concrete realClassif
		c = c.getRealClassif();
		ArrayList<String> data;
		// Doubles are converted into a new list, so 2 becomes "2.0"; a string source's list is
		// shared, not copied. Unlike the double version, no 32-class cap applies.
		if (c instanceof ClassificationOfDouble) { // Double to String
	    	ClassificationOfDouble cod = (ClassificationOfDouble)c;
	    	if (cod.data == null) 
	    		data = null;
	    	else {
		    	data = new ArrayList<String>(cod.data.size());
		    	for (double d:cod.data) data.add(String.valueOf(d));	    		
	    	}
		} else if (c instanceof ClassificationOfString ) { // String to String
	    	data = ((ClassificationOfString)c).data;
		} else {
			Debug.error("### ClassificationOfString.reInit with an unknown Classification! ### " + c.getClass());
			return;
		}
		reInit(data, nbClasses);
	} 

	// ################ Text Representation ################
	public String toString() {		
		StringBuilder ret = new StringBuilder(super.toString());
		int totalcounts = 0;
		ret.append("#"+nbClasses + " [");
		if (breaks != null) {
			for (int i=0; i<breaks.length-1; i++) {
				ret.append(breaks[i]);
				if (counts != null) {
					ret.append("("+counts[i]+")"); 
					totalcounts += counts[i]; 
				}
				ret.append(", "); 
			}
			ret.append(breaks[breaks.length-1]);
		}
		ret.append(" ] ");
		if (counts != null) { ret.append("("+totalcounts+") "); }
		if (breaks != null) { ret.append(breaks.length); }
		return ret.toString();
	}

	/**
	 * Sorting here reorders the live data list as a side effect.
	 */
	public String dump() {
		Collections.sort(data);
		String ret = "Data "+"("+data.size() + ") [";
		for (String d:data) ret += String.format("%s; ", d);
		return ret + "]";
	}

	@Override
	public String getClassText(int i) {
		// Example: breaks {"a", "m", "z"} give "[ a - m]" and "] m - z]".
		if (breaks != null && i+1<breaks.length)
			return (i==0 ? "[ " : "] ") + breaks[i] + " - " + breaks[i+1] + "]";
		return "";
	}
	public String[] getClassesTexts() {
		int nbTexts = 0;
		if (breaks != null) nbTexts = breaks.length-1;
		String[] texts = new String[nbTexts];
		for (int i=0;i<nbTexts; i++) texts[i] = getClassText(i);
		return texts;
	}
}
