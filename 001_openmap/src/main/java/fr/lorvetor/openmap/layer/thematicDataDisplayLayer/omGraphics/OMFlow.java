package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import com.bbn.openmap.omGraphics.OMGraphicAdapter;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MinMaxValues;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Flow;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A flow between two places: a band of a width in pixels following a curve
 * from its start to its end, ended by arrow heads (see ArrowHead).
 * <p>
 * The curve is bent by BENDED_DISTANCE pixels on its left side (BENDED_MODE
 * 1), or goes through a middle point set by the user with a control point
 * (BENDED_MODE 2, the points being kept by the Flow visu). A flow whose start
 * is its end is drawn as a loop of the loop radius of the Flow, when the Flow
 * shows them.
 */
@SuppressWarnings("serial")
public class OMFlow extends OMGraphicAdapter {

	/** 1: the flows are bent by BENDED_DISTANCE, 2: by the user. */
	public static int BENDED_MODE = 1;
	/** The distance in pixels between the middle of a flow and its chord. */
	public static int BENDED_DISTANCE = 0;
	/** The length in pixels of the segments drawing the curve of a flow. */
	public static int ARC_LENGTH = 5;

	/**
	 * This value matches BENDED_MODE 2, a curve through a point set by the user.
	 */
	private static final int MANUAL_MODE = 2;

	private String id;
	private Flow flow;
	/** true for a flow between two screen points. */
	private boolean xyRendering;
	/** Decimal degrees. */
	private double fromLat, fromLon, toLat, toLon;
	/** The screen points of a flow on the screen. */
	private Point pStart, pEnd;
	private ArrowHead.ArrowHeadType startHead, endHead;
	private int width;
	/** The value shown by the flow. */
	private String data;
	/** The bending options when the flow was made. */
	private int bendedMode, bendedDistance, arcLength;
	/** The middle point set by the user. */
	private LatLonPoint curvedPoint;
	/** The projection of the last generate. */
	private transient Projection projection;
	/** The outline of the flow, in pixels. */
	private double[] xBorder = new double[0];
	private double[] yBorder = new double[0];
	/** The control point of the middle of the flow. */
	private OMGraphicList controlPoints = new OMGraphicList();
	private MiddleControlPoint middleControlPoint;

	/**
	 * A flow between two places.
	 * 
	 * @param id
	 *            the identifier of the flow in its visu
	 * @param flow
	 *            the visu
	 * @param from
	 *            the start
	 * @param to
	 *            the end
	 * @param startHead
	 *            the shape of the start
	 * @param endHead
	 *            the shape of the end
	 * @param width
	 *            the width in pixels
	 * @param data
	 *            the value shown by the flow
	 */
	public OMFlow(String id, Flow flow, Centroid from, Centroid to, ArrowHead.ArrowHeadType startHead,
			ArrowHead.ArrowHeadType endHead, int width, String data) {
		super(RENDERTYPE_LATLON, LINETYPE_STRAIGHT);
		this.id = id;
		this.flow = flow;
		fromLat = from.getLat();
		fromLon = from.getLon();
		toLat = to.getLat();
		toLon = to.getLon();
		this.data = data;
		putAttribute(MinMaxValues.VALUE_ATTRIBUTE, data);
		init(startHead, endHead, width);
		// Without a visu there is no control point, and computeOutline skips it.
		if (flow != null) {
			curvedPoint = flow.getCurvedPointForOMFlow(id);
			middleControlPoint = new MiddleControlPoint();
			// The control point is shown only in manual mode, and only when the visu shows control
			// points.
			middleControlPoint.setVisible(bendedMode == MANUAL_MODE && flow.isControlPointsVisibility());
			controlPoints.add(middleControlPoint);
		}
	}

	/**
	 * A flow between two screen points, its outline computed at once.
	 */
	public OMFlow(Flow flow, Point p1, Point p2, ArrowHead.ArrowHeadType startHead, ArrowHead.ArrowHeadType endHead,
			int width) {
		super(RENDERTYPE_XY, LINETYPE_UNKNOWN);
		this.flow = flow;
		xyRendering = true;
		pStart = new Point(p1);
		pEnd = new Point(p2);
		init(startHead, endHead, width);
		// Computing the outline here means the borders are valid before the first generate.
		computeOutline(pStart, pEnd, null);
	}

