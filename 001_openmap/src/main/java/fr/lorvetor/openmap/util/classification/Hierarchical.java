package fr.lorvetor.openmap.util.classification;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeSet;

/**
 * Ascending hierarchical classification of the sorted data: each distinct
 * value starts as a class, then the two neighbouring classes with the
 * smallest distance are merged until nbClasses classes remain. Subclasses
 * give the distance between a class and the previous one.
 */
public abstract class Hierarchical extends ClassificationOfDouble {

	public Hierarchical(ArrayList<Double> data, int nbClasses) {
		super(data, nbClasses);
	}

	/**
	 * Sets current.d, the distance between current and previous (the class
	 * before it, null for the first class).
	 */
	protected abstract void updateDistance(HClass current, HClass previous);

	/** orders the classes by distance to their previous class */
	private static final Comparator<HClass> byDistance = new Comparator<HClass>() {
		public int compare(HClass c1, HClass c2) {
			int c = Double.compare(c1.d, c2.d);
			// Ties fall back to min, which differs between disjoint classes, so the TreeSet never
			// treats two classes at the same distance as one and drops either.
			return c != 0 ? c : Double.compare(c1.min, c2.min);
		}
	};

	@Override
	protected void initBreaks() {
		// one class for each distinct value (data are sorted)
		HClass first = null, last = null;
		int nb = 0;
		for (double value : data) {
			// Data are sorted, so equal values are adjacent and share one class.
			if (last != null && last.max == value) {
				last.addValue(value);
				continue;
			}
			HClass c = new HClass(value);
			if (last == null) first = c;
			else { last.next = c; c.previous = last; }
			last = c;
			nb++;
		}

		TreeSet<HClass> candidates = new TreeSet<HClass>(byDistance);
		for (HClass c = first; c != null; c = c.next) {
			updateDistance(c, c.previous);
			if (c.previous != null) candidates.add(c);
		}

		// merges the closest class with its previous one
		while (nb > nbClasses && !candidates.isEmpty()) {
			// Always has a previous class, since only such classes are ever added.
			HClass c = candidates.pollFirst();
			HClass previous = c.previous;
			HClass following = c.next;
			// Both neighbours leave the set before their distances change; a TreeSet cannot
			// reorder an element whose key changes in place.
			if (previous.previous != null) candidates.remove(previous);
			if (following != null) candidates.remove(following);

			previous.merge(c);
			nb--;

			updateDistance(previous, previous.previous);
			if (previous.previous != null) candidates.add(previous);
			if (following != null) {
				updateDistance(following, previous);
				candidates.add(following);
			}
		}

		// breaks between the classes
		int i = 1;
		// Break between neighbours is the midpoint of the gap, e.g. classes [1, 2] and [5] give
		// 3.5.
		for (HClass c = first; c != null && c.next != null && i < nbClasses; c = c.next) {
			breaks[i++] = (c.max + c.next.min) / 2;
		}
		while (i < nbClasses) breaks[i++] = breaks[nbClasses];
	}
}
