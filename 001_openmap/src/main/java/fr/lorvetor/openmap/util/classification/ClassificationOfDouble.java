/*
 * Sorts a list of doubles into nbClasses classes bounded by an ascending breaks array, where
 * breaks[0] is the minimum, breaks[nbClasses] the maximum, and the inner breaks come from the
 * subclass's initBreaks. Data arrive from a DataStorageIterator column, from a list, or from
 * another classification, and every path ends in reInit(list), which calls init: sort, set the end
 * breaks, initBreaks, then initCountsFromBreaks. getClass maps a value to the first class whose
 * upper break is at least that value, and the text methods render the breaks with their counts.
 */
package fr.lorvetor.openmap.util.classification;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.util.Util;

import java.lang.reflect.Constructor;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

public abstract class ClassificationOfDouble extends Classification {
	protected ArrayList<Double> data;

	public ClassificationOfDouble(ArrayList<Double> data, int nbClasses) {
		super(nbClasses);
		reInit(data);
	}
	
	public ClassificationOfDouble(Classification c, int nbClasses) {
		super(nbClasses);
		reInit(c, nbClasses);
	}
	
	// for Customized(Discrete)ClassificationOfDouble the data are set later
	// see Customized(Discrete)ClassificationOfDouble.reInit(Classification c, nbClasses)
	public ClassificationOfDouble(int nbClasses) { super(nbClasses); }
	
	
	// ################ Data ################
	
	public void reInit(DataStorageIterator dsi, String dataColumnName) {
		// A fresh list is built on each call; null or empty cells are skipped, and values that
		// parse to NaN or to an infinity are dropped, so sorting and break computation only see
		// finite numbers.
		data = new ArrayList<Double>();
		// The iterator is rewound before the scan so reading starts at the first record, and
		// rewound again afterwards for the next reader.
		dsi.reset();
		Util.resetMaxNumberFormatExceptionOutput();
		while (dsi.hasNext()) {
			DataObject dataObject = dsi.next();
			Object d = dataObject.getData(dataColumnName);
			if (d == null || "".equals(d.toString())) continue;
			double value = Util.parseDouble(d);
			if (!Double.isNaN(value) && value!=Double.NEGATIVE_INFINITY && value!=Double.POSITIVE_INFINITY)
				data.add(value);
		}
        // Uses the current nbClasses, which this overload leaves unchanged.
        reInit(data);
		dsi.reset();
		Util.resetMaxNumberFormatExceptionOutput();
	}
	
	public void reInit(ArrayList<Double> data, int nbClasses) {
		this.nbClasses = nbClasses;
		reInit(data);
	}

	/**
	 * With no data or a non-positive class count this returns before init, so breaks and counts
	 * keep whatever a previous run left, possibly null.
	 */
	public void reInit(ArrayList<Double> data) {
	    this.data = data;
	    if (hasNoData()) return;
		if (nbClasses<=0) { Debug.error("[Classification] *** Error *** "+nbClasses+" classes wanted"); return; }
	    
	    init();
	}

	/**
	 * Callers must have checked for a non-empty list, as reInit does, because data.get(0) is read.
	 * Collections.sort reorders the given list in place, which also reorders any classification
	 * sharing it. Example: data {3, 1, 2} with 2 classes gives breaks {1, ?, 3}, with breaks[1]
	 * left to initBreaks.
	 */
	protected void init() {
	    if (data == null) return;
		Collections.sort(data);
        breaks = new double[nbClasses+1];
        breaks[0] = data.get(0);
        breaks[nbClasses] = data.get(data.size()-1);

        initBreaks();
        // Runs after initBreaks, so any counts a subclass fills there are replaced by counts
        // derived from the final breaks.
        initCountsFromBreaks();
	}
	
	/**
	 * Called with data sorted and breaks allocated with both ends set; it must fill breaks[1] to
	 * breaks[nbClasses-1].
	 */
	protected abstract void initBreaks();
	
	// initialisation from a different Classification: beware to different ClassificationOfXX types
	public void reInit(Classification c, int nbClasses) {
		// note that for Customized* classifications, they will initialize their data from the concrete realClassif
		c = c.getRealClassif();
		// A string source is parsed into a new list, whereas a double source's list is shared, not
		// copied, so the sort in init reorders the source's data as well.
		ArrayList<Double> data;
		if (c instanceof ClassificationOfString ) { // String to Double
			ClassificationOfString cos = (ClassificationOfString) c;
	    	if (cos.data == null) 
	    		data = null;
	    	else {
		    	data = new ArrayList<Double>(cos.data.size());
		        for (String s:cos.data) data.add(Util.parseDouble(s));	    		
	    	}
		} else if (c instanceof ClassificationOfDouble ) { // Double to Double
	    	data = ((ClassificationOfDouble)c).data;
		} else {
			Debug.error("### ClassificationOfDouble "+getClass()+" reInit with an unknown Classification! ### " + c.getClass());
			return;
		}
		
		// The class count is capped at 32 before reinitialising.
		if (nbClasses > 32) nbClasses = 32;	// at most 32 classes
		reInit(data, nbClasses);
		
	}
	
	public boolean hasNoData() {
		return data == null || data.size() == 0;
	}

	public void unsetData() {
		this.data = null;
	}

	// ################ Breaks ################

	protected double[] breaks = null; // breakpoints of classes (nb of classes = breaks.length-1)
	
	public double[] getBreaks() { return breaks; }
	