	private void init(ArrowHead.ArrowHeadType startHead, ArrowHead.ArrowHeadType endHead, int width) {
		this.startHead = (startHead == null) ? ArrowHead.ArrowHeadType.NOHEAD : startHead;
		this.endHead = (endHead == null) ? ArrowHead.ArrowHeadType.NOHEAD : endHead;
		// A negative width is drawn with its magnitude.
		this.width = Math.abs(width);
		// The bending options are copied here, so later changes to the statics leave existing
		// flows as they are.
		bendedMode = BENDED_MODE;
		bendedDistance = BENDED_DISTANCE;
		// At least 1 pixel, so the segment counts in bezier and loop never divide by zero.
		arcLength = Math.max(1, ARC_LENGTH);
	}

	/** @return the identifier of the flow in its visu */
	public String getID() {
		return id;
	}

	/** @return the width in pixels */
	public int getWidth() {
		return width;
	}

	/** @return the control point moving the middle of the flow */
	public OMGraphicList getControlPoints() {
		return controlPoints;
	}

	/** Moves the start of a flow on the screen. */
	public void setPStart(Point p) {
		pStart = new Point(p);
		computeOutline(pStart, pEnd, null);
		setNeedToRegenerate(true);
	}

	/** Moves the end of a flow on the screen. */
	public void setPEnd(Point p) {
		pEnd = new Point(p);
		computeOutline(pStart, pEnd, null);
		setNeedToRegenerate(true);
	}

	/** @return the x of the outline, in pixels */
	public double[] getXBorder() {
		return xBorder;
	}

	/** @return the y of the outline, in pixels */
	public double[] getYBorder() {
		return yBorder;
	}

	/** @return the x of the outline, rounded */
	public int[] getXBorderAsInt() {
		return round(xBorder);
	}

	/** @return the y of the outline, rounded */
	public int[] getYBorderAsInt() {
		return round(yBorder);
	}

