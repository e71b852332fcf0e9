package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * The shapes of the ends of the flows (see OMFlow).
 */
public class ArrowHead {

	/**
	 * The shape of an end of a flow, its name being also its i18n key.
	 */
	public enum ArrowHeadType {
		/** A flat end. */
		NOHEAD("none"),
		/** An arrow head at the end of the flow, a notched tail at its start. */
		ARROW("arrow"),
		/** A triangle pointing out of the flow, at either end. */
		TRIANGLE("triangle"),
		/** The flow narrows to a point. */
		POINT("point");

		private final String name;

		private ArrowHeadType(String name) {
			this.name = name;
		}

		/** @return the name of the shape, also its i18n key */
		public String getName() {
			return name;
		}
	}

	private ArrowHead() {
	}

	/**
	 * @param index
	 *            the index of a shape in ArrowHeadType.values()
	 * @return the shape, NOHEAD for an unknown index
	 */
	public static ArrowHeadType getModel(int index) {
		// Indexes follow declaration order (0 NOHEAD, 1 ARROW, 2 TRIANGLE, 3 POINT), so reordering
		// the constants changes which shape an index gives.
		ArrowHeadType[] types = ArrowHeadType.values();
		return (index >= 0 && index < types.length) ? types[index] : ArrowHeadType.NOHEAD;
	}

	/**
	 * @return the length, along the flow, taken by the shape of an end on a
	 *         flow of half width h
	 */
	static double getLength(ArrowHeadType type, boolean start, double h) {
		switch (type) {
		case ARROW:
			// The notched tail of an arrow cuts into the body, so it takes no length at the start.
			return start ? 0 : headLength(h);
		case TRIANGLE:
		case POINT:
			return headLength(h);
		default:
			return 0;
		}
	}

	private static double headLength(double h) {
		// Never under 6 pixels, so thin flows keep a visible head: h = 1 gives 6, h = 4 gives 12.
		return Math.max(3 * h, 6);
	}

	/**
	 * Adds the outline of an end of a flow, from the left side of the flow to
	 * its right side.
	 * 
	 * @param type
	 *            the shape
	 * @param start
	 *            true for the start of the flow
	 * @param tip
	 *            the end of the flow
	 * @param base
	 *            the end of the body of the flow (getLength() away from the
	 *            tip)
	 * @param ux
	 *            x of the unit vector going out of the flow at this end
	 * @param uy
	 *            y of the unit vector going out of the flow at this end
	 * @param nx
	 *            x of the unit normal pointing to the left side of the flow
	 * @param ny
	 *            y of the unit normal pointing to the left side of the flow
	 * @param h
	 *            half the width of the flow
	 * @param points
	 *            the outline to complete
	 */
	static void addOutline(ArrowHeadType type, boolean start, Point2D tip, Point2D base, double ux, double uy,
			double nx, double ny, double h, List<Point2D> points) {
		// The head is wider than the body by at least 3 pixels a side: h = 1 gives 4, h = 5 gives
		// 10.
		double headHalf = Math.max(2 * h, h + 3);
		switch (type) {
		case ARROW:
			if (start) {
				// notched tail
				double notch = headLength(h) / 2;
				points.add(at(tip, nx, ny, h));
				points.add(new Point2D.Double(tip.getX() - ux * notch, tip.getY() - uy * notch));
				points.add(at(tip, nx, ny, -h));
				return;
			}
			addTriangle(tip, base, nx, ny, h, headHalf, points);
			return;
		case TRIANGLE:
			addTriangle(tip, base, nx, ny, h, headHalf, points);
			return;
		case POINT:
			points.add(at(base, nx, ny, h));
			points.add(tip);
			points.add(at(base, nx, ny, -h));
			return;
		default:
			// NOHEAD and any other type: a flat end straight across the tip.
			points.add(at(tip, nx, ny, h));
			points.add(at(tip, nx, ny, -h));
		}
	}

	private static void addTriangle(Point2D tip, Point2D base, double nx, double ny, double h, double headHalf,
			List<Point2D> points) {
		// Points run from the left side of the body, out to the left barb, to the tip, then back
		// to the right, so the outline keeps its left-to-right order.
		points.add(at(base, nx, ny, h));
		points.add(at(base, nx, ny, headHalf));
		points.add(tip);
		points.add(at(base, nx, ny, -headHalf));
		points.add(at(base, nx, ny, -h));
	}

	private static Point2D at(Point2D p, double nx, double ny, double d) {
		return new Point2D.Double(p.getX() + nx * d, p.getY() + ny * d);
	}
}
