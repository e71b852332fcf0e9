package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import com.bbn.openmap.omGraphics.OMArc;
import com.bbn.openmap.omGraphics.OMColor;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMRasterObject;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.proj.GreatCircle;
import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Offseter;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.MultiColumnsRep;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Offsetable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A symbol that the user can move away from its location with the mouse.
 * <p>
 * The symbol is drawn at (x, y) pixels from the projection of its lat/lon
 * location (or at the screen point (x, y) with the xy rendering), linked to
 * its location by a line, straight or through a middle point (xMid, yMid).
 * The symbol is moved with a control point on its center, the middle point
 * with a second control point; the new offsets are given to the Offseter of
 * the visu when the mouse is released. When the offsets are visible (see
 * Offseter.isVisible()) the control points are drawn and the location is
 * marked.
 * <p>
 * Subclasses add the graphics of the symbol with addSymbol(), placed in
 * pixels relative to the location (RENDERTYPE_OFFSET), or on the screen with
 * the xy rendering. The paints and the stroke set on the OMOffsetable are
 * given to the symbol only.
 */
@SuppressWarnings("serial")
public class OMOffsetable extends OMGraphicList {

	/** Half the side of the control points, in pixels. */
	public static final int CONTROL_POINT_RADIUS = 4;

	/** The visu of the symbol, null for a symbol out of a visu (legend). */
	protected Offsetable offsetable;
	/** The key of the symbol in the Offseter. */
	protected String key;
	/** Location, decimal degrees. */
	protected double lat;
	protected double lon;
	/** true if the symbol is placed on the screen, not at a lat/lon. */
	protected boolean xyRendering;
	/** Offset of the symbol from its location, or its screen position. */
	protected int offX;
	protected int offY;
	/** Middle point of the offset line, Offseter.NO_MID if none. */
	protected int xMid = Offseter.NO_MID;
	protected int yMid = Offseter.NO_MID;
	/** true if the control points are drawn and the location marked. */
	protected boolean offsetVisible;
	/** true if the line from the location to the symbol is drawn. */
	protected boolean lineVisible;
	/** The value shown by the symbol. */
	protected String label;
	/** Size of the symbol (diameter...), in pixels, to sort the symbols. */
	protected double size;

	/**
	 * The control points moving the symbol, to add to the mouse listener of
	 * the visu.
	 */
	public OMGraphicList controlPoints = new OMGraphicList();

	/** The line from the location to the symbol, null with the xy rendering. */
	protected OMPoly offsetLine;
	/** The mark of the location, null with the xy rendering. */
	protected OMPoint locationMark;
	/** The graphics of the symbol. */
	protected List<OMGraphic> symbolParts = new ArrayList<OMGraphic>();
	protected OffsetControlPoint symbolControlPoint;
	protected OffsetControlPoint midControlPoint;

	/**
	 * A symbol at a pixel offset from a lat/lon.
	 * 
	 * @param offsetable
	 *            the visu, may be null
	 * @param key
	 *            the key of the symbol for the Offseter
	 * @param lat
	 *            latitude of the location, decimal degrees
	 * @param lon
	 *            longitude of the location, decimal degrees
	 * @param offX
	 *            x offset of the symbol from its location
	 * @param offY
	 *            y offset of the symbol from its location
	 * @param xMid
	 *            x offset of the middle point of the line, Offseter.NO_MID if
	 *            none
	 * @param yMid
	 *            y offset of the middle point of the line, Offseter.NO_MID if
	 *            none
	 * @param label
	 *            the value shown by the symbol
	 * @param offsetVisible
	 *            true to draw the control points and to mark the location
	 * @param lineVisible
	 *            true to draw the line from the location to the symbol
	 */
	public OMOffsetable(Offsetable offsetable, String key, double lat, double lon, int offX, int offY, int xMid,
			int yMid, String label, boolean offsetVisible, boolean lineVisible) {
		// All fields must be set before init(), which reads them.
		this.offsetable = offsetable;
		this.key = key;
		this.lat = lat;
		this.lon = lon;
		this.offX = offX;
		this.offY = offY;
		this.xMid = xMid;
		this.yMid = yMid;
		this.label = label;
		this.offsetVisible = offsetVisible;
		this.lineVisible = lineVisible;
		xyRendering = false;
		init();
	}