	private static int[] round(double[] values) {
		int[] ret = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			ret[i] = (int) Math.round(values[i]);
		}
		return ret;
	}

	@Override
	public boolean generate(Projection proj) {
		// The shape stays null, and generate returns false, when the outline has fewer than 3
		// points (a start equal to its end without a loop).
		shape = null;
		if (xyRendering) {
			computeOutline(pStart, pEnd, null);
		} else {
			if (proj == null) {
				return false;
			}
			projection = proj;
			Point2D p0 = proj.forward(fromLat, fromLon);
			Point2D p2 = proj.forward(toLat, toLon);
			// A stored middle point is used only in manual mode; otherwise the curve is bent by
			// bendedDistance.
			Point2D middle = (bendedMode == MANUAL_MODE && curvedPoint != null) ? proj.forward(curvedPoint) : null;
			computeOutline(p0, p2, middle);
		}
		if (xBorder.length > 2) {
			GeneralPath path = new GeneralPath();
			path.moveTo((float) xBorder[0], (float) yBorder[0]);
			for (int i = 1; i < xBorder.length; i++) {
				path.lineTo((float) xBorder[i], (float) yBorder[i]);
			}
			path.closePath();
			shape = path;
		}
		// A flow on screen points may be generated without a projection; its control points need
		// one.
		if (proj != null) {
			controlPoints.generate(proj);
		}
		setNeedToRegenerate(false);
		return shape != null;
	}

	/**
	 * Computes the outline of the flow.
	 * 
	 * @param middle
	 *            the middle of the curve, null to bend it by the bended
	 *            distance
	 */
	private void computeOutline(Point2D p0, Point2D p2, Point2D middle) {
		List<Point2D> curve;
		// Ends less than a pixel apart count as one place, drawn as a loop or not at all. Below,
		// len is at least 1, so the division is safe.
		if (p0.distance(p2) < 1) {
			curve = (flow != null && flow.isShowStartEqualsEnd()) ? loop(p0, flow.getLoopRadius()) : null;
		} else {
			if (middle == null) {
				double dx = p2.getX() - p0.getX(), dy = p2.getY() - p0.getY();
				double len = Math.hypot(dx, dy);
				// The middle is offset along the left normal: p0 (0,0), p2 (100,0) and distance 10
				// give (50,-10), above the chord on screen.
				middle = new Point2D.Double((p0.getX() + p2.getX()) / 2 + dy / len * bendedDistance,
						(p0.getY() + p2.getY()) / 2 - dx / len * bendedDistance);
			}
			curve = bezier(p0, middle, p2);
		}
		if (middleControlPoint != null) {
			// Sample n/2 is t = 0.5, the given middle of the curve; on a loop it is the top of the
			// circle.
			Point2D m = (curve == null) ? p0 : curve.get(curve.size() / 2);
			middleControlPoint.setX((int) Math.round(m.getX()));
			middleControlPoint.setY((int) Math.round(m.getY()));
		}
		List<Point2D> outline = (curve == null) ? new ArrayList<Point2D>() : band(curve);
		xBorder = new double[outline.size()];
		yBorder = new double[outline.size()];
		for (int i = 0; i < outline.size(); i++) {
			xBorder[i] = outline.get(i).getX();
			yBorder[i] = outline.get(i).getY();
		}
	}

	/**
	 * @return the points of the quadratic curve from p0 to p2 going through
	 *         middle, an even number of segments of about arcLength pixels
	 */
	private List<Point2D> bezier(Point2D p0, Point2D middle, Point2D p2) {
		// Control point c = 2*middle - (p0+p2)/2 makes the curve pass through middle at t = 0.5:
		// 0.25*p0 + 0.5*c + 0.25*p2 = middle.
		double cx = 2 * middle.getX() - (p0.getX() + p2.getX()) / 2;
		double cy = 2 * middle.getY() - (p0.getY() + p2.getY()) / 2;
		double length = p0.distance(cx, cy) + p2.distance(cx, cy);
		// The control polygon is at least as long as the curve. A length of 23 with arcLength 5
		// gives ceil(2.3) = 3, so n = 6.
		int n = 2 * Math.max(1, (int) Math.ceil(length / arcLength / 2));
		List<Point2D> points = new ArrayList<Point2D>(n + 1);
		for (int i = 0; i <= n; i++) {
			double t = (double) i / n, a = (1 - t) * (1 - t), b = 2 * t * (1 - t), c = t * t;
			points.add(new Point2D.Double(a * p0.getX() + b * cx + c * p2.getX(),
					a * p0.getY() + b * cy + c * p2.getY()));
		}
		return points;
	}

	/** @return the points of a circle of radius r starting and ending at p, above p */
	private List<Point2D> loop(Point2D p, int r) {
		r = Math.max(1, r);
		// n is even and at least 8: r = 20 with arcLength 5 gives ceil(12.57) = 13, so 26 segments
		// of about 4.8 px.
		int n = 2 * Math.max(4, (int) Math.ceil(Math.PI * r / arcLength));
		List<Point2D> points = new ArrayList<Point2D>(n + 1);
		for (int i = 0; i <= n; i++) {
			double angle = Math.PI / 2 + 2 * Math.PI * i / n;
			// Starting at PI/2 puts the first and last points on p, with the center r pixels above
			// p on screen.
			points.add(new Point2D.Double(p.getX() + r * Math.cos(angle), p.getY() - r + r * Math.sin(angle)));
		}
		return points;
	}

	/**
	 * @return the outline of the band of the width of the flow along the
	 *         curve, ended by the arrow heads
	 */
	private List<Point2D> band(List<Point2D> curve) {
		// The half-width is at least 0.5, so a flow of width 0 still has an outline.
		double h = Math.max(0.5, width / 2.);
		int n = curve.size();
		double[] s = new double[n];
		for (int i = 1; i < n; i++) {
			s[i] = s[i - 1] + curve.get(i).distance(curve.get(i - 1));
		}
		double total = s[n - 1];
		double startLength = ArrowHead.getLength(startHead, true, h);
		double endLength = ArrowHead.getLength(endHead, false, h);
		// Heads are shortened together to fit 90% of the curve: a total of 50 with heads 30 and 30
		// gives a ratio of 0.75, so 22.5 each.
		if (startLength + endLength > 0.9 * total) {
			double ratio = 0.9 * total / (startLength + endLength);
			startLength *= ratio;
			endLength *= ratio;
		}
		// the body: the curve between the heads
		List<Point2D> body = new ArrayList<Point2D>();
		// The body runs from the base of one head to the other, with only the curve samples
		// strictly between them.
		body.add(pointAt(curve, s, startLength));
		for (int i = 0; i < n; i++) {
			if (s[i] > startLength && s[i] < total - endLength) {
				body.add(curve.get(i));
			}
		}
		body.add(pointAt(curve, s, total - endLength));
		int m = body.size();
		double[] nx = new double[m], ny = new double[m];
		for (int i = 0; i < m; i++) {
			// The tangent is a central difference inside the body and one-sided at its two ends.
			Point2D a = body.get(Math.max(0, i - 1)), b = body.get(Math.min(m - 1, i + 1));
			double tx = b.getX() - a.getX(), ty = b.getY() - a.getY(), len = Math.hypot(tx, ty);
			if (len == 0) {
				// body reduced to a point: the direction of the chord
				tx = curve.get(n - 1).getX() - curve.get(0).getX();
				ty = curve.get(n - 1).getY() - curve.get(0).getY();
				len = Math.max(1e-9, Math.hypot(tx, ty));
			}
			// left normal on the screen (y going down)
			nx[i] = ty / len;
			ny[i] = -tx / len;
		}
		List<Point2D> outline = new ArrayList<Point2D>();
		for (int i = 0; i < m; i++) {
			outline.add(new Point2D.Double(body.get(i).getX() + nx[i] * h, body.get(i).getY() + ny[i] * h));
		}
		// The outline runs along the left side from start to end, around the end head, back along
		// the right side, then around the start head.
		addHead(endHead, false, curve.get(n - 1), body.get(m - 1), nx[m - 1], ny[m - 1], h, outline);
		for (int i = m - 1; i >= 0; i--) {
			outline.add(new Point2D.Double(body.get(i).getX() - nx[i] * h, body.get(i).getY() - ny[i] * h));
		}
		List<Point2D> startOutline = new ArrayList<Point2D>();
		addHead(startHead, true, curve.get(0), body.get(0), nx[0], ny[0], h, startOutline);
		Collections.reverse(startOutline);
		outline.addAll(startOutline);
		return outline;
	}

	private void addHead(ArrowHead.ArrowHeadType type, boolean start, Point2D tip, Point2D base, double nx, double ny,
			double h, List<Point2D> outline) {
		// the direction going out of the flow: from the body to the tip
		double ux = tip.getX() - base.getX(), uy = tip.getY() - base.getY(), len = Math.hypot(ux, uy);
		if (len < 1e-9) {
			// no head length: along the curve, the tangent being the left normal turned
			ux = start ? ny : -ny;
			uy = start ? -nx : nx;
		} else {
			ux /= len;
			uy /= len;
		}
		ArrowHead.addOutline(type, start, tip, base, ux, uy, nx, ny, h, outline);
	}

	/** @return the point of the curve at the curvilinear abscissa d */
	private static Point2D pointAt(List<Point2D> curve, double[] s, double d) {
		int n = curve.size();
		// At or before 0 this gives the first point; past the total length, the last.
		if (d <= 0) {
			return curve.get(0);
		}
		for (int i = 1; i < n; i++) {
			if (s[i] >= d) {
				// A zero-length segment gives f = 0 instead of a division by zero.
				double f = (s[i] == s[i - 1]) ? 0 : (d - s[i - 1]) / (s[i] - s[i - 1]);
				Point2D a = curve.get(i - 1), b = curve.get(i);
				return new Point2D.Double(a.getX() + f * (b.getX() - a.getX()), a.getY() + f * (b.getY() - a.getY()));
			}
		}
		return curve.get(n - 1);
	}

	/**
	 * The control point moving the middle of the flow: the point is kept by
	 * the Flow visu when the mouse is released.
	 */
	private class MiddleControlPoint extends OMControlPoint {

		MiddleControlPoint() {
			super(0, 0, OMOffsetable.CONTROL_POINT_RADIUS, Color.yellow, Color.red, null);
		}

		@Override
		protected void pressed(MouseEvent e) {
			flow.removeDraggedOMFlow(OMFlow.this);
		}

		@Override
		protected void dragged(int dx, int dy) {
			// A drag before the first generate has no projection to convert it and is ignored.
			if (projection == null) {
				return;
			}
			translate(dx, dy);
			// The point is kept in lat/lon, so it follows the map when the projection changes.
			curvedPoint = projection.inverse(getX(), getY(), new LatLonPoint.Double());
			OMFlow.this.setNeedToRegenerate(true);
		}

		@Override
		protected void released(MouseEvent e) {
			if (curvedPoint != null) {
				Debug.message("Flow", "OMFlow " + id + " curved through " + curvedPoint);
				// Stored in the visu under the id, so the constructor of a later OMFlow with this
				// id reads it back.
				flow.setCurvedPointForOMFlow(id, curvedPoint);
			}
			flow.clearInteractiveGraphics();
			flow.refresh();
		}
	}

	@Override
	public String toString() {
		return "OMFlow " + id + " " + data;
	}
}
