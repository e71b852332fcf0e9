package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Offseter;

/**
 * A class that represents a place to draw a disc
 */
class Place {

	private boolean xyRendering;// true if not latlon rendering
	private Centroid centroid;
	private Offseter.OffsetLocation loc;

	/**
	 * Type of places: xy or latlon
	 * 
	 * @param xyRendering
	 *            true if xyRendering
	 */
	public Place(boolean xyRendering) {
		this.xyRendering = xyRendering;
	}

	public void setCentroid(Centroid centroid) {
		this.centroid = centroid;
	}

	public Centroid getCentroid() {
		return centroid;
	}

	public void setLoc(Offseter.OffsetLocation loc) {
		this.loc = loc;
	}

	public Offseter.OffsetLocation getLoc() {
		return loc;
	}

	/**
	 * 
	 * @return true if place is empty
	 */
	public boolean isNull() {
		// An xy place is never empty. A lat/lon place is empty when it has no centroid.
		return !xyRendering && centroid == null;
	}

	/**
	 * Precondition: o must be instance of Place otherwise returns false
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Place))
			return false;
		Place other = (Place) o;
		// Lat/lon places compare by centroid alone, so this place's centroid must be set.
		if (!xyRendering)
			return centroid.equals(other.getCentroid());
		// Xy places compare by offset location, and two missing locations count as equal.
		if (this.loc == null)
			return other.getLoc() == null;
		return this.loc.equals(other.getLoc());
	}

	public double getLat() {
		return centroid.getLat();
	}

	public double getLon() {
		return centroid.getLon();
	}

	public String getId() {
		return loc == null ? null : loc.getId();
	}

	public int getX() {
		return loc == null ? 0 : loc.getX();
	}

	public int getY() {
		return loc == null ? 0 : loc.getY();
	}

	public int getXMid() {
		// Without a location the midpoints are -1, while x and y fall back to 0.
		return loc == null ? -1 : loc.getXMid();
	}

	public int getYMid() {
		return loc == null ? -1 : loc.getYMid();
	}

	@Override
	public String toString() {
		return (xyRendering ? "xy " : "latlon ") + centroid + " " + loc;
	}
}
