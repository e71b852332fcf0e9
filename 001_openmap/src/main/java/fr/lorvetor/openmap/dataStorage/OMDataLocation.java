/*
 * Pairs a data object's map graphic with a centroid and bounding box in decimal degrees, either
 * given up front or worked out lazily from the graphic. Both are derived by two recursive static
 * helpers. Each descends into graphic lists and dispatches on the concrete OpenMap graphic type.
 * Graphics drawn in screen XY yield null for both. Any shape without its own box rule gets a
 * zero-size box at its centroid.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.omGraphics.OMCircle;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicConstants;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.omGraphics.OMText;

/**
 * The location of a data object on the map: its graphic, its centroid and its
 * bounding box. When the centroid or the bounding box is not given (or has
 * been reset to null), it is computed from the lat/lon graphic when asked
 * for.
 */
public class OMDataLocation {

	private OMGraphic omGraphic;

	private Centroid centroid;

	private BoundingBox boundingBox;

	public OMDataLocation() {
	}

	public OMDataLocation(OMGraphic omg) {
		this(omg, null, null);
	}

	public OMDataLocation(OMGraphic omg, Centroid centroid, BoundingBox boundingBox) {
		this.omGraphic = omg;
		this.centroid = centroid;
		this.boundingBox = boundingBox;
	}

	public OMGraphic getOMGraphic() {
		return omGraphic;
	}

	public void setOMGraphic(OMGraphic omg) {
		this.omGraphic = omg;
	}

	/**
	 * @return the centroid, computed from the graphic if it was not given;
	 *         null if it can't be
	 */
	public Centroid getCentroid() {
		// A value given or computed earlier is kept even after setOMGraphic; only
		// setCentroid(null) makes the next call recompute it.
		if (centroid == null && omGraphic != null) {
			centroid = centroidOf(omGraphic);
		}
		return centroid;
	}

	public void setCentroid(Centroid centroid) {
		this.centroid = centroid;
	}

	/**
	 * @return the bounding box, computed from the graphic if it was not given;
	 *         null if it can't be
	 */
	public BoundingBox getBoundingBox() {
		if (boundingBox == null && omGraphic != null) {
			boundingBox = boundingBoxOf(omGraphic);
		}
		return boundingBox;
	}

	public void setBoundingBox(BoundingBox boundingBox) {
		this.boundingBox = boundingBox;
	}

	@Override
	public String toString() {
		return "OMDataLocation <" + omGraphic + " " + centroid + " " + boundingBox + ">";
	}

	// //////////////////////////////////////////////
	// Centroid and bounding box of a graphic //
	// //////////////////////////////////////////////

	private static boolean isGeographic(OMGraphic omg) {
		// Offset graphics are anchored at a lat/lon, so they count as geographic here; XY-rendered
		// graphics give null centroids and boxes.
		return omg.getRenderType() == OMGraphicConstants.RENDERTYPE_LATLON
				|| omg.getRenderType() == OMGraphicConstants.RENDERTYPE_OFFSET;
	}

	private static Centroid centroidOf(OMGraphic omg) {
		if (omg instanceof OMGraphicList) {
			// the centroid of the largest graphic
			Centroid c = null;
			// Starting below zero lets a zero-area child such as a point win when nothing larger
			// exists; on equal areas the earlier child is kept.
			double maxArea = -1;
			for (OMGraphic g : (OMGraphicList) omg) {
				BoundingBox bb = boundingBoxOf(g);
				Centroid gc = centroidOf(g);
				if (bb == null || gc == null) {
					continue;
				}
				// This is the area of the child's box in square degrees, not of the shape itself.
				double area = (bb.getLowerRightLon() - bb.getUpperLeftLon())
						* (bb.getUpperLeftLat() - bb.getLowerRightLat());
				if (area > maxArea) {
					maxArea = area;
					c = gc;
				}
			}
			return c;
		}
		if (!isGeographic(omg)) {
			return null;
		}
		if (omg instanceof OMPoint) {
			return new Centroid(((OMPoint) omg).getLon(), ((OMPoint) omg).getLat());
		}
		if (omg instanceof OMText) {
			return new Centroid(((OMText) omg).getLon(), ((OMText) omg).getLat());
		}
		if (omg instanceof OMCircle) {
			return new Centroid(((OMCircle) omg).getLatLon().getLongitude(), ((OMCircle) omg).getLatLon().getLatitude());
		}
		if (omg instanceof OMRect) {
			OMRect r = (OMRect) omg;
			return new Centroid((r.getWestLon() + r.getEastLon()) / 2, (r.getNorthLat() + r.getSouthLat()) / 2);
		}
		if (omg instanceof OMLine) {
			double[] ll = ((OMLine) omg).getLL();
			// getLL holds lat,lon,lat,lon, so the odd indices are the longitudes.
			return new Centroid((ll[1] + ll[3]) / 2, (ll[0] + ll[2]) / 2);
		}
		if (omg instanceof OMPoly) {
			OMPoly p = (OMPoly) omg;
			// An offset poly's points are relative to its anchor, so the anchor lat/lon is used as
			// the centroid.
			if (omg.getRenderType() == OMGraphicConstants.RENDERTYPE_OFFSET) {
				return new Centroid(p.getLon(), p.getLat());
			}
			return polygonCentroid(p.getRawllpts());
		}
		return null;
	}