	/**
	 * A symbol at a pixel offset from a lat/lon, the visibility of the line
	 * and of the control points given by the Offseter of the visu.
	 */
	public OMOffsetable(Offsetable offsetable, String key, double lat, double lon, int offX, int offY, int xMid,
			int yMid, String label) {
		this(offsetable, key, lat, lon, offX, offY, xMid, yMid, label, isOffsetVisible(offsetable),
				isLineVisible(offsetable));
	}

	/**
	 * A symbol on the screen (xy rendering), the visibility of the control
	 * points given by the Offseter of the visu.
	 * 
	 * @param x
	 *            x of the symbol on the screen
	 * @param y
	 *            y of the symbol on the screen
	 */
	public OMOffsetable(Offsetable offsetable, String key, int x, int y, String label) {
		// lat and lon stay 0. No line or location mark is built on the screen.
		this.offsetable = offsetable;
		this.key = key;
		offX = x;
		offY = y;
		this.label = label;
		offsetVisible = isOffsetVisible(offsetable);
		lineVisible = false;
		xyRendering = true;
		init();
	}

	private static boolean isOffsetVisible(Offsetable o) {
		return o != null && o.getOffseter() != null && o.getOffseter().isVisible();
	}

	private static boolean isLineVisible(Offsetable o) {
		return o != null && o.getOffseter() != null && o.getOffseter().isLineVisible();
	}

	/**
	 * Builds the line and the control points, and gives the control points
	 * to the mouse listener of the visu.
	 */
	private void init() {
		setVague(true);
		if (!xyRendering) {
			// The offset line is not added to the list. generate() and render() handle it
			// separately, and distance() never sees it.
			offsetLine = new OMPoly(lat, lon, new int[0], OMPoly.COORDMODE_ORIGIN);
			setLinePoints();
			if (offsetVisible) {
				locationMark = new OMPoint(lat, lon, 2);
				locationMark.setFillPaint(Color.black);
				add(locationMark);
			}
		}
		// The control points are a member of the list, so the list generates them. render() draws
		// them last, on top of everything, and distance() ignores them.
		add(controlPoints);
		// the symbol can be moved when it is known by the offseter
		if (offsetable != null && key != null && !"".equals(key)
				&& (offsetable.getOffseter() == null || offsetable.getOffseter().isOn())) {
			symbolControlPoint = newControlPoint(offX, offY, false);
			controlPoints.add(symbolControlPoint);
			if (hasMid()) {
				midControlPoint = newControlPoint(xMid, yMid, true);
				controlPoints.add(midControlPoint);
			}
			// Without a listener, the control points are built and drawn but never receive mouse
			// events.
			if (offsetable.getMouseControlPointsListener() != null) {
				offsetable.getMouseControlPointsListener().addOMControlPoints(controlPoints);
			}
		}
		// Called last so the offset line takes lineVisible into account.
		setVisible(true);
	}

	private OffsetControlPoint newControlPoint(int x, int y, boolean mid) {
		return xyRendering ? new OffsetControlPoint(x, y, mid) : new OffsetControlPoint(lat, lon, x, y, mid);
	}

	/** @return true if the offset line goes through a middle point */
	protected boolean hasMid() {
		// A middle point exists as soon as either coordinate differs from NO_MID.
		return xMid != Offseter.NO_MID || yMid != Offseter.NO_MID;
	}

