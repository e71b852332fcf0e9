/*
 * Converts a filled OMGraphic that is an OMPoly, OMRect or OMArc into a KML Polygon placemark,
 * through a DOM tree or a KMLWriter. Each shape type has its own builder that returns the ring as
 * "lon,lat" lines. buildDom or the writer wraps that string in Placemark, name, styleUrl, Polygon,
 * outerBoundaryIs, LinearRing and coordinates. Both paths bump the shared KMLExporter.NB_FIG and
 * use it as the placemark name, and both derive the style from the fill color. Rectangle
 * conversion reads KMLExporter.CURRENT_PROJECTION, so that must be set before export.
 */
package fr.lorvetor.openmap.dataStorage.kml;

import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.omGraphics.OMArc;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Rectangle;
import java.awt.Shape;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class KMLPolygon implements KMLElement {

	private OMGraphic omGraphic;

	public KMLPolygon(OMGraphic omGraphic) {
		this.omGraphic = omGraphic;
	}

	@Override
	public Element toKml(KMLDocument doc) {

		// Any other graphic type makes toKml return null.
		if (omGraphic instanceof OMPoly) {
			return buildDom(doc, buildPolyCoords((OMPoly) omGraphic));
		} else if (omGraphic instanceof OMRect) {
			return buildDom(doc, buildRectCoords((OMRect) omGraphic));
		} else if (omGraphic instanceof OMArc) {
			return buildDom(doc, buildArcCoords((OMArc) omGraphic));
		}

		return null;
	}

	private String buildRectCoords(OMRect omrect) {
		int type = omrect.getRenderType();
		// Only render type 3 is converted; any other render type returns null.
		switch (type) {
		case 3:

			Shape s = omrect.getShape();
			// The bounds are in screen pixels, with y growing downward. Bounds (10,20,30,40) give
			// the corners (10,20), (40,20), (40,60), (10,60), walked clockwise from the top-left.
			Rectangle rect = s.getBounds();

			int x1 = (int) rect.getX();
			int y1 = (int) rect.getY();
			int x2 = x1 + (int) rect.getWidth();
			int y2 = y1;
			int x3 = x2;
			int y3 = y1 + (int) rect.getHeight();
			int x4 = x1;
			int y4 = y3;

			// Each pixel corner is mapped back to geographic coordinates through the exporter's
			// current projection; the cast expects a LatLonPoint.
			LatLonPoint p1 = (LatLonPoint) KMLExporter.CURRENT_PROJECTION.inverse(x1, y1);
			LatLonPoint p2 = (LatLonPoint) KMLExporter.CURRENT_PROJECTION.inverse(x2, y2);
			LatLonPoint p3 = (LatLonPoint) KMLExporter.CURRENT_PROJECTION.inverse(x3, y3);
			LatLonPoint p4 = (LatLonPoint) KMLExporter.CURRENT_PROJECTION.inverse(x4, y4);

			StringBuffer coords = new StringBuffer();
			coords.append(p1.getLongitude() + "," + p1.getLatitude() + "\n");
			coords.append(p2.getLongitude() + "," + p2.getLatitude() + "\n");
			coords.append(p3.getLongitude() + "," + p3.getLatitude() + "\n");
			coords.append(p4.getLongitude() + "," + p4.getLatitude() + "\n");
			// The first corner is repeated so that the LinearRing ends where it starts.
			coords.append(p1.getLongitude() + "," + p1.getLatitude() + "\n");

			return coords.toString();

		default:
			return null;
		}
	}

	private String buildArcCoords(OMArc omarc) {
		// The radius is fixed and the extent angle is truncated to an int before both go to
		// KMLCircle.genCircle together with the center.
		double rad = 120000.0;
		int angle = (int) omarc.getExtentAngle();
		double start = omarc.getStartAngle();
		LatLonPoint center = omarc.getCenter();
		return KMLCircle.genCircle(center.getLatitude(), center.getLongitude(), angle, rad, start);
	}

	private String buildPolyCoords(OMPoly ompoly) {

		// The array holds interleaved lat,lon pairs in radians. The loop steps by two, converts
		// each value to degrees and swaps the order, so [0.5, 0.1] becomes "5.729...,28.647...".
		double[] coords = ompoly.getLatLonArray();
		StringBuffer ch = new StringBuffer();
		for (int i = 0; i < coords.length; i += 2) {
			ch.append(Geo.degrees(coords[i + 1]) + "," + Geo.degrees(coords[i]) + "\n");
		}
		return ch.toString();
	}

	private Element buildDom(KMLDocument document, String coords) {
		// Each polygon built here takes the next counter value as its name.
		KMLExporter.NB_FIG++;
		Document doc = document.getDocument();
		Element el = doc.createElement("Polygon");

		Element obIs = doc.createElement("outerBoundaryIs");

		Element lr = doc.createElement("LinearRing");
		Node txt = doc.createTextNode(coords);
		Element c = doc.createElement("coordinates");
		c.appendChild(txt);

		lr.appendChild(c);
		obIs.appendChild(lr);
		el.appendChild(obIs);

		Element pl = doc.createElement("Placemark");
		Element name = doc.createElement("name");
		name.appendChild(doc.createTextNode(String.valueOf(KMLExporter.NB_FIG)));
		pl.appendChild(name);
		pl.appendChild(buildStyle(document));
		pl.appendChild(el);
		return pl;
	}

	private Element buildStyle(KMLDocument document) {
		Document doc = document.getDocument();
		Element st = doc.createElement("styleUrl");
		// The fill color is turned into a color string, and the text that KMLDocument.addStyle
		// returns becomes the styleUrl reference.
		st.appendChild(doc.createTextNode(document.addStyle(KMLFactory.stringColorFromColor(omGraphic.getFillColor()))));
		return st;
	}

	@Override
	public void exportWithStax(KMLWriter writer) {
		String color = KMLFactory.stringColorFromColor(omGraphic.getFillColor());
		KMLExporter.NB_FIG++;
		// If the graphic matches none of the three types, the coordinates stay empty.
		String coords = "";
		if (omGraphic instanceof OMPoly) {
			coords = buildPolyCoords((OMPoly) omGraphic);
		} else if (omGraphic instanceof OMRect) {
			coords = buildRectCoords((OMRect) omGraphic);
		} else if (omGraphic instanceof OMArc) {
			coords = buildArcCoords((OMArc) omGraphic);

		}

		// Both the style id and its reference are derived from the color string, so polygons with
		// the same fill share one Style, and writeStyle skips the colors it has already written.
		writer.writePolygon(String.valueOf(KMLExporter.NB_FIG), "#style" + color, coords);
		writer.writeStyle("style" + color, color);

	}

}
