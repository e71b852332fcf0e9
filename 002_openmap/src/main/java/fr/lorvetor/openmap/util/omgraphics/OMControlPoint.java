/*
 * Draws a closed square outline around a latitude/longitude point, and keeps that point as a
 * LatLonPoint in the app object so getLatLon() can return it.
 */
package fr.lorvetor.openmap.util.omgraphics;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.proj.coords.LatLonPoint;

@SuppressWarnings("serial")
public class OMControlPoint extends OMPoly {

	/**
	 * Lists five corners, offset by radius in the same units as lat and lon, with the first corner
	 * repeated at the end to close the outline.
	 */
	private static double[] mkPts(double lat, double lon, float radius) {
		double[] pts = { lat - radius, lon + radius, 
				lat + radius, lon + radius, 
				lat + radius, lon - radius, 
				lat - radius, lon - radius, 
				lat - radius, lon + radius, };
		return pts;
	}

	public OMControlPoint(double lat, double lon, float radius) {
		super(mkPts(lat, lon, radius), 0, OMGraphic.LINETYPE_STRAIGHT);
		this.lat = lat;
		this.lon = lon;

		// Store the point as a LatLon in the app object, read back by getLatLon().
		setAppObject(new LatLonPoint.Double(lat, lon));
	}

	public LatLonPoint getLatLon() {
		return (LatLonPoint) getAppObject();
	}
	
	
	
}
