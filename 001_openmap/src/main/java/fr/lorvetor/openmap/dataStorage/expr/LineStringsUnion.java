/*
 * Merges OMLine segments and OMPoly polylines whose end points coincide into longer OMPoly chains.
 * End points are indexed in a QuadTree as (lat, lon) in degrees. The constructor repeatedly takes
 * a remaining graphic, removes it, and grows a chain from its last end (forward) and its first end
 * (backward) through addPoints. The two stacks are then joined into one OMPoly, which is marked as
 * a polygon when its first and last points coincide. The bounding box of all points is kept and
 * returned with the union by getOMDataLocation.
 */
package fr.lorvetor.openmap.dataStorage.expr;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.util.quadtree.QuadTree;

import fr.lorvetor.openmap.dataStorage.BoundingBox;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;

import java.awt.geom.Point2D;
import java.util.ArrayList;

class LineStringsUnion {

	/**
	 * Writes the first and last vertex into p1 and p2. OMLine values are used as returned by
	 * getLL, while OMPoly raw points are converted from radians to degrees.
	 */
	private static void getEnds(OMGraphic o, Point2D p1, Point2D p2) {
		if (o instanceof OMLine) {
			double[]ll = ((OMLine)o).getLL();
			p1.setLocation(ll[0], ll[1]);
			p2.setLocation(ll[2], ll[3]);
		}
		else {
			double [] rawllpts = ((OMPoly)o).getRawllpts();
			p1.setLocation(Math.toDegrees(rawllpts[0]), Math.toDegrees(rawllpts[1]));
			p2.setLocation(Math.toDegrees(rawllpts[rawllpts.length - 2]), Math.toDegrees(rawllpts[rawllpts.length - 1]));
		}
	}

	/**
	 * Extends the stack from its top point. The graphic nearest to that point is accepted only if
	 * one of its ends equals the point exactly. Its remaining vertices are then pushed, and both
	 * of its index entries are removed so it cannot be chained twice. For example, starting from
	 * [B] with segments B→C and C→D, the stack becomes [B, C, D]. p1 and p2 are scratch buffers
	 * overwritten on each step.
	 */
	private static void addPoints(QuadTree<OMGraphic> qt, ArrayList<Point2D> stack, Point2D p1, Point2D p2) {
		while (true) {
			Point2D last = stack.get(stack.size() - 1);
			OMGraphic o = qt.get((float)last.getX(), (float)last.getY());
			if (o == null) return; // no more succ
			getEnds(o, p1, p2);
			if (last.equals(p1)) { // should be p1
				if (o instanceof OMPoly) {
					double [] rawllpts = ((OMPoly)o).getRawllpts();
					// k runs from 2 to length−3 to skip the first vertex, which is already on the
					// stack, and the last vertex, which is pushed next. A 4-vertex poly of 8
					// values pushes vertices 1 and 2 (k = 2 and 4).
					for (int k = 2; k < rawllpts.length - 2; k += 2) stack.add(new Point2D.Double(Math.toDegrees(rawllpts[k]), Math.toDegrees(rawllpts[k + 1])));
				}
				stack.add((Point2D)p2.clone()); // could take the real end of poly
			} else if (last.equals(p2)) { // should be p2, contrary to the reason for pushing
				if (o instanceof OMPoly) {
					double [] rawllpts = ((OMPoly)o).getRawllpts();
					// When the graphic is reached through its last end, the interior vertices are
					// pushed in reverse, from length−4 down to 2, and the first end is pushed
					// last.
					for (int k = rawllpts.length - 4; k > 1; k -= 2) stack.add(new Point2D.Double(Math.toDegrees(rawllpts[k]), Math.toDegrees(rawllpts[k + 1])));
				}
				stack.add((Point2D)p1.clone()); // could take the real end of poly
			} else return; // no more succ (error should not happen)
			qt.remove((float)p1.getX(), (float)p1.getY(), o);
			qt.remove((float)p2.getX(), (float)p2.getY(), o);
		}
	}
	
	private OMGraphicList union = new OMGraphicList();
	private BoundingBox bb;

