package fr.lorvetor.openmap.util.classification;

import fr.lorvetor.openmap.util.Util;

import java.util.ArrayList;
import java.util.Collections;

public class ContinuousClassification extends CustomizedClassificationOfDouble {
	
	public ContinuousClassification(ArrayList<Double> data, int nbClasses) { super(data, nbClasses); }	

	protected void init() {
	    if (data == null) return;
	    // Once breaks are set explicitly, init keeps them and recomputes nothing: no sorting and
	    // no counts.
	    if (initDone) return;
		Collections.sort(data);

        breaks = new double[nbClasses+1];
        breaks[0] = data.get(0);
        breaks[nbClasses] = data.get(data.size()-1);

        initBreaks();
        initCountsFromBreaks();
	}

	private boolean initDone = false; // set once breaks are given explicitly, so that init() keeps them
 	public void setBreaks(String[] s) {
		initDone = true;
		super.setBreaks(s);
	}

	
	/*
	 * drop off between breaks according to index of classes
	 */
	protected void initBreaks() {

		double N = data.size();
		for (int i=1; i<nbClasses; i++) {
			// Break i lies midway between sorted values d and d+1. With N=10 and k=4, break 1
			// falls between data[2] and data[3]. Near the end it is the maximum.
			int d = (int) Math.floor(i*N/nbClasses);
			breaks[i] = d+1>=N ? data.get(data.size()-1) : (data.get(d)+data.get(d+1))/2;
		}
	}

	// sets the Nth break to v; init() will then keep the breaks
	public void setNthBreak(int n, double v) {
		initDone = true;	// see above setBreaks
		breaks[n] = v;
	}
	
	
	static public class ClassRankAndRatio {
		private int rank;
		private double ratio;
		
		ClassRankAndRatio(int rank, double ratio) { this.rank = rank; 	this.ratio = ratio; }
		
		public int getRank() { return rank; 	}
		
		public double getRatio() { return ratio; 	}
	}
	/*
	 * returns the class rank and position ratio (clamped to [0, 1]) of the value within its class,
	 * or null if the value has no class
	 */
	public ClassRankAndRatio getClassRankAndRatio(Object o) {
		if (breaks == null) return null;
		double d = Util.parseDouble(o);
		if (Double.isNaN(d)) return null; // denotes NaN, thus no data
		int c = getClass(d);
		if (c<0 || c>=breaks.length-1) return null;
		// With breaks 10 and 20, the value 15 gives 0.5. Values below breaks[0] in class 0 clamp
		// to 0.
		double ratio = (d-breaks[c])/(breaks[c+1]-breaks[c]);
		if (ratio<0.0) ratio = 0.0;
		else if (ratio>=1.0) ratio = 1.0;
		return new ClassRankAndRatio(c, ratio);
	}
	
	
}
