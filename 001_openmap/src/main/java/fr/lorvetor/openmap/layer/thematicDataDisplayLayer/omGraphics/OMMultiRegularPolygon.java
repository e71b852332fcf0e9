package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import com.bbn.openmap.omGraphics.OMPoly;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Offsetable;

/**
 * A value shown by a number of small regular polygons (each one standing for
 * the same quantity) laid out on a square grid, at a pixel offset from a
 * lat/lon or on the screen, which the user can move with the mouse (see
 * OMOffsetable).
 */
@SuppressWarnings("serial")
public class OMMultiRegularPolygon extends OMOffsetable {

	/**
	 * Polygons on the screen.
	 * 
	 * @param x
	 *            x of the center of the grid
	 * @param y
	 *            y of the center of the grid
	 * @param number
	 *            the number of polygons
	 * @param nbEdges
	 *            the number of edges of each polygon
	 * @param elemRadius
	 *            the radius of each polygon, in pixels
	 * @param startAngle
	 *            angle of the first vertex of the polygons, in radians
	 * @param starCoef
	 *            0 for polygons, else the depth of the star branches in
	 *            percents
	 * @param gapPercentage
	 *            the gap between the polygons, in percents of their diameter
	 *            (negative to overlap them)
	 * @param label
	 *            the value shown
	 */
	public OMMultiRegularPolygon(Offsetable offsetable, String id, int x, int y, int number, int nbEdges,
			int elemRadius, double startAngle, int starCoef, int gapPercentage, String label) {
		super(offsetable, id, x, y, label);
		init(number, nbEdges, elemRadius, startAngle, starCoef, gapPercentage);
	}

	/**
	 * Polygons at a pixel offset from a lat/lon.
	 * 
	 * @param x
	 *            x offset of the center of the grid from the lat/lon
	 * @param y
	 *            y offset of the center of the grid from the lat/lon
	 * @param xMid
	 *            x offset of the middle point of the line to the grid
	 * @param yMid
	 *            y offset of the middle point of the line to the grid
	 */
	public OMMultiRegularPolygon(Offsetable offsetable, String id, double lat, double lon, int x, int y, int xMid,
			int yMid, int number, int nbEdges, int elemRadius, double startAngle, int starCoef, int gapPercentage,
			String label) {
		super(offsetable, id, lat, lon, x, y, xMid, yMid, label);
		init(number, nbEdges, elemRadius, startAngle, starCoef, gapPercentage);
	}

	/**
	 * Lays out the polygons by rows from the bottom of the grid, the last row
	 * being centered.
	 */
	private void init(int number, int nbEdges, int elemRadius, double startAngle, int starCoef, int gapPercentage) {
		// A negative number draws nothing, and a negative radius is taken as its size.
		int n = Math.max(0, number);
		int radius = Math.abs(elemRadius);
		// Near-square grid: cols = ceil(sqrt(n)), rows = ceil(n / cols). For 7 polygons this gives
		// 3 columns and 3 rows. For 0 it gives a 1x1 grid, so size stays one step.
		int cols = Math.max(1, (int) Math.ceil(Math.sqrt(n)));
		int rows = Math.max(1, (n + cols - 1) / cols);
		// The distance between centres is one diameter plus the gap, at least 1 pixel, so a gap of
		// -100% or less cannot stack or reverse the grid. Radius 5 with a 20% gap gives round(10 *
		// 1.2) = 12.
		int step = Math.max(1, (int) Math.round(2 * radius * (1 + gapPercentage / 100.)));
		size = Math.max(cols, rows) * step;
		// Screen y grows downward, so row 0 is half the grid height below offY and later rows go
		// up.
		int yBottom = offY + (rows - 1) * step / 2;
		for (int i = 0; i < n; i++) {
			int row = i / cols;
			int inRow = Math.min(cols, n - row * cols);
			// Centres the row on offX. With 3 in the row, columns 0..2 give offX - step, offX,
			// offX + step. A last row of 1 sits at offX. Odd products are halved with truncation
			// toward zero.
			int cx = offX + (2 * (i % cols) - (inRow - 1)) * step / 2;
			int cy = yBottom - row * step;
			// Fewer than 3 edges is raised to 3. Each centre is in screen pixels with the xy
			// rendering, or in pixels from the lat/lon otherwise.
			int[] xy = OMRegularPolygon.getPoints(cx, cy, Math.max(3, nbEdges), radius, startAngle, starCoef);
			OMPoly poly = xyRendering ? new OMPoly(xy) : new OMPoly(lat, lon, xy, OMPoly.COORDMODE_ORIGIN);
			poly.setIsPolygon(true);
			addSymbol(poly);
		}
	}
}