	/** Sets the points of the offset line, relative to the location. */
	private void setLinePoints() {
		if (offsetLine == null) {
			return;
		}
		// Points are pixels from the location, starting at (0, 0). With no middle point and
		// offsets (20, -10), the line is {0, 0, 20, -10}.
		int[] xy = hasMid() ? new int[] { 0, 0, xMid, yMid, offX, offY } : new int[] { 0, 0, offX, offY };
		offsetLine.setLocation(lat, lon, xy, OMPoly.COORDMODE_ORIGIN);
	}

	/**
	 * Adds a graphic of the symbol.
	 */
	protected void addSymbol(OMGraphic g) {
		// Kept apart from the list so that moves, paints, stroke and matting reach only the
		// symbol. They do not reach the line, the mark or the control points.
		symbolParts.add(g);
		add(g);
	}

	// ----------------------------------------------------------
	// Accessors
	// ----------------------------------------------------------

	/** @return the value shown by the symbol */
	public String getLabel() {
		return label;
	}

	/** @return the size of the symbol (its diameter...) in pixels */
	public double getSize() {
		return size;
	}

	/** @return true if the symbol is placed on the screen, not at a lat/lon */
	public boolean isXyRendering() {
		return xyRendering;
	}

	// ----------------------------------------------------------
	// Moves
	// ----------------------------------------------------------

	/**
	 * Moves the symbol (its control point follows).
	 * 
	 * @param dx
	 *            pixels along the x axis
	 * @param dy
	 *            pixels along the y axis
	 */
	public void translate(int dx, int dy) {
		offX += dx;
		offY += dy;
		for (OMGraphic g : symbolParts) {
			translate(g, dx, dy);
		}
		// The control point follows so it stays on the symbol centre for the next drag.
		if (symbolControlPoint != null) {
			symbolControlPoint.translate(dx, dy);
		}
		// The line end follows the symbol. Pixel positions changed, so the list must be
		// regenerated before the next render.
		setLinePoints();
		setNeedToRegenerate(true);
	}

	/**
	 * Moves the middle point of the offset line.
	 */
	protected void translateMid(int dx, int dy) {
		xMid += dx;
		yMid += dy;
		if (midControlPoint != null) {
			midControlPoint.translate(dx, dy);
		}
		setLinePoints();
		setNeedToRegenerate(true);
	}

	/**
	 * Moves a graphic placed in pixels (on the screen or from a lat/lon).
	 */
	protected static void translate(OMGraphic g, int dx, int dy) {
		// Shifts only pixel coordinates. It fits graphics placed on the screen or at an offset
		// from a lat/lon. Other kinds are logged and left in place.
		if (g instanceof OMPoly) {
			OMPoly p = (OMPoly) g;
			int[] xs = p.getXs();
			int[] ys = p.getYs();
			if (xs != null && ys != null) {
				for (int i = 0; i < xs.length; i++) {
					xs[i] += dx;
				}
				for (int i = 0; i < ys.length; i++) {
					ys[i] += dy;
				}
				p.setXs(xs);
				p.setYs(ys);
			}
		} else if (g instanceof OMArc) {
			OMArc a = (OMArc) g;
			a.setX(a.getX() + dx);
			a.setY(a.getY() + dy);
		} else if (g instanceof OMPoint) {
			OMPoint p = (OMPoint) g;
			p.setX(p.getX() + dx);
			p.setY(p.getY() + dy);
		} else if (g instanceof OMText) {
			OMText t = (OMText) g;
			t.setX(t.getX() + dx);
			t.setY(t.getY() + dy);
		} else if (g instanceof OMRasterObject) {
			OMRasterObject r = (OMRasterObject) g;
			r.setX(r.getX() + dx);
			r.setY(r.getY() + dy);
		} else if (g != null) {
			Debug.error("OMOffsetable: cannot move " + g.getClass().getName());
		}
	}