	public LineStringsUnion(OMGraphicList omgl) {
		QuadTree<OMGraphic> qt = new QuadTree<OMGraphic>();
		BoundingBox bbInRadians = null;
		// Graphics other than OMLine and OMPoly are not indexed and so never appear in the union.
		for (OMGraphic omg: omgl) {
			if (omg instanceof OMLine) {
				double[]ll = ((OMLine)omg).getLL();
				qt.put((float)ll[0], (float)ll[1], omg);
				qt.put((float)ll[2], (float)ll[3], omg);
			}
			if (omg instanceof OMPoly) {
				double [] rawllpts = ((OMPoly)omg).getRawllpts();
				qt.put((float)Math.toDegrees(rawllpts[0]), (float)Math.toDegrees(rawllpts[1]), omg);
				qt.put((float)Math.toDegrees(rawllpts[rawllpts.length - 2]), (float)Math.toDegrees(rawllpts[rawllpts.length - 1]), omg);
			}
		}
		while (true) {
			// The remaining graphic nearest (0, 0) seeds each new chain. The order does not matter
			// because every indexed graphic is removed once it has been used.
			OMGraphic o = qt.get(0.0, 0.0);
			if (o == null) break;
			ArrayList<Point2D> forward = new ArrayList<Point2D>();
			ArrayList<Point2D> backward = new ArrayList<Point2D>();
			Point2D p1 = new Point2D.Double();
			Point2D p2 = new Point2D.Double();
			getEnds(o, p1, p2);
			// backward grows from the seed's first end and forward from its last end. Both hold
			// clones because p1 and p2 are reused as scratch by addPoints.
			backward.add((Point2D)p1.clone()); // could take the real start of poly
			forward.add((Point2D)p2.clone()); // could take the real end of poly
			qt.remove((float)p1.getX(), (float)p1.getY(), o);
			qt.remove((float)p2.getX(), (float)p2.getY(), o);
			addPoints(qt, forward, p1, p2);
			addPoints(qt, backward, p1, p2);
			double[] rawllpts = new double[(forward.size() + backward.size()) * 2];
			int k = 0;
			// backward is copied in reverse so the chain runs continuously. For example, with seed
			// B→C and neighbours A→B and C→D, backward is [B, A] and forward is [C, D], giving A,
			// B, C, D.
			for (int i = (int)backward.size() - 1; i >= 0; i--) {
				Point2D p = backward.get(i);
				rawllpts[k++] = p.getX();
				rawllpts[k++] = p.getY();
			}
			for (Point2D p : forward) {
				rawllpts[k++] = p.getX();
				rawllpts[k++] = p.getY();
			}
			OMPoly omp = new OMPoly(rawllpts, OMGraphic.DECIMAL_DEGREES, OMGraphic.LINETYPE_STRAIGHT);
			// A chain counts as closed only if it has more than one point and its first and last
			// coordinates are equal.
			omp.setIsPolygon(rawllpts.length > 2 && rawllpts[0] == rawllpts[rawllpts.length - 2] && rawllpts[1] == rawllpts[rawllpts.length - 1]);
			union.add(omp);
			// The box starts at the first point of the first chain and is extended by every point.
			// Each pair is passed to the constructor and to extendTo in (second value, first
			// value) order.
			if (bbInRadians == null) bbInRadians = new BoundingBox(rawllpts[1], rawllpts[0], rawllpts[1], rawllpts[0]);
			for (int ll = 0; ll < rawllpts.length; ll += 2) bbInRadians.extendTo(rawllpts[ll + 1], rawllpts[ll]);
		}
		// The final box is built from the accumulated corners, each passed through Math.toDegrees.
		bb = new BoundingBox(Math.toDegrees(bbInRadians.getUpperLeftLon()), Math.toDegrees(bbInRadians.getUpperLeftLat()), Math.toDegrees(bbInRadians.getLowerRightLon()), Math.toDegrees(bbInRadians.getLowerRightLat()));
	}

	public OMDataLocation getOMDataLocation() {
		// The location carries the merged polylines and the box, with null as the second argument.
		return new OMDataLocation(union, null, bb);
	}

}
