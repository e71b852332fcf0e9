/*
 * Builds a thematic layer's legend entries, up to three value/pixel-size pairs ordered max first
 * and min last, from a value range and a Resizer. The constructor derives a power-of-ten step from
 * the range, moves max and min by that step until their sizes fit between MINSIZE and MAXSIZE, and
 * adds a mean entry when the two sizes are far enough apart. Accessors read entries by index. The
 * property methods persist values under prefix + "value." + index, and the setters recompute sizes
 * with the current resizer.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

import com.bbn.openmap.util.Debug;

import java.text.NumberFormat;
import java.util.Properties;

public class MinMeanMaxValuesAndSizes {
	/**
	 * Each index is a position in the entry array; with three entries, max is at 0, mean at 1 and
	 * min at 2.
	 */
	public static enum typeValue {
		MIN(2), MEAN(1), MAX(0);

		private int index;

		typeValue(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}

	public static int MINSIZE = 2;
	public static int MAXSIZE = 60;
	public final static String valuePropertyString = "value";

	private ValueAndSize[] data;
	private Resizer resizer;

	private static class ValueAndSize {
		public String value;

		public int size;

		public double numericalValue;

		public ValueAndSize(double valueAsNumber, int size) {
			this.size = size;
			// Holds a locale-formatted label for display, while numericalValue keeps the exact
			// double.
			value = NumberFormat.getInstance().format(valueAsNumber);
			numericalValue = valueAsNumber;
		}

		@Override
		public String toString() {
			return "(" + value + " = " + numericalValue + " -> " + size + ")";
		}
	}

	public MinMeanMaxValuesAndSizes(Resizer resizer, MinMaxValues minMaxValues) {
		this.resizer = resizer;
		double maxValue = minMaxValues.getPMax();
		double minValue = minMaxValues.getPMin();
		// For example, a range of 850 gives log10 2.93, floored to 2, so the step is 100.
		double unitStep = roundToPowerOf10((maxValue - minValue), 0);
		Debug.message("Legend", "MinMeanMaxValuesAndSizes " + maxValue + " - " + minValue + " = " + unitStep + " [ "
				+ minMaxValues);
		// A range below 1 yields a single entry at max.
		if (maxValue - minValue < 1) {
			data = new ValueAndSize[1];
			data[0] = new ValueAndSize(maxValue, Math.round(resizer
					.getSize(maxValue)));
			return;
		}
		// With step 100, a max of 850 rounds to 900 and a min of 37 floors to 0.
		maxValue = Math.round(maxValue / unitStep) * unitStep;
		minValue = Math.floor(minValue / unitStep) * unitStep;

		int maxSize = Math.round(resizer.getSize(maxValue));
		int minSize = Math.round(resizer.getSize(minValue));

		Debug.message("Legend2", "MinMeanMaxValuesAndSizes " + unitStep + " "
				+ minValue + " < " + maxValue + " --> " + minSize + " < "
				+ maxSize);

		// min et max trop proche pour etre represente sur une legende
		if (maxSize - minSize < 1) {
			data = new ValueAndSize[1];
			data[0] = new ValueAndSize(maxValue, maxSize);
			return;
		}

		// Lowers max one step at a time until its size no longer exceeds MAXSIZE.
		while (maxSize > MAXSIZE) {
			maxValue -= unitStep;
			maxSize = Math.round(resizer.getSize(maxValue));
		}
		// When max is too small to draw, the step shrinks tenfold and max is rebuilt from one step
		// upward until its size passes MAXSIZE.
		if (maxSize < MINSIZE) {
			unitStep /= 10;
			maxValue = unitStep;
			while (maxSize <= MAXSIZE) {
				maxValue += unitStep;
				maxSize = Math.round(resizer.getSize(maxValue));
			}
		}
		// A finer step when max spans fewer than three steps lets min move in smaller increments.
		if (maxValue < 3 * unitStep)
			unitStep /= 10;

		// Keeps the rounded starting min so each retry below restarts from it.
		ValueAndSize tmp = new ValueAndSize(minValue, minSize);
		// retry from the initial min with a finer step while the min size
		// stays too large compared to the max size
		while (true) {
			while (minSize < MINSIZE) {
				minValue += unitStep;
				minSize = Math.round(resizer.getSize(minValue));
			}

			// Integer division, so a maxSize of 60 compares against 20.
			if (tmp.size > maxSize / 3 || minSize <= maxSize / 3)
				break;
			unitStep /= 10;
			minValue = tmp.numericalValue;
			minSize = tmp.size;
		}
		// Fewer than 5 pixels between the ends leaves no room for a mean entry.
		int nbIndex = (maxSize - minSize < 5) ? 2 : 3;
		data = new ValueAndSize[nbIndex];
		data[0] = new ValueAndSize(maxValue, maxSize);
		data[nbIndex - 1] = new ValueAndSize(minValue, minSize);

		if (nbIndex == 3)
			data[1] = newMeanValueAndSize(data[nbIndex - 1], data[0], resizer);
		Debug.message("Legend", toString());
	}

	private ValueAndSize newMeanValueAndSize(ValueAndSize max,
			ValueAndSize min, Resizer resizer) {
		double mean;
		// If min's size is at most 2, the mean is half of max's value; otherwise it is the
		// midpoint, so 100 and 900 give 500.
		if (min.size <= 2)
			mean = max.numericalValue / 2;
		else
			mean = min.numericalValue
					+ (max.numericalValue - min.numericalValue) / 2;

		Debug.message("Legend2", "newMeanValueAndSize (min.size " + min.size
				+ ") " + min + " < " + max + " --> " + mean);

		return new ValueAndSize(mean, Math.round(resizer.getSize(mean)));
	}

	/**
	 * @param up
	 *            number of orders of magnitude added to the result
	 * @return the greatest power of 10 not above d, shifted by up orders of
	 *         magnitude
	 */
	private double roundToPowerOf10(double d, int up) {
		// For example, d = 850 and up = 0 give 100.
		return Math.pow(10, up + (int) Math.floor(Math.log10(d)));
	}

	public int getSize() {
		return data == null ? 0 : data.length;
	}

	public int getSize(int i) {
		// An index past the end gives 0 instead of throwing.
		return (data == null || i >= data.length || data[i] == null) ? 0
				: data[i].size;
	}

	public String getValue(int i) {
		// Unlike getSize(int), there is no bounds check here.
		return (data[i] == null) ? "" : data[i].value;
	}

	public double getNumericValue(int i) {
		return (data[i] == null) ? 0 : data[i].numericalValue;
	}

	public typeValue getTypeValue(int index) {
		for (typeValue t : typeValue.values()) {
			if (t.getIndex() == index)
				return t;
		}
		// Reached for an index that no constant uses, such as 3.
		return null;
	}

	@Override
	public String toString() {
		String ret = "";
		for (int i = 0; i < getSize(); i++) {
			ret += "" + i + " " + data[i] + "\n";
		}
		return ret;
	}

	public void setProperties(String prefix, Properties properties) {
		for (int i = 0; i < data.length; i++) {
			ValueAndSize vas = data[i];
			String valueAsString = properties.getProperty(prefix
					+ valuePropertyString + "." + i);
			// A missing key keeps the current value; a malformed one throws NumberFormatException.
			double value = (valueAsString == null) ? vas.numericalValue
					: Double.valueOf(valueAsString);
			// The size is truncated by the cast, whereas the constructor rounds it.
			data[i] = new ValueAndSize(value, (int) resizer.getSize(value));
		}
	}

	public Properties getProperties(String prefix, Properties properties) {
		for (int i = 0; i < data.length; i++) {
			ValueAndSize vas = data[i];
			// Writes the same keys that setProperties reads.
			properties.put(prefix + valuePropertyString + "." + i, Double
					.toString(vas.numericalValue));
		}
		return properties;
	}

	public void setResizer(Resizer resizer) {
		this.resizer = resizer;
		for (ValueAndSize vas : data)
			vas.size = (int) resizer.getSize(vas.numericalValue);

	}

	public Resizer getResizer() {
		return resizer;
	}

	public void setValue(typeValue t, double value) {
		data[t.getIndex()] = new ValueAndSize(value, (int) resizer.getSize(value));
	}
}