	/**
	 * Places a label of the symbol: the value labels are piled up beyond the
	 * symbol in the direction of the orientation, the criteria labels on the
	 * other side.
	 * 
	 * @param rank
	 *            the rank of the label among the labels of its kind
	 * @param orientation
	 *            the orientation of the symbol
	 * @param oml
	 *            the label, placed at its own offset
	 * @param fontSize
	 *            the size of the font of the label, in pixels
	 * @param isValue
	 *            true for a value label, false for a criteria label
	 */
	public void translateLabel(int rank, MultiColumnsRep.Orientation orientation, OMLabel oml, int fontSize,
			boolean isValue) {
		// Example: size 15, font 12, value label of rank 0, UP: half = 8, dy = -(8 + 12) = -20. A
		// criteria label gets +20, below the symbol. LEFT and RIGHT put a 2 pixel gap beside the
		// symbol and pile the labels down from its top edge.
		int half = (int) Math.ceil(getSize() / 2);
		int step = (rank + 1) * fontSize;
		int sign = isValue ? 1 : -1;
		int dx = 0, dy = 0;
		switch (orientation) {
		case UP:
			dy = -sign * (half + step);
			break;
		case DOWN:
			dy = sign * (half + step);
			break;
		case LEFT:
			dx = -sign * (half + 2);
			dy = rank * fontSize - half;
			break;
		case RIGHT:
			dx = sign * (half + 2);
			dy = rank * fontSize - half;
			break;
		}
		// Relative move: the label ends up at the symbol offset plus dx, dy plus the offset it
		// already had. Calling this twice moves it twice.
		oml.translate(offX + dx, offY + dy);
	}

	// ----------------------------------------------------------
	// Mouse interaction
	// ----------------------------------------------------------

	/**
	 * The mouse was pressed on a control point: the symbol is drawn as an
	 * interactive graphic of the visu.
	 */
	protected void startMove() {
		if (offsetable != null) {
			// While dragging, the symbol is drawn as an interactive graphic of the visu.
			offsetable.addInteractiveGraphic(this);
		}
	}

	/**
	 * The mouse was released: the offsets are given to the Offseter and the
	 * graphics of the visu are regenerated.
	 */
	protected void endMove() {
		if (offsetable == null) {
			return;
		}
		Debug.message("Offseter", "OMOffsetable " + key + " moved to (" + offX + "," + offY + ")");
		if (offsetable.getOffseter() != null) {
			// Without an Offseter the new offsets are not stored anywhere.
			offsetable.getOffseter().setOffsetLocation(key, offX, offY, xMid, yMid);
		}
		// Cleared before the refresh so the moved symbol is not drawn twice.
		offsetable.clearInteractiveGraphics();
		offsetable.refresh();
	}

	/**
	 * A control point moving the symbol, or the middle point of the offset
	 * line.
	 */
	protected class OffsetControlPoint extends OMControlPoint {

		private final boolean mid;

		OffsetControlPoint(int x, int y, boolean mid) {
			super(x, y, CONTROL_POINT_RADIUS, Color.yellow, Color.red, null);
			this.mid = mid;
		}

		OffsetControlPoint(double lat, double lon, int x, int y, boolean mid) {
			super(lat, lon, x, y, CONTROL_POINT_RADIUS, Color.yellow, Color.red);
			this.mid = mid;
		}

		@Override
		protected void pressed(MouseEvent e) {
			startMove();
		}

		@Override
		protected void dragged(int dx, int dy) {
			// The same drag moves either the middle point or the whole symbol, depending on which
			// point was pressed.
			if (mid) {
				OMOffsetable.this.translateMid(dx, dy);
			} else {
				OMOffsetable.this.translate(dx, dy);
			}
		}

		@Override
		protected void released(MouseEvent e) {
			endMove();
		}

		/** Drawn only when the offsets are visible; it can be dragged anyway. */
		@Override
		public void render(Graphics g) {
			if (offsetVisible) {
				super.render(g);
			}
		}
	}

	// ----------------------------------------------------------
	// OMGraphic
	// ----------------------------------------------------------

