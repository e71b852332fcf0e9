package fr.lorvetor.openmap.util.classification;

import java.util.ArrayList;

/**
 * Discrete classification (the "Discrete" choice of the ColorizerPanel): one
 * class for each distinct value, the values being read as strings (see
 * DiscreteOfDouble for numbers).
 */
public class Discrete extends DiscreteOfString {

	/**
	 * Adds nothing to DiscreteOfString.
	 */
	public Discrete(ArrayList<String> data, int nbClasses) {
		super(data, nbClasses);
	}
}
