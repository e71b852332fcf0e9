package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import com.bbn.openmap.omGraphics.OMPoint;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Offsetable;

/**
 * A point (a small square) at a pixel offset from a lat/lon or on the
 * screen, which the user can move with the mouse (see OMOffsetable).
 */
@SuppressWarnings("serial")
public class OMOffsetablePoint extends OMOffsetable {

	/** The point. */
	protected OMPoint point;

	/**
	 * A point on the screen.
	 * 
	 * @param x
	 *            x of the point
	 * @param y
	 *            y of the point
	 * @param radius
	 *            half the side of the point, in pixels
	 */
	public OMOffsetablePoint(Offsetable offsetable, String id, int x, int y, int radius, String label) {
		super(offsetable, id, x, y, label);
		// On the screen the point is placed in pixels directly.
		point = new OMPoint(x, y, radius);
		init(radius);
	}

	/**
	 * A point at a pixel offset from a lat/lon.
	 * 
	 * @param x
	 *            x offset of the point from the lat/lon
	 * @param y
	 *            y offset of the point from the lat/lon
	 */
	public OMOffsetablePoint(Offsetable offsetable, String id, double lat, double lon, int x, int y, int xMid,
			int yMid, int radius, String label) {
		super(offsetable, id, lat, lon, x, y, xMid, yMid, label);
		point = new OMPoint(lat, lon, radius);
		// Offset render type: the x and y set below are pixels from the projected lat/lon.
		point.setRenderType(RENDERTYPE_OFFSET);
		point.setX(x);
		point.setY(y);
		init(radius);
	}

	private void init(int radius) {
		// size is the full side of the square. A radius of 3 gives 6.
		size = 2 * radius;
		addSymbol(point);
	}
}
