package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import com.bbn.openmap.omGraphics.OMPoly;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Offseter;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Offsetable;

/**
 * A regular polygon, or a star, of a radius in pixels, at a pixel offset from
 * a lat/lon or on the screen, which the user can move with the mouse (see
 * OMOffsetable).
 */
@SuppressWarnings("serial")
public class OMRegularPolygon extends OMOffsetable {

	/** The polygon. */
	protected OMPoly poly;

	/**
	 * A polygon at a pixel offset from a lat/lon.
	 * 
	 * @param nbEdges
	 *            the number of edges (of points for a star)
	 * @param radius
	 *            distance from the center to the vertices, in pixels
	 * @param offX
	 *            x offset of the center from the lat/lon
	 * @param offY
	 *            y offset of the center from the lat/lon
	 * @param startAngle
	 *            angle of the first vertex, in radians (clockwise from the x
	 *            axis, on the screen)
	 * @param starCoef
	 *            0 for a polygon, else the depth of the star branches in
	 *            percents
	 * @param label
	 *            the value shown by the polygon
	 */
	public OMRegularPolygon(Offsetable offsetable, String key, double lat, double lon, int nbEdges, double radius,
			int offX, int offY, double startAngle, int starCoef, String label, boolean offsetVisible,
			boolean lineVisible) {
		super(offsetable, key, lat, lon, offX, offY, Offseter.NO_MID, Offseter.NO_MID, label, offsetVisible,
				lineVisible);
		init(nbEdges, radius, startAngle, starCoef);
	}

	/**
	 * A polygon at a pixel offset from a lat/lon, without label.
	 */
	public OMRegularPolygon(Offsetable offsetable, String key, double lat, double lon, int nbEdges, double radius,
			int offX, int offY, double startAngle, int starCoef, boolean offsetVisible, boolean lineVisible) {
		this(offsetable, key, lat, lon, nbEdges, radius, offX, offY, startAngle, starCoef, null, offsetVisible,
				lineVisible);
	}

	/**
	 * A polygon at a pixel offset from a lat/lon, its line going through a
	 * middle point.
	 */
	public OMRegularPolygon(Offsetable offsetable, String id, double lat, double lon, int x, int y, int xMid,
			int yMid, int nbEdges, double radius, double startAngle, int starCoef, String label) {
		super(offsetable, id, lat, lon, x, y, xMid, yMid, label);
		init(nbEdges, radius, startAngle, starCoef);
	}

	/**
	 * A polygon at a pixel offset from a lat/lon, its line going through a
	 * middle point, without label.
	 */
	public OMRegularPolygon(Offsetable offsetable, String id, double lat, double lon, int x, int y, int xMid,
			int yMid, int nbEdges, double radius, double startAngle, int starCoef) {
		this(offsetable, id, lat, lon, x, y, xMid, yMid, nbEdges, radius, startAngle, starCoef, null);
	}

	/**
	 * A polygon on the screen.
	 * 
	 * @param x
	 *            x of the center
	 * @param y
	 *            y of the center
	 */
	public OMRegularPolygon(Offsetable offsetable, String id, int x, int y, int nbEdges, double radius,
			double startAngle, int starCoef, String label) {
		super(offsetable, id, x, y, label);
		init(nbEdges, radius, startAngle, starCoef);
	}

	private void init(int nbEdges, double radius, double startAngle, int starCoef) {
		// size holds the diameter, from the absolute radius.
		size = 2 * Math.abs(radius);
		// Fewer than 3 edges gives a triangle; a negative radius counts as positive.
		int[] xy = getPoints(offX, offY, Math.max(3, nbEdges), Math.abs(radius), startAngle, starCoef);
		// COORDMODE_ORIGIN makes xy offsets from lat/lon; with xyRendering they are screen
		// coordinates.
		poly = xyRendering ? new OMPoly(xy) : new OMPoly(lat, lon, xy, OMPoly.COORDMODE_ORIGIN);
		poly.setIsPolygon(true);
		addSymbol(poly);
	}

	/**
	 * @return the x,y pairs of the vertices of a polygon (of a star when
	 *         starCoef is not 0, its inner points between the outer ones)
	 */
	static int[] getPoints(int cx, int cy, int nbEdges, double radius, double startAngle, int starCoef) {
		// A star has twice as many vertices, alternating outer and inner.
		int n = (starCoef == 0) ? nbEdges : 2 * nbEdges;
		// cos(PI/nbEdges)*radius is the distance from the center to the middle of an edge. So
		// starCoef 0 would put the inner points on the edges, and 100 puts them at the center. For
		// 5 edges, radius 100 and starCoef 50: 0.809*0.5*100 = 40.45.
		double innerRadius = Math.cos(Math.PI / nbEdges) * (1 - starCoef / 100.) * radius;
		double angleIncr = 2 * Math.PI / n;
		int[] xy = new int[2 * n];
		for (int i = 0; i < n; i++) {
			// Odd indices are the inner points of a star.
			double r = (starCoef != 0 && i % 2 == 1) ? innerRadius : radius;
			double angle = startAngle + i * angleIncr;
			// Screen y grows downward, so increasing angles go clockwise. Values are rounded to
			// whole pixels.
			xy[2 * i] = cx + (int) Math.round(r * Math.cos(angle));
			xy[2 * i + 1] = cy + (int) Math.round(r * Math.sin(angle));
		}
		return xy;
	}

	/**
	 * @return the x of the vertices: offsets from the lat/lon, or screen
	 *         coordinates with the xy rendering
	 */
	public int[] getXs() {
		return poly.getXs();
	}

	/**
	 * @return the y of the vertices: offsets from the lat/lon, or screen
	 *         coordinates with the xy rendering
	 */
	public int[] getYs() {
		return poly.getYs();
	}
}
