package fr.lorvetor.openmap.dataStorage.kml;

import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.Debug;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.awt.geom.Point2D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * {@link KMLElement} implementation for {@link OMPoly} class.
 * Also used by {@link KMLArc} and {@link KMLRect} subclasses.
 *
 */
public class KMLPolygon
	implements
		KMLElement {

	/**
	 * Subclasses cast this to their own graphic type in buildCoords.
	 */
	protected OMGraphic omGraphic;

	/**
	 * Constructor.
	 * 
	 * @param omGraphic the OMPoly to export
	 */
	public KMLPolygon(OMGraphic omGraphic) {
		this.omGraphic = omGraphic;
	}

	/**
	 * Builds the coordinates from XY coordinates.
	 * 
	 * @param x the x coordinates (in pixels)
	 * @param y the y coordinates (in pixels)
	 * @return the formatted coordinates to stAX
	 */
	protected String buildCoordsFromXYs(int[] x, int[] y) {
		StringBuilder coords = new StringBuilder();

		// Iterates over x.length, so y must be at least as long as x.
		for (int i = 0; i < x.length; i++) {
			// The cast relies on the projection's inverse returning a LatLonPoint.
			LatLonPoint p = (LatLonPoint) KMLExporter.CURRENT_PROJECTION.inverse(x[i], y[i]);
			coords.append(p.getLongitude() + KMLConstants.COMA + p.getLatitude() + "\n");
		}

		return coords.toString();
	}

	/**
	 * Builds the coordinates from XY coordinates.
	 * 
	 * @param x the x coordinates (in pixels)
	 * @param y the y coordinates (in pixels)
	 * @return the formatted coordinates to stAX
	 */
	protected String buildCoordsFromXYs(float[] x, float[] y) {
		// Null arrays give empty coordinates instead of an exception.
		if (x == null || y == null) {
			return "";
		}
		StringBuilder coords = new StringBuilder();

		for (int i = 0; i < x.length; i++) {
			LatLonPoint p = (LatLonPoint) KMLExporter.CURRENT_PROJECTION.inverse(x[i], y[i]);
			coords.append(p.getLongitude() + KMLConstants.COMA + p.getLatitude() + "\n");
		}
		return coords.toString();
	}

	/**
	 * Builds the coordinates from XY coordinates.
	 * 
	 * @param x the x coordinates (in pixels)
	 * @param y the y coordinates (in pixels)
	 * @return the formatted coordinates to stAX
	 */
	protected String buildCoordsFromXYs(double[] x, double[] y) {
		if (x == null || y == null) {
			return "";
		}
		StringBuilder coords = new StringBuilder();

		for (int i = 0; i < x.length; i++) {
			LatLonPoint p = (LatLonPoint) KMLExporter.CURRENT_PROJECTION.inverse(x[i], y[i]);
			coords.append(p.getLongitude() + KMLConstants.COMA + p.getLatitude() + "\n");
		}
		return coords.toString();
	}

	/**
	 * Builds the Offset coordinates from XY coordinates.
	 * 
	 * @param lat the latitude of the offset origin
	 * @param lon the longitude of the offset origin
	 * @param x the x offset coordinates (in pixels)
	 * @param y the y offset coordinates (in pixels)
	 * @return the formatted coordinates to stAX
	 */
	protected String buildCoordsFromXYs(double lat, double lon, int[] x, int[] y) {
		// The origin is projected to pixels, the offsets are added, and the sum is inverted;
		// origin pixel (200,150) with offset (10,-5) inverts (210,145).
		Point2D center = KMLExporter.CURRENT_PROJECTION.forward(lat, lon);
		StringBuilder coords = new StringBuilder();

		for (int i = 0; i < x.length; i++) {
			LatLonPoint p = (LatLonPoint) KMLExporter.CURRENT_PROJECTION.inverse(center.getX() + x[i], center.getY() + y[i]);
			coords.append(p.getLongitude() + KMLConstants.COMA + p.getLatitude() + "\n");
		}
		return coords.toString();
	}

	/**
	 * Builds the Offset coordinates from XY coordinates.
	 * 
	 * @param lat the latitude of the offset origin
	 * @param lon the longitude of the offset origin
	 * @param x the x offset coordinates (in pixels)
	 * @param y the y offset coordinates (in pixels)
	 * @return the formatted coordinates to stAX
	 */
	protected String buildCoordsFromXYs(double lat, double lon, double[] x, double[] y) {
		Point2D center = KMLExporter.CURRENT_PROJECTION.forward(lat, lon);
		StringBuilder coords = new StringBuilder();

		for (int i = 0; i < x.length; i++) {
			LatLonPoint p = (LatLonPoint) KMLExporter.CURRENT_PROJECTION.inverse(center.getX() + x[i], center.getY() + y[i]);
			coords.append(p.getLongitude() + KMLConstants.COMA + p.getLatitude() + "\n");
		}
		return coords.toString();
	}

	/**
	 * Builds the description coordinates from OMGraphic::renderType.
	 * 
	 * @return coordinates of the KML feature as text
	 */
	protected String buildCoords() {
		int type = omGraphic.getRenderType();

		switch (type) {
			case OMGraphic.RENDERTYPE_LATLON:
				double[] coordsLLArray = ((OMPoly) omGraphic).getLatLonArray();
				StringBuilder ch = new StringBuilder();
				if (coordsLLArray != null) {
					// The array holds interleaved lat,lon pairs in radians; [0.5, 0.1] is written
					// as about "5.7296,28.6479".
					for (int i = 0; i < coordsLLArray.length; i += 2) {
						ch.append(Geo.degrees(coordsLLArray[i + 1]) + KMLConstants.COMA + Geo.degrees(coordsLLArray[i]) + "\n");
					}
					return ch.toString();
				}
				// A null array falls through to the error log and returns an empty string, as do
				// unlisted render types.
				break;

			case OMGraphic.RENDERTYPE_XY:
				return buildCoordsFromXYs(((OMPoly) omGraphic).getXs(), ((OMPoly) omGraphic).getYs());

			case OMGraphic.RENDERTYPE_OFFSET:
				return buildCoordsFromXYs(((OMPoly) omGraphic).getLat(), ((OMPoly) omGraphic).getLon(),
					((OMPoly) omGraphic).getXs(), ((OMPoly) omGraphic).getYs());
		}

		Debug.error("KMLExporter: null coords for " + omGraphic);

		return "";
	}

	/**
	 * Gets the line width from the {@link OMPoly}.
	 * 
	 * @return the line width
	 */
	private double getLineWidth() {
		Stroke s = omGraphic.getStroke();
		// Strokes other than BasicStroke carry no line width, so 1 is used.
		if (!(s instanceof BasicStroke)) {
			return 1;
		}
		return ((BasicStroke) s).getLineWidth();
	}

	@Override
	public Element toKml(KMLDocument document) {
		KMLExporter.NB_FIG++;
		Document doc = document.getDocument();
		Element placemark = doc.createElement(KMLConstants.KML_PLACEMARK);
		Element name = doc.createElement(KMLConstants.KML_NAME);
		name.appendChild(doc.createTextNode(String.valueOf(KMLExporter.NB_FIG)));
		Element styleUrl = doc.createElement(KMLConstants.KML_STYLE_URL);
		styleUrl.appendChild(doc.createTextNode(document.addStyle(KMLStyle.toHexString(omGraphic.getFillColor()))));
		Element polygon = doc.createElement(KMLConstants.KML_POLY);
		Element outer = doc.createElement(KMLConstants.KML_OUTER_BOUNDARY);
		Element ring = doc.createElement(KMLConstants.KML_LINEAR_RING);
		Element coords = doc.createElement(KMLConstants.KML_COORDINATES);
		coords.appendChild(doc.createTextNode(buildCoords()));

		ring.appendChild(coords);
		outer.appendChild(ring);
		polygon.appendChild(outer);
		placemark.appendChild(name);
		placemark.appendChild(styleUrl);
		placemark.appendChild(polygon);
		return placemark;
	}

	@Override
	public void exportWithStax(KMLWriter writer) {
		// Incremented first, so the first polygon written after a counter of 0 is named "1".
		KMLExporter.NB_FIG++;

		String coords = buildCoords();
		// Equal line color, width and fill give the same style, so many polygons can share one.
		String style = writer.addStyle(omGraphic.getLineColor(), getLineWidth(), omGraphic.getFillColor());

		writer.writePolygon(String.valueOf(KMLExporter.NB_FIG), style, coords);
	}
}