	/**
	 * The size in pixels, at the location of the symbol, of a distance on the
	 * earth.
	 * 
	 * @param km
	 *            the distance in kilometers
	 */
	protected int kmToPixels(Projection proj, double km) {
		// Projects a point km due north (azimuth 0) of the location and measures the pixel
		// distance. The result depends on the projection scale at this location.
		double c = Length.KM.toRadians(km);
		double[] north = GreatCircle.sphericalBetween(Math.toRadians(lat), Math.toRadians(lon), c, 0);
		Point2D p0 = proj.forward(lat, lon);
		Point2D p1 = proj.forward(Math.toDegrees(north[0]), Math.toDegrees(north[1]));
		return (int) Math.round(p0.distance(p1));
	}

	/**
	 * Generates the offset line, kept out of the list (its points are
	 * offsets, it has no coordinates to colorize), then the list.
	 */
	@Override
	public boolean generate(Projection proj) {
		if (offsetLine != null) {
			offsetLine.generate(proj);
		}
		return super.generate(proj);
	}

	/**
	 * Shows the symbol and its labels, the line and the control points as
	 * they are set.
	 */
	@Override
	public void setVisible(boolean visible) {
		// The offset line is shown only if the list is visible and lineVisible is true.
		super.setVisible(visible);
		if (offsetLine != null) {
			offsetLine.setVisible(visible && lineVisible);
		}
	}

	/**
	 * Draws the offset line, then the symbol and the labels, then the control
	 * points.
	 */
	@Override
	public void render(Graphics g) {
		if (!isVisible()) {
			return;
		}
		if (offsetLine != null && offsetLine.isVisible()) {
			offsetLine.render(g);
		}
		if (locationMark != null && locationMark.isVisible()) {
			locationMark.render(g);
		}
		// The mark and the control points are skipped here so each is drawn once, in its own place
		// in the order.
		for (OMGraphic omg : bottomFirst()) {
			if (omg != null && omg != offsetLine && omg != locationMark && omg != controlPoints && omg.isVisible()) {
				omg.render(g);
			}
		}
		controlPoints.render(g);
	}

	/** The distance to the symbol and its labels. */
	@Override
	public float distance(double x, double y) {
		// Stays infinite when no symbol part or label is visible.
		float best = Float.POSITIVE_INFINITY;
		for (OMGraphic omg : graphics) {
			if (omg != null && omg != offsetLine && omg != locationMark && omg != controlPoints && omg.isVisible()) {
				best = Math.min(best, omg.distance(x, y));
			}
		}
		return best;
	}

	/** The line paint of the symbol and of the offset line. */
	@Override
	public void setLinePaint(Paint paint) {
		// The field falls back to black, but the parts and the line receive the paint as given,
		// null included. displayPaint is left alone while selected so the selection colour
		// remains.
		linePaint = (paint == null) ? Color.black : paint;
		if (!selected) {
			displayPaint = linePaint;
		}
		for (OMGraphic g : symbolParts) {
			g.setLinePaint(paint);
		}
		if (offsetLine != null) {
			offsetLine.setLinePaint(paint);
		}
	}

	/** The fill paint of the symbol. */
	@Override
	public void setFillPaint(Paint paint) {
		// The field falls back to clear. The parts receive the paint as given.
		fillPaint = (paint == null) ? OMColor.clear : paint;
		for (OMGraphic g : symbolParts) {
			g.setFillPaint(paint);
		}
	}

	/** The stroke of the symbol. */
	@Override
	public void setStroke(Stroke s) {
		stroke = (s == null) ? BASIC_STROKE : s;
		for (OMGraphic g : symbolParts) {
			g.setStroke(s);
		}
	}

	/** The matting of the symbol. */
	@Override
	public void setMatted(boolean value) {
		matted = value;
		for (OMGraphic g : symbolParts) {
			g.setMatted(value);
		}
	}

	/** The matting paint of the symbol. */
	@Override
	public void setMattingPaint(Paint paint) {
		mattingPaint = (paint == null) ? Color.black : paint;
		for (OMGraphic g : symbolParts) {
			g.setMattingPaint(paint);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + key + " (" + offX + "," + offY + ") " + label;
	}
}