	/**
	 * @param rawllpts
	 *            lat,lon pairs in radians
	 * @return the centroid of the polygon, or the mean of its points when its
	 *         area is null
	 */
	private static Centroid polygonCentroid(double[] rawllpts) {
		// A trailing unpaired value is ignored by the integer division.
		int n = rawllpts.length / 2;
		if (n == 0) {
			return null;
		}
		double area = 0, lat = 0, lon = 0, meanLat = 0, meanLon = 0;
		for (int i = 0; i < n; i++) {
			double lat0 = Math.toDegrees(rawllpts[2 * i]);
			double lon0 = Math.toDegrees(rawllpts[2 * i + 1]);
			double lat1 = Math.toDegrees(rawllpts[2 * ((i + 1) % n)]);
			double lon1 = Math.toDegrees(rawllpts[2 * ((i + 1) % n) + 1]);
			// Shoelace terms over degrees treated as planar, with the ring closed by wrapping to
			// index 0. For the unit square (0,0),(1,0),(1,1),(0,1) in lon,lat, area sums to 2 and
			// lon to 3, so lon = 3 / (3 * 2) = 0.5. A repeated closing point adds a zero term.
			double cross = lon0 * lat1 - lon1 * lat0;
			area += cross;
			lon += (lon0 + lon1) * cross;
			lat += (lat0 + lat1) * cross;
			meanLat += lat0;
			meanLon += lon0;
		}
		// Collinear or coincident points give no area, so the plain mean of the vertices is
		// returned instead.
		if (Math.abs(area) < 1e-12) {
			return new Centroid(meanLon / n, meanLat / n);
		}
		return new Centroid(lon / (3 * area), lat / (3 * area));
	}

	private static BoundingBox boundingBoxOf(OMGraphic omg) {
		if (omg instanceof OMGraphicList) {
			BoundingBox bb = null;
			for (OMGraphic g : (OMGraphicList) omg) {
				BoundingBox gbb = boundingBoxOf(g);
				if (gbb == null) {
					continue;
				}
				if (bb == null) {
					// The first child's box becomes the result and is grown to the union by
					// extending it to each later box's two corners.
					bb = gbb;
				} else {
					bb.extendTo(gbb.getUpperLeftLon(), gbb.getUpperLeftLat());
					bb.extendTo(gbb.getLowerRightLon(), gbb.getLowerRightLat());
				}
			}
			return bb;
		}
		if (!isGeographic(omg)) {
			return null;
		}
		if (omg instanceof OMRect) {
			OMRect r = (OMRect) omg;
			return new BoundingBox(r.getWestLon(), r.getNorthLat(), r.getEastLon(), r.getSouthLat());
		}
		if (omg instanceof OMLine) {
			double[] ll = ((OMLine) omg).getLL();
			BoundingBox bb = new BoundingBox(ll[1], ll[0], ll[1], ll[0]);
			bb.extendTo(ll[3], ll[2]);
			return bb;
		}
		if (omg instanceof OMCircle) {
			OMCircle c = (OMCircle) omg;
			double lat = c.getLatLon().getLatitude();
			double lon = c.getLatLon().getLongitude();
			double r = c.getRadius();
			// The code treats the radius as degrees. The longitude half-width is widened by
			// 1/cos(lat) and capped at 180. For example, r = 1 at lat 60 gives rLon = 2. The
			// cosine floor avoids dividing by zero at the poles.
			double rLon = Math.min(180, r / Math.max(Math.cos(Math.toRadians(lat)), 1e-6));
			return new BoundingBox(lon - rLon, Math.min(90, lat + r), lon + rLon, Math.max(-90, lat - r));
		}
		// Only lat/lon polys are scanned point by point; offset polys fall through to the
		// anchor-point box below.
		if (omg instanceof OMPoly && omg.getRenderType() == OMGraphicConstants.RENDERTYPE_LATLON) {
			double[] ll = ((OMPoly) omg).getRawllpts();
			BoundingBox bb = null;
			for (int i = 0; i + 1 < ll.length; i += 2) {
				double lat = Math.toDegrees(ll[i]);
				double lon = Math.toDegrees(ll[i + 1]);
				if (bb == null) {
					bb = new BoundingBox(lon, lat, lon, lat);
				} else {
					bb.extendTo(lon, lat);
				}
			}
			return bb;
		}
		// Points, text, offset polys and unknown geographic types get a degenerate box at their
		// centroid, or null if none can be found.
		Centroid c = centroidOf(omg);
		return c == null ? null : new BoundingBox(c.getLon(), c.getLat(), c.getLon(), c.getLat());
	}
}
