package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import com.bbn.openmap.omGraphics.OMColor;
import com.bbn.openmap.omGraphics.OMPoly;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Offseter;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.MultiColumnsRep;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Offsetable;

import java.awt.Paint;

/**
 * A box plot at a pixel offset from a lat/lon, which the user can move with
 * the mouse (see OMOffsetable). The values, in pixels from the offset point
 * in the direction of the orientation, are the low whisker (NaN if none), the
 * first quartile, the median, the third quartile and the high whisker (NaN if
 * none): a box goes from the first to the third quartile, crossed by the
 * median, and the whiskers go from the box to the extreme values.
 */
@SuppressWarnings("serial")
public class OMBoxPlot extends OMOffsetable {

	/** The values, in pixels along the orientation. */
	protected double[] values;
	/** The width of the box, in pixels. */
	protected double barsWidth;
	protected MultiColumnsRep.Orientation orientation;
	/** The box between the quartiles. */
	protected OMPoly box;

	/**
	 * @param x
	 *            x offset of the box plot from the lat/lon
	 * @param y
	 *            y offset of the box plot from the lat/lon
	 * @param barsWidth
	 *            the width of the box, in pixels
	 * @param values
	 *            low whisker, first quartile, median, third quartile, high
	 *            whisker, in pixels
	 * @param labels
	 *            the values as texts
	 * @param linePaint
	 *            the paint of the edges
	 * @param fillPaint
	 *            the paint of the box
	 * @param orientation
	 *            the direction of the growing values
	 */
	public OMBoxPlot(Offsetable offsetable, String key, double lat, double lon, int x, int y, double barsWidth,
			double[] values, String[] labels, Paint linePaint, Paint fillPaint,
			MultiColumnsRep.Orientation orientation, boolean offsetVisible, boolean lineVisible) {
		super(offsetable, key, lat, lon, x, y, Offseter.NO_MID, Offseter.NO_MID, join(labels), offsetVisible,
				lineVisible);
		this.values = values;
		this.barsWidth = barsWidth;
		// A null orientation means values grow upward.
		this.orientation = (orientation == null) ? MultiColumnsRep.Orientation.UP : orientation;
		// init must run before the paints are set, because setFillPaint passes the fill on to the
		// box that init creates.
		init();
		setLinePaint(linePaint);
		setFillPaint(fillPaint);
	}

	private static String join(String[] labels) {
		StringBuffer sb = new StringBuffer();
		if (labels != null) {
			for (String l : labels) {
				if (l != null && !"".equals(l)) {
					// Null and empty labels are skipped and the others are joined with single
					// spaces: {"a", "", "b"} gives "a b".
					sb.append(sb.length() > 0 ? " " : "").append(l);
				}
			}
		}
		return sb.toString();
	}

	private double value(int i) {
		// A missing array or an index out of range reads as NaN, so that part is simply not drawn.
		return (values != null && i >= 0 && i < values.length) ? values[i] : Double.NaN;
	}

	private void init() {
		double half = barsWidth / 2;
		double q1 = value(1), median = value(2), q3 = value(3);
		// The high whisker is the last value, and only when there are at least 5; with 4 values,
		// index 3 is the third quartile and there is no high whisker.
		double low = value(0), high = (values != null && values.length >= 5) ? value(values.length - 1) : Double.NaN;
		// Size is twice the largest absolute value drawn: values from -10 to 30 give 60.
		size = 0;
		for (double v : new double[] { low, q1, median, q3, high }) {
			if (!Double.isNaN(v)) {
				size = Math.max(size, 2 * Math.abs(v));
			}
		}
		// The box needs both quartiles; the median line and the whiskers are drawn on their own.
		if (!Double.isNaN(q1) && !Double.isNaN(q3)) {
			box = newPoly(new double[] { q1, -half, q3, -half, q3, half, q1, half });
			box.setIsPolygon(true);
			addSymbol(box);
		}
		if (!Double.isNaN(median)) {
			addSymbol(newPoly(new double[] { median, -half, median, half }));
		}
		// Whisker caps are half the width of the box.
		addWhisker(q1, low, half / 2);
		addWhisker(q3, high, half / 2);
	}

	/** A line from the box to an extreme value, ended by a cap. */
	private void addWhisker(double from, double to, double capHalf) {
		if (Double.isNaN(from) || Double.isNaN(to)) {
			return;
		}
		addSymbol(newPoly(new double[] { from, 0, to, 0 }));
		addSymbol(newPoly(new double[] { to, -capHalf, to, capHalf }));
	}

	/**
	 * @param pts
	 *            (along the orientation, across) pairs, in pixels from the
	 *            offset point
	 */
	private OMPoly newPoly(double[] pts) {
		int[] xy = new int[pts.length];
		// pts holds (along, across) pairs, so its length must be even.
		for (int i = 0; i < pts.length; i += 2) {
			int[] p = toXY(pts[i], pts[i + 1]);
			xy[i] = offX + p[0];
			xy[i + 1] = offY + p[1];
		}
		// With COORDMODE_ORIGIN, every xy pair is a pixel offset from the lat/lon, already shifted
		// by offX and offY.
		return new OMPoly(lat, lon, xy, OMPoly.COORDMODE_ORIGIN);
	}

	/** @return the pixel offset of a point given along and across the orientation */
	private int[] toXY(double along, double across) {
		long a = Math.round(along), c = Math.round(across);
		// Screen y grows downward, so UP (the default) negates along: along 10, across 3 gives (3,
		// -10).
		switch (orientation) {
		case DOWN:
			return new int[] { (int) c, (int) a };
		case RIGHT:
			return new int[] { (int) a, (int) c };
		case LEFT:
			return new int[] { (int) -a, (int) c };
		default:
			return new int[] { (int) c, (int) -a };
		}
	}

	/** Only the box is filled. */
	@Override
	public void setFillPaint(Paint paint) {
		fillPaint = (paint == null) ? OMColor.clear : paint;
		if (box != null) {
			box.setFillPaint(paint);
		}
	}

	/**
	 * Places the label of a value beside the box, at the height of the value;
	 * a criteria label on the other side.
	 */
	@Override
	public void translateLabel(int rank, MultiColumnsRep.Orientation orientation, OMLabel oml, int fontSize,
			boolean isValue) {
		double v = value(rank);
		// A rank with no value falls back to the placement of the superclass.
		if (Double.isNaN(v)) {
			super.translateLabel(rank, orientation, oml, fontSize, isValue);
			return;
		}
		// Value labels sit on the positive side, 2 pixels past the box edge, and others on the
		// negative side: barsWidth 10 puts them at +7 or -7 across.
		int[] p = toXY(v, (isValue ? 1 : -1) * (barsWidth / 2 + 2));
		oml.translate(offX + p[0], offY + p[1]);
	}
}
