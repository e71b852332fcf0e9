package fr.lorvetor.openmap.util.classification;

import java.util.ArrayList;

/**
 * Class i is closed once its own sum reaches total*(2i-1)/k^2, so later classes take larger shares
 * of the total.
 */
public class Classif2Iplus1divK2 extends ClassificationOfDouble {

	public Classif2Iplus1divK2(ArrayList<Double> data, int nbClasses) {
		super(data, nbClasses);
	}

	/*
	 * Class i (1..k) is closed once its cumulated values reach total*(2i-1)/k^2,
	 * without splitting equal values; the last class takes what remains.
	 */
	@Override
	protected void initBreaks() {
		double total = 0;
		for (double value : data) {
			total += value;
		}

		double cumul = 0, qfr=0, seuil;
		int currentClass = 1; // we get breaks for class 1 up to class nbClasses
		// These thresholds add up to the total because 2i-1 summed over 1..k is k^2. With k=3 and
		// total 90 they are 10, 30 and 50.
		seuil = (double)total * ((currentClass-1)*2 + 1) / (nbClasses*nbClasses);

		int currentClasseffectif = 0;

		// init() recomputes these counts from the breaks right after this method returns.
		counts = new int[breaks.length-1];

		for (int i=0; i<data.size(); i++) {
			double value = data.get(i);

			currentClasseffectif++;
			qfr += value;
			if (qfr>=seuil && (i+1>=data.size() || value!=data.get(i+1))) { 
					breaks[currentClass] = (i+1<data.size()) ? 
							(value+data.get(i+1))/2 : value;
					counts[currentClass-1] = currentClasseffectif;
					
					cumul += qfr;
					
					currentClass++;
					currentClasseffectif = 0;
					qfr = 0;

					seuil = (currentClass<nbClasses+1) ?
							(double)total * ((currentClass-1)*2 + 1) / (nbClasses*nbClasses) :
							(double)total - cumul;
			}
		} 
		// Classes that were never closed repeat the last break found, so they stay empty.
		for (int c = currentClass; c < nbClasses || (c == nbClasses && currentClasseffectif == 0); c++) {
			breaks[c] = breaks[currentClass-1];
		}
		if (currentClasseffectif != 0) counts[nbClasses-1] = currentClasseffectif;
	}
}
