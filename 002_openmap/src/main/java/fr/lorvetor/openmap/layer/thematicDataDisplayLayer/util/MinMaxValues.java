package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMOffsetable;
import fr.lorvetor.openmap.util.Util;

/**
 * The extreme values represented by the graphics of a visu, used to build its legend.
 * The values are read from the labels of the symbols (OMOffsetable), or from the
 * attribute {@link #VALUE_ATTRIBUTE} of the other graphics.
 * pMin and pMax are the extremes of the positive part (of the absolute values by
 * default), nMin and nMax those of the negative values.
 */
public class MinMaxValues {

	/** Attribute of an OMGraphic holding the value it represents */
	public static final String VALUE_ATTRIBUTE = "Value";

	/**
	 * Starting from the opposite infinities lets the first value set both bounds. pMin > pMax
	 * afterwards means no value was added.
	 */
	private double pMin = Double.POSITIVE_INFINITY;
	private double pMax = Double.NEGATIVE_INFINITY;
	private double nMin = Double.POSITIVE_INFINITY;
	private double nMax = Double.NEGATIVE_INFINITY;

	public MinMaxValues(double pMin, double pMax, double nMin, double nMax) {
		this.pMin = pMin;
		this.pMax = pMax;
		this.nMin = nMin;
		this.nMax = nMax;
	}

	private MinMaxValues() {
	}

	/**
	 * Values of the graphics of list, taken in absolute value.
	 * 
	 * @return the extreme values, null if no graphic holds a value
	 */
	public static MinMaxValues createMinMaxValues(OMGraphicList list) {
		return createMinMaxValues(list, true);
	}

	/**
	 * @param list the graphics (sub lists included)
	 * @param absolute if true the positive part is made of the absolute values, otherwise
	 *            of the values &gt;= 0 only
	 * @return the extreme values, null if no graphic holds a value in the positive part
	 */
	public static MinMaxValues createMinMaxValues(OMGraphicList list, boolean absolute) {
		if (list == null) {
			return null;
		}
		MinMaxValues mmv = new MinMaxValues();
		mmv.add(list, absolute);
		if (mmv.pMin > mmv.pMax) {
			return null;
		}
		Debug.message("Legend", "MinMaxValues " + mmv);
		return mmv;
	}

	private void add(OMGraphicList list, boolean absolute) {
		// a copy: the list may grow while its layer generates it
		for (OMGraphic omg : list.toArray(new OMGraphic[0])) {
			if (omg instanceof OMOffsetable) {
				// A symbol holds its value in its label text.
				add(valueOf(((OMOffsetable) omg).getLabel()), absolute);
			} else if (omg instanceof OMGraphicList) {
				// Sub lists are walked recursively.
				add((OMGraphicList) omg, absolute);
			} else {
				add(valueOf(omg.getAttribute(VALUE_ATTRIBUTE)), absolute);
			}
		}
	}

	private void add(double value, boolean absolute) {
		// Missing or unparsable values (NaN) and infinities are skipped, so they never widen the
		// range.
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return;
		}
		if (value < 0) {
			nMin = Math.min(nMin, value);
			nMax = Math.max(nMax, value);
			// When not absolute, a negative value only enters the negative range.
			if (!absolute) {
				return;
			}
			// e.g. -5 when absolute: the negative range gets -5 and the positive range gets 5.
			// Zero counts in the positive part.
			value = -value;
		}
		pMin = Math.min(pMin, value);
		pMax = Math.max(pMax, value);
	}

	/** @return the value of o (see Util.parseDouble), NaN for null */
	private static double valueOf(Object o) {
		// A null value gives NaN, which add skips.
		return (o == null) ? Double.NaN : Util.parseDouble(o).doubleValue();
	}

	/** @return the minimum of the positive part */
	public double getPMin() {
		return pMin;
	}

	/** @return the maximum of the positive part */
	public double getPMax() {
		return pMax;
	}

	@Override
	public String toString() {
		return "[" + pMin + ", " + pMax + "] [" + nMin + ", " + nMax + "]";
	}
}
