package fr.lorvetor.openmap.util.classification;

import java.util.ArrayList;

/**
 * Fixed step classification: the range [min, max] of the data is cut into
 * nbClasses classes of the same width.
 */
public class StepClassification extends ClassificationOfDouble {

	public StepClassification(ArrayList<Double> data, int nbClasses) {
		super(data, nbClasses);
	}

	/* break i is min + i*(max-min)/k */
	@Override
	protected void initBreaks() {
		double min = breaks[0];
		// E.g. range [0, 10] in 4 classes: step 2.5, breaks 2.5, 5, 7.5. A zero range puts every
		// break at min.
		double step = (breaks[nbClasses] - min) / nbClasses;
		for (int i = 1; i < nbClasses; i++) {
			breaks[i] = min + i * step;
		}
	}
}