	/**
	 * A null breaks array or an index past the last break yields 0.
	 */
	public double getNthBreak(int c) {
		return breaks != null && c<=breaks.length-1 ? breaks[c] : 0;
	}
	
    /**
     * Each value goes to the first class whose upper break is at least the value, so a value equal
     * to a break falls into the lower class. Example: breaks {0, 10, 20} put 10 in class 0 and
     * 10.5 in class 1; a value above 20 is counted in no class.
     */
    protected void initCountsFromBreaks() {
    	counts = new int[breaks.length-1];
    	for (int i=0; i<counts.length; i++) counts[i] = 0;
    	for (double value: data) {
    		for (int b=0; b<breaks.length-1; b++) {
    			if (value <= breaks[b+1]) { // right inclusive
    				counts[b]++;
    				break;
    			}
    		}
    	}
    }

	// ################ Getting class from data ################
    @Override
	public int getClass(Object o) {
		// 0 is returned while no breaks exist, and -1 marks a null or NaN value as having no data.
		if (breaks == null) return 0;
		if (o == null) return -1; // no value (Util.parseDouble would read 0)
		double d = Util.parseDouble(o);
		if (Double.isNaN(d)) return -1; // denotes NaN, thus no data
		return getClass(d);
	}

	/**
	 * A value below breaks[0] lands in class 0. One above the last break leaves the loop with c
	 * equal to breaks.length, so the result is one past the last class. Example: breaks {0, 10,
	 * 20} and 2 classes send 25 to class 2.
	 */
	public int getClass(double d) {
		int c;
		for (c=1;c<=nbClasses && c<breaks.length;c++) {
			if (d <= breaks[c]) // right inclusive
				return c-1;
		}
		return c-1;
	}

	// ################ Text Representation ################

	@Override
	public String toString() {
		// Each lower break is printed with four decimals followed by its count, the last break as
		// is, then the total count and the number of breaks.
		StringBuilder ret = new StringBuilder(super.toString());
		int totalcounts = 0;
		ret.append(nbClasses + " [");
		if (breaks != null) {
			for (int i=0; i<breaks.length-1; i++) {
				ret.append(String.format("%10.4f",breaks[i]));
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

	public String dump() {
		// Sorting here reorders the live data list as a side effect.
		Collections.sort(data);
		String ret = "Data "+"("+data.size() + ") [";
		for (double d:data) ret += String.format("%10.4f; ", d);
		return ret + "]";
	}

	@Override
	public String getClassText(int i) {
		// Only the first class shows a closed lower bound. Example: breaks {1, 5, 9} give "[ 1 -
		// 5]" and "] 5 - 9]", formatted by the default locale's NumberFormat.
		if (breaks != null && i+1<breaks.length)
			return (i==0 ? "[ " : "] ") + NumberFormat.getInstance().format(breaks[i])
				+ " - " + NumberFormat.getInstance().format(breaks[i+1]) + "]";
		return "";
	}
	
	/**
	 * Returns an empty array while breaks is null.
	 */
	public String[] getClassesTexts() {
		int nbTexts = 0;
		if (breaks != null) nbTexts = breaks.length-1;
		String[] texts = new String[nbTexts];
		for (int i=0;i<nbTexts; i++) texts[i] = getClassText(i);
		return texts;
	}
	
	public String getBreaksAsString() {
		if (breaks == null) return "";
		StringBuilder s = new StringBuilder();
		for (double b:breaks) {
			s.append("\t"); s.append(b);
		}
		return s.toString();
	}
	
	/**
	 * Script for test & debugging
	 */
	public static void main(String[] args) {
		if (args.length <3) {
			System.err.println("usage: java fr.lorvetor.openmap.util.classification.Classification <className> <nbClasses> <nbData> [<maxValue>]"); return;
		}
		ArrayList<Double> data = new ArrayList<Double>();
		String className = args[0];
		int n = Integer.parseInt(args[1]);
		int N = Integer.parseInt(args[2]);
		// With more than four arguments, every argument from args[2] on is a data value, so the
		// nbData argument becomes the first value and N is recounted.
		if (args.length>4) { // explicit values
			N = args.length-2;
			for (int i=2; i<args.length; i++) { data.add(Double.parseDouble(args[i])); }			
		} else { // giving number of data
			double maxValue = 70;
			if (args.length == 4) { maxValue = Double.parseDouble(args[3]); }
			// Random values have magnitude below maxValue and are positive with probability 0.75.
			for (int i=0; i<N; i++) { data.add((Math.random()>0.25 ? 1 : -1)*maxValue*Math.random()); }
		}
		// creating classification
		ClassificationOfDouble c;
		try {
			Class cls = Class.forName("fr.lorvetor.openmap.util.classification."+className); 
			Constructor[] constructors = cls.getConstructors();
			// The classification is built with the first public constructor of the named class,
			// given (data, n).
			c = (ClassificationOfDouble) constructors[0].newInstance(data, n);
		} catch (Exception e) {
			Debug.error("construction failure for "+className);
			e.printStackTrace(); return;
		}
		// sort debug/test
		int nb = 0; int total = 0;
	    int previouscc = 1;
	    // The list passed to the constructor was sorted in place by init, so runs of equal class
	    // indices are tallied, and the totals are compared with N.
	    for (double value: data) { // sorted correctly
	    	int cc = c.getClass(value);
	   		if (cc ==  previouscc) { nb++; }
	   		else { 
	   			total+=nb;
	   			previouscc = cc; 
	   			nb = 1; 
	   		} 
	    }
	    total+=nb;
	    if (total != N) return;
	}
}
