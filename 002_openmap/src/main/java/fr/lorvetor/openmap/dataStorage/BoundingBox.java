/*
 * Holds a mutable box whose upper left corner holds the smaller longitude and the larger latitude,
 * and whose lower right corner holds the opposite. extendTo grows it to take in a point,
 * intersects tests overlap and makeCentroid gives its middle.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.proj.coords.LatLonPoint;

/**
 * A lat/lon extent given by its upper left and lower right corners, in decimal
 * degrees.
 */
public class BoundingBox {

	private double upperLeftLon;

	private double upperLeftLat;

	private double lowerRightLon;

	private double lowerRightLat;

	public BoundingBox(double upperLeftLon, double upperLeftLat, double lowerRightLon, double lowerRightLat) {
		this.upperLeftLon = upperLeftLon;
		this.upperLeftLat = upperLeftLat;
		this.lowerRightLon = lowerRightLon;
		this.lowerRightLat = lowerRightLat;
	}

	public BoundingBox(LatLonPoint upperLeft, LatLonPoint lowerRight) {
		this(upperLeft.getLongitude(), upperLeft.getLatitude(), lowerRight.getLongitude(), lowerRight.getLatitude());
	}

	public double getUpperLeftLon() {
		return upperLeftLon;
	}

	public double getUpperLeftLat() {
		return upperLeftLat;
	}

	public double getLowerRightLon() {
		return lowerRightLon;
	}

	public double getLowerRightLat() {
		return lowerRightLat;
	}

	public void setUpperLeftLon(double upperLeftLon) {
		this.upperLeftLon = upperLeftLon;
	}

	public void setUpperLeftLat(double upperLeftLat) {
		this.upperLeftLat = upperLeftLat;
	}

	public void setLowerRightLon(double lowerRightLon) {
		this.lowerRightLon = lowerRightLon;
	}

	public void setLowerRightLat(double lowerRightLat) {
		this.lowerRightLat = lowerRightLat;
	}

	/**
	 * Enlarges the box so that it contains the given point.
	 */
	public void extendTo(double lon, double lat) {
		// Each corner moves only outward; e.g. box [0,10 ; 5,0] extended to (8,12) becomes [0,12 ;
		// 8,0].
		upperLeftLon = Math.min(upperLeftLon, lon);
		lowerRightLon = Math.max(lowerRightLon, lon);
		upperLeftLat = Math.max(upperLeftLat, lat);
		lowerRightLat = Math.min(lowerRightLat, lat);
	}

	/**
	 * @return true if both boxes share at least one point
	 */
	public boolean intersects(BoundingBox bb) {
		// Intervals are closed on both axes, so boxes that touch at an edge or a corner intersect;
		// with a single-point box this is a point-in-box test.
		return upperLeftLon <= bb.lowerRightLon && bb.upperLeftLon <= lowerRightLon
				&& lowerRightLat <= bb.upperLeftLat && bb.lowerRightLat <= upperLeftLat;
	}

	/**
	 * @return the center of the box
	 */
	public Centroid makeCentroid() {
		// Plain average of the corners, e.g. [0,12 ; 8,0] gives (4,6).
		return new Centroid((upperLeftLon + lowerRightLon) / 2, (upperLeftLat + lowerRightLat) / 2);
	}

	@Override
	public String toString() {
		return "[" + upperLeftLon + "," + upperLeftLat + " ; " + lowerRightLon + "," + lowerRightLat + "]";
	}
}
