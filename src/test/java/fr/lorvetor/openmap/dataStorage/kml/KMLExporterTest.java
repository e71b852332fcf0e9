/*
 * Checks the KML produced from OpenMap graphics by parsing the output as XML and reading its
 * Polygon, Point and coordinates elements. The export helper builds an 80x60 Mercator map centred
 * at 45.5N 2.5E and projects the graphics with it. It puts them on one graphic layer, runs
 * KMLExporter on that layer and parses the returned bytes. The second test skips the layer and
 * hands a graphic list straight to KMLFactory.
 */
package fr.lorvetor.openmap.dataStorage.kml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bbn.openmap.Layer;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMArc;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class KMLExporterTest {

	@Test
	public void exportsRectanglesArcsAndMapsOfLabelsOnly() throws Exception {
		// a grid cell (lat/lon rectangle) and a circle drawn on the screen are polygons
		Document kml = export(new OMRect(46, 2, 45, 3, OMGraphic.LINETYPE_STRAIGHT), new OMArc(40, 30, 20, 20, 0, 360));
		// The rectangle and the arc each give one Polygon. Each ring is kept as a set of "lon,lat"
		// strings, so the order of its points and any repeated point do not matter.
		assertEquals(2, kml.getElementsByTagName("Polygon").getLength());
		Set<Set<String>> rings = new HashSet<Set<String>>();
		for (int i = 0; i < 2; i++) {
			String ring = kml.getElementsByTagName("coordinates").item(i).getTextContent().trim();
			rings.add(new HashSet<String>(Arrays.asList(ring.split("\\s+"))));
		}
		// The lat/lon rectangle 46..45 x 2..3 keeps exactly its four corners, written longitude
		// first.
		assertTrue(rings.contains(new HashSet<String>(Arrays.asList("2.0,46.0", "3.0,46.0", "2.0,45.0", "3.0,45.0"))));
		// the circle, 20 pixels across, spans the longitudes of 20 pixels
		Projection proj = new Mercator(new LatLonPoint.Double(45.5, 2.5), 2e7f, 80, 60);
		// The arc is 20 pixels across around pixel x=40, so its extent in longitude is the gap
		// between pixels 30 and 50 on the centre row.
		double span = proj.inverse(50, 30).getX() - proj.inverse(30, 30).getX();
		double west = Double.MAX_VALUE, east = -Double.MAX_VALUE;
		for (Set<String> ring : rings) {
			// Only the circle's ring has more than four distinct points, which keeps the rectangle
			// out of the min/max.
			if (ring.size() > 4) {
				for (String point : ring) {
					west = Math.min(west, Double.parseDouble(point.split(",")[0]));
					east = Math.max(east, Double.parseDouble(point.split(",")[0]));
				}
			}
		}
		// The tolerance is one percent of the expected span.
		assertEquals(span, east - west, span / 100);

		// a map of labels only gives a readable document too
		kml = export(new OMText(45.5, 2.5, "Clermont", OMText.JUSTIFY_LEFT));
		// No polygon is written, and the only coordinates are the label's own position.
		assertEquals(0, kml.getElementsByTagName("Polygon").getLength());
		assertEquals("2.5,45.5", kml.getElementsByTagName("coordinates").item(0).getTextContent().trim());
	}

	@Test
	public void theFactoryPutsEachGraphicOfAListItCanWriteInTheDocument() {
		OMGraphicList list = new OMGraphicList();
		list.add(new OMRect(46, 2, 45, 3, OMGraphic.LINETYPE_STRAIGHT));
		list.add(new OMText(45.5, 2.5, "Clermont", OMText.JUSTIFY_LEFT));
		list.add(new OMPoint(45, 2, 1));
		Document kml = KMLFactory.createKmlElements(list);
		// Only the rectangle becomes a Polygon.
		assertEquals(1, kml.getElementsByTagName("Polygon").getLength());
		// The first Point element holds the text's position, longitude first.
		assertEquals("2.5,45.5", kml.getElementsByTagName("Point").item(0).getTextContent().trim());
	}

	/** Exports a map of 80x60 pixels showing one layer with these graphics. */
	private static Document export(OMGraphic... graphics) throws Exception {
		Projection proj = new Mercator(new LatLonPoint.Double(45.5, 2.5), 2e7f, 80, 60);
		OMGraphicList list = new OMGraphicList();
		list.addAll(Arrays.asList(graphics));
		// Projects every graphic before export with the same projection the layer gets. The arc is
		// given in pixels, so its map position depends on this.
		list.generate(proj);
		OMGraphicHandlerLayer layer = new OMGraphicHandlerLayer();
		layer.setProjection(proj);
		layer.setList(list);
		// The size passed matches the projection's 80x60 pixels.
		byte[] text = new KMLExporter().getTextFromLayers(new Layer[] { layer }, 80, 60, null);
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(text));
	}
}
