/*
 * Draws a regular polygon or star centred on a point. It can add a short red horizontal line at
 * the top, and it adds one control point at the centre when a mouse listener is given. setXYs
 * rebuilds the vertex arrays from centre, radius, start angle, edge count and star coefficient,
 * and both the constructor and translate call it. translate also shifts the line's points and the
 * control points. Size is reported as the diameter of the circumscribed circle.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMPoly;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlNPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;

import java.awt.Color;
import java.awt.Paint;

public class OMResizeableRegularPolygon extends OMResizeableGraphic {

	/**
	 * An OMPoly for this polygon.
	 */
	private OMPoly omPoly;

	/**
	 * Created only when lineLength is positive; otherwise it stays null, which translate checks.
	 */
	private OMLine omLine;

	/**
	 * Centre of the shape, which also serves as the anchor; only translate changes it.
	 */
	private int xOffset, yOffset;

	private int nbEdges;

	private double startAngle = 0;

	private double radius;

	/**
	 * Percentage: 0 selects a plain polygon, and larger values pull the star's inner points toward
	 * the centre.
	 */
	private int starCoef;

	public OMResizeableRegularPolygon(Refreshable refreshable, MouseControlPointsListener ml, int px1, int py1,
			int nbEdges, double radius, double startAngle, int starCoef, int lineLength) {
		this(refreshable, ml, px1, py1, nbEdges, radius, startAngle, starCoef, lineLength, null, null);
	}

	public OMResizeableRegularPolygon(Refreshable refreshable, MouseControlPointsListener ml, int px1, int py1,
			int nbEdges, double radius, double startAngle, int starCoef, int lineLength, Paint lineColor, Paint fillColor) {
		super(refreshable, ml, "");

		this.radius = radius;
		this.nbEdges = nbEdges;
		this.starCoef = starCoef;

		xOffset = px1;
		yOffset = py1;

		this.startAngle = startAngle;

		// Starts with no points; setXYs fills in the vertices right after.
		omPoly = new OMPoly(new int[0]);
		setXYs();

		if (lineColor != null)
			omPoly.setLinePaint(lineColor);
		if (fillColor != null)
			omPoly.setFillPaint(fillColor);

		if (lineLength > 0) {
			// The line starts at the centre x, one radius above the centre at the top of the
			// circumscribed circle, and runs lineLength pixels to the right.
			omLine = new OMLine(px1, (int) (py1 - radius), px1 + lineLength, (int) (py1 - radius));
			omLine.setLinePaint(Color.red);
			add(omLine);
		}

		// Without a listener no control point is added, so translate's control-point loop has
		// nothing to move.
		if (ml != null)
			addOMControlPoint(new OMControlNPoint(px1, py1, 4, Color.yellow, Color.red, refreshable.getMapBean()));

		add(omPoly);
	}

	private void setXYs() {
		int[] Xs, Ys;
		double angle = startAngle;

		// Plain polygon: nbEdges vertices evenly spaced around 2π from startAngle, plus a copy of
		// the first to close it. With 4 edges, radius 10, angle 0 and centre (0, 0) this gives
		// (10,0), (0,10), (-10,0), (0,-10), (10,0).
		if (starCoef == 0) {
			Xs = new int[nbEdges + 1];
			Ys = new int[nbEdges + 1];
			double angleIncr = Math.PI * 2 / nbEdges;
			for (int i = 0; i < nbEdges; i++, angle += angleIncr) {
				Xs[i] = xOffset + (int) (radius * Math.cos(angle));
				Ys[i] = yOffset + (int) (radius * Math.sin(angle));
			}
			Xs[nbEdges] = Xs[0];
			Ys[nbEdges] = Ys[0];
		} else {
			// star: outer points alternate with inner points
			Xs = new int[2 * nbEdges + 1];
			Ys = new int[2 * nbEdges + 1];
			// Star: the step is π/nbEdges, and the inner radius is cos(π/nbEdges) times (1 -
			// starCoef/100) times the radius; 5 edges, starCoef 50 and radius 20 give about 8.09,
			// and starCoef 100 gives 0.
			double angleIncr = Math.PI / nbEdges;
			double radiusForStar = Math.cos(Math.PI / nbEdges) * (1 - starCoef / 100.) * radius;
			// Each pass writes one outer vertex, advances the angle, writes one inner vertex, and
			// advances again in the loop update, for 2 * nbEdges points in all.
			for (int i = 0; i < 2 * nbEdges; angle += angleIncr) {
				Xs[i] = xOffset + (int) (radius * Math.cos(angle));
				Ys[i] = yOffset + (int) (radius * Math.sin(angle));
				i++;
				angle += angleIncr;
				Xs[i] = xOffset + (int) (radiusForStar * Math.cos(angle));
				Ys[i] = yOffset + (int) (radiusForStar * Math.sin(angle));
				i++;
			}
			Xs[2 * nbEdges] = Xs[0];
			Ys[2 * nbEdges] = Ys[0];
		}
		omPoly.setXs(Xs);
		omPoly.setYs(Ys);
	}

	@Override
	public void translate(int dx, int dy) {
		// The centre is shifted and all vertices are recomputed from it, so truncation to int
		// stays relative to the centre instead of building up over moves.
		xOffset += dx;
		yOffset += dy;

		setXYs();

		if (omLine != null) {
			// The line's points are shifted in the x1, y1, x2, y2 order of the OMLine point array.
			int[] linePts = omLine.getPts();
			linePts[0] += dx;
			linePts[2] += dx;
			linePts[1] += dy;
			linePts[3] += dy;
		}

		for (int i = 0; i < omControlPoints.size(); i++)
			((OMControlPoint) omControlPoints.getOMGraphicAt(i)).translate(dx, dy);
	}

	// w and h are offsets to the original sizes
	@Override
	public void extend(int dw, int dh) {
	}

	@Override
	public int getXAnchor() {
		return xOffset;
	}

	@Override
	public int getYAnchor() {
		return yOffset;
	}

	@Override
	public int getWidth() {
		// Diameter of the circumscribed circle, truncated to int; a radius of 10.6 gives 21.
		return (int) (2 * radius);
	}

	@Override
	public int getHeight() {
		return (int) (2 * radius);
	}

}
