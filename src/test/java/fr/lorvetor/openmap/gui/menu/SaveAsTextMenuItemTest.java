/*
 * Puts a graticule layer on an 80x60 map around 1N 1E, counts its lines and labels, and saves the
 * map both as SVG and as KML through SaveAsTextMenuItem. The test checks that the layer's title,
 * lines and labels appear in each file, and that the layer still has its graphics after the
 * export. It also checks that the KML's one-latitude rings are exactly the parallels shown. parse
 * reads both files with namespaces on, so elements can be looked up by local name.
 */
package fr.lorvetor.openmap.gui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.coords.LatLonPoint;

import fr.lorvetor.openmap.LayerHandler;
import fr.lorvetor.openmap.dataStorage.kml.KMLExporter;
import fr.lorvetor.openmap.layer.GraticuleLayer;
import fr.lorvetor.openmap.util.SVGFormatter;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SaveAsTextMenuItemTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savesTheMapAsSvgAndKmlHoldingTheLayerShapes() throws Exception {
		// a map of 80x60 pixels around (1N, 1E) with a graticule every degree
		Properties props = new Properties();
		// The pretty name becomes the layer's SVG title.
		props.setProperty("grid.prettyName", "Grille");
		GraticuleLayer grid = new GraticuleLayer();
		grid.setProperties("grid", props);
		MapBean map = new MapBean();
		map.setProjection(new Mercator(new LatLonPoint.Double(1, 1), 2e7f, 80, 60));
		LayerHandler layerHandler = new LayerHandler();
		// The map listens to the handler, so adding the layer puts it on the map, where it can get
		// the map's projection and build its graphics.
		layerHandler.addLayerListener(map);
		layerHandler.addLayer(grid, 0);
		// The graticule builds its list in the background, so the test polls for up to 5 s.
		for (long end = System.currentTimeMillis() + 5000; grid.getList() == null && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		int lines = 0, labels = 0;
		for (OMGraphic omg : grid.getList()) {
			// The lines are OMPoly graphics and the labels OMText graphics; other graphic types
			// are counted in neither.
			lines += omg instanceof OMPoly ? 1 : 0;
			labels += omg instanceof OMText ? 1 : 0;
		}
		assertTrue(lines > 0 && labels > 0);

		File svgFile = new File(folder.getRoot(), "map.svg");
		new SaveAsTextMenuItem("Real SVG", new SVGFormatter()).saveAs(svgFile.getPath(), layerHandler.getMapLayers(), 80, 60, map);
		Document svg = parse(svgFile);
		// The "*" namespace matches the title element whatever namespace the SVG uses.
		Element title = (Element) svg.getElementsByTagNameNS("*", "title").item(0);
		assertEquals("Grille", title.getTextContent());
		// The title's parent is the layer's group, which holds one path per line and one text per
		// label.
		Element layerGroup = (Element) title.getParentNode();
		assertEquals(lines, layerGroup.getElementsByTagNameNS("*", "path").getLength());
		assertEquals(labels, layerGroup.getElementsByTagNameNS("*", "text").getLength());
		// the map still draws the layer after its export
		assertNotNull(grid.getList());

		File kmlFile = new File(folder.getRoot(), "map.kml");
		new SaveAsTextMenuItem("KML", new KMLExporter()).saveAs(kmlFile.getPath(), layerHandler.getMapLayers(), 80, 60, map);
		Document kml = parse(kmlFile);
		assertEquals("kml", kml.getDocumentElement().getLocalName());
		// In the KML, each line becomes a Polygon and each label a Point.
		assertEquals(lines, kml.getElementsByTagNameNS("*", "Polygon").getLength());
		assertEquals(labels, kml.getElementsByTagNameNS("*", "Point").getLength());
		// the parallels shown (0, 1 and 2N) are rings of "lon,lat" points at their latitude
		Set<Double> parallels = new HashSet<Double>();
		NodeList rings = kml.getElementsByTagNameNS("*", "LinearRing");
		for (int i = 0; i < rings.getLength(); i++) {
			Set<Double> lats = new HashSet<Double>();
			for (String point : rings.item(i).getTextContent().trim().split("\\s+")) {
				// Latitudes are rounded to 6 decimals, so float noise such as 0.9999999 collapses
				// to 1.0 and a parallel's ring gives one value.
				lats.add(Math.round(Double.parseDouble(point.split(",")[1]) * 1e6) / 1e6);
			}
			// A ring whose points all share one latitude is a parallel; a meridian's latitudes
			// vary.
			if (lats.size() == 1) {
				parallels.addAll(lats);
			}
		}
		assertEquals(new HashSet<Double>(Arrays.asList(0.0, 1.0, 2.0)), parallels);
	}

	private static Document parse(File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for getElementsByTagNameNS and getLocalName to work.
		factory.setNamespaceAware(true);
		// Turns off loading of any external DTD the file declares, so parsing reads only the file
		// itself.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder().parse(file);
	}
}
