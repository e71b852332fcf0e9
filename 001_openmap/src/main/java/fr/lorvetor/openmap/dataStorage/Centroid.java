package fr.lorvetor.openmap.dataStorage;

/**
 * A point of a data location, in decimal degrees.
 */
public class Centroid {

	private double lon;

	private double lat;

	/**
	 * Longitude comes before latitude here, and toString prints them in the same order.
	 */
	public Centroid(double lon, double lat) {
		this.lon = lon;
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public double getLat() {
		return lat;
	}

	@Override
	public String toString() {
		return "(" + lon + "," + lat + ")";
	}
}
