/*
 * Runs an embedded HttpServer on a loopback port as a fake WMS service for WMSLayer. A
 * GetCapabilities request gets a resource document; a GetMap request gets either a chosen error
 * document or a generated four-colour PNG with a chosen status, and each image request's
 * parameters are recorded. The tests build the layer from properties and read the available and
 * shown lists of its panel. They also prepare it and check the request sent and the image drawn,
 * cover failing servers and a properties round trip, and start the full application to add a
 * sub-layer from the panel. The volatile fields switch the server's answers between steps, since
 * the handler runs on server threads.
 */
package fr.lorvetor.openmap.layer.wmsLayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bbn.openmap.gui.OpenMapFrame;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.sun.net.httpserver.HttpServer;

import fr.lorvetor.openmap.LayerHandler;
import fr.lorvetor.openmap.app.ThemaMap;
import fr.lorvetor.openmap.gui.LayersTree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WMSLayerTest {

	private HttpServer server;
	/** The GetMap requests received, as parameter maps. */
	private final List<Map<String, String>> getMaps = new CopyOnWriteArrayList<Map<String, String>>();
	/**
	 * Resource name answered to GetCapabilities; switched to an error document in one test.
	 */
	private volatile String capabilities = "capabilities.xml";
	/** When set, GetMap is answered with this document instead of an image. */
	private volatile String mapDocument;
	/**
	 * Status sent with generated images only; documents always go out with 200.
	 */
	private volatile int mapStatus = 200;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which the layer URLs read back through
		// getAddress().getPort().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/wms", exchange -> {
			Map<String, String> query = new HashMap<String, String>();
			// Splits the raw query, then decodes each value; the split limit of 2 keeps any '='
			// inside a value.
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
			}
			byte[] body;
			String type = "application/vnd.ogc.se_xml";
			int status = 200;
			if ("GetCapabilities".equals(query.get("REQUEST"))) {
				body = resource(capabilities);
			} else if (mapDocument != null) {
				body = resource(mapDocument);
			} else {
				// Only image requests are recorded, so capabilities and error-document answers
				// never count as GetMap.
				getMaps.add(query);
				// The image takes the requested size, so it always fills the requested area.
				body = quadrants(Integer.parseInt(query.get("WIDTH")), Integer.parseInt(query.get("HEIGHT")));
				type = "image/png";
				status = mapStatus;
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		// A delay of 0 stops the server at once, freeing the port between tests.
		server.stop(0);
	}

	@Test
	public void listsTheServerLayersAndDrawsTheirImageForTheMapProjection() throws Exception {
		WMSLayer layer = layerFromProperties();
		List<List<Object>> listed = listedNames(layer.getGUI(), new ArrayList<List<Object>>());
		// Lakes comes only from the capabilities and is listed as available; roads and rivers,
		// from layersState, are listed as shown in that order.
		assertEquals(Arrays.asList(Arrays.asList("lakes"), Arrays.asList("roads", "rivers")), listed);

		OMGraphicList graphics = layer.prepare();

		// only the shown layer is asked for, in the saved SRS and format, over the map's extent
		assertEquals(1, getMaps.size());
		Map<String, String> getMap = getMaps.get(0);
		// The size 80x60 is the projection's pixel size set in layerFromProperties.
		assertEquals("roads EPSG:4326 image/png 80x60", getMap.get("LAYERS") + " " + getMap.get("SRS") + " "
				+ getMap.get("FORMAT") + " " + getMap.get("WIDTH") + "x" + getMap.get("HEIGHT"));
		Projection proj = layer.getProjection();
		LatLonPoint ul = proj.getUpperLeft();
		LatLonPoint lr = proj.getLowerRight();
		// The expected BBOX order is west, south, east, north, taken from the projection's
		// corners.
		double[] expected = { ul.getLongitude(), lr.getLatitude(), lr.getLongitude(), ul.getLatitude() };
		String[] bbox = getMap.get("BBOX").split(",");
		for (int i = 0; i < 4; i++) {
			assertEquals(expected[i], Double.parseDouble(bbox[i]), 1e-9);
		}

		// the image is drawn over the whole map, north up and west left
		BufferedImage map = new BufferedImage(80, 60, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = map.createGraphics();
		graphics.render(g);
		g.dispose();
		// The probes are the centres of the four quarters of the 80x60 map, so each reads one
		// quadrant's colour.
		assertEquals(Color.RED.getRGB(), map.getRGB(20, 15));
		assertEquals(Color.GREEN.getRGB(), map.getRGB(60, 15));
		assertEquals(Color.BLUE.getRGB(), map.getRGB(20, 45));
		assertEquals(Color.YELLOW.getRGB(), map.getRGB(60, 45));
	}

	@Test
	public void aFailingServerLeavesTheLayerEmpty() throws Exception {
		// GetMap answered by an error document
		mapDocument = "service-exception.xml";
		WMSLayer layer = layerFromProperties();
		// An error document instead of an image gives an empty graphics list.
		assertEquals(0, layer.prepare().size());

		// GetMap refused by the server
		mapDocument = null;
		mapStatus = 500;
		assertEquals(0, layer.prepare().size());

		// GetCapabilities answered by an error document: nothing listed, nothing asked for
		capabilities = "service-exception.xml";
		// Cleared so that only requests from the new layer are counted.
		getMaps.clear();
		layer = layerFromProperties();
		List<Object> none = new ArrayList<Object>();
		// Both panel lists are empty when the capabilities fail.
		assertEquals(Arrays.asList(none, none), listedNames(layer.getGUI(), new ArrayList<List<Object>>()));
		assertEquals(0, layer.prepare().size());
		// With no capabilities the layer sends no GetMap at all.
		assertTrue(getMaps.isEmpty());
	}

	@Test
	public void propertiesSetAgainListEachLayerOnceAndAreSavedWithoutURL() throws Exception {
		WMSLayer layer = layerFromProperties();
		Properties props = layer.getProperties(new Properties());
		// Properties read back and set again under the same prefix must not list a name twice.
		layer.setProperties("wms", props);
		assertEquals(Arrays.asList(Arrays.asList("lakes"), Arrays.asList("roads", "rivers")),
				listedNames(layer.getGUI(), new ArrayList<List<Object>>()));

		// a layer given no server yet saves its properties all the same
		layer = new WMSLayer();
		layer.setProperties("wms", new Properties());
		// A layer without a URL writes it as an empty string.
		assertEquals("", layer.getProperties(new Properties()).getProperty("wms.wmsURL"));
	}

	@Test
	public void aSubLayerAddedFromThePanelJoinsTheLayerTreeAndTheMap() throws Exception {
		// the program started on a project holding the WMS layer, its tree and its configuration box
		File project = File.createTempFile("wms", ".properties");
		project.deleteOnExit();
		Properties props = new Properties();
		// Starts from the project file in the test resources, then adds the WMS layer with only
		// roads shown.
		props.load(getClass().getResourceAsStream("/openmap.properties"));
		props.setProperty("openmap.layers", "wms");
		props.setProperty("openmap.startUpLayers", "wms");
		props.setProperty("wms.class", WMSLayer.class.getName());
		props.setProperty("wms.wmsURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/wms");
		props.setProperty("wms.layersState", "roads;true");
		props.setProperty("wms.proj", "EPSG:4326");
		props.setProperty("wms.img", "image/png");
		props.store(new FileOutputStream(project), null);
		// Starts the whole application on the temporary project, so its frame, layer tree and
		// handlers exist.
		ThemaMap.create(project.getPath());
		final List<Component> found = new ArrayList<Component>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				find(ThemaMap.getMapHandler().get(OpenMapFrame.class), found);
			}
		});
		final WMSLayer layer = (WMSLayer) ThemaMap.getMapHandler().get(LayerHandler.class).getLayers()[0];
		// The tree is taken as the first component that find meets in the frame.
		final LayersTree tree = (LayersTree) found.get(0);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// "rivers" chosen in the available list, then "->"
				List<Component> panel = find((Container) layer.getGUI(), new ArrayList<Component>());
				((JList<?>) panel.get(0)).setSelectedValue("rivers", false);
				((JButton) panel.get(1)).doClick();
			}
		});
		// The root's first child is the WMS layer; after the click it holds roads and the added
		// rivers.
		TreeNode wmsNode = ((TreeNode) tree.getModel().getRoot()).getChildAt(0);
		assertEquals(2, wmsNode.getChildCount());
		DummyWMSLayer rivers = (DummyWMSLayer) ((DefaultMutableTreeNode) wmsNode.getChildAt(1)).getUserObject();
		assertEquals("rivers", rivers.name());
		assertTrue(rivers.isVisible());
		getMaps.clear();
		layer.prepare();
		// The next GetMap joins the shown names with commas, in their order in the panel.
		assertEquals("roads,rivers", getMaps.get(0).get("LAYERS"));
		// Disposes the frame that ThemaMap.create opened.
		ThemaMap.getMapHandler().get(OpenMapFrame.class).dispose();
	}

	/** The layer tree, the lists and the "->" button under the component, depth first. */
	private static List<Component> find(Container c, List<Component> found) {
		for (Component child : c.getComponents()) {
			// && binds tighter than ||, so the text check applies only to buttons.
			if (child instanceof LayersTree || child instanceof JList || child instanceof JButton && "->".equals(((JButton) child).getText())) {
				found.add(child);
			}
			if (child instanceof Container) {
				// Recurses into matched components too, since they are containers as well.
				find((Container) child, found);
			}
		}
		return found;
	}

	/** A WMS layer set up as a project file gives it, on a map of 80x60 pixels. */
	private WMSLayer layerFromProperties() {
		Properties props = new Properties();
		props.setProperty("wms.prettyName", "Fonds WMS");
		props.setProperty("wms.wmsURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/wms");
		props.setProperty("wms.layersState", "roads;true;rivers;false");
		props.setProperty("wms.proj", "EPSG:4326");
		props.setProperty("wms.img", "image/png");
		WMSLayer layer = new WMSLayer();
		layer.setProperties("wms", props);
		// Gives 80x60 pixels, so each GetMap asks for an image of that size.
		layer.setProjection(new Mercator(new LatLonPoint.Double(45.5, 2.5), 2e7f, 80, 60));
		return layer;
	}

	/** A PNG with red, green, blue and yellow quarters (north-west, north-east, south-west, south-east). */
	private static byte[] quadrants(int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Color[] colors = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Integer division picks the quarter: row term 2*y/height is 0 or 1, column term
				// 2*x/width is 0 or 1. For x=60, y=15 on 80x60 the index is 0*2 + 1 = 1, green.
				image.setRGB(x, y, colors[2 * y / height * 2 + 2 * x / width].getRGB());
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private byte[] resource(String name) throws IOException {
		// Resolved relative to this class's package on the classpath.
		return Files.readAllBytes(new File(getClass().getResource(name).getFile()).toPath());
	}

	/** The names in the lists of the layer's panel: [available, shown]. */
	private static List<List<Object>> listedNames(Component c, List<List<Object>> found) {
		// Depth-first order puts the available list before the shown list.
		if (c instanceof JList) {
			ListModel model = ((JList) c).getModel();
			List<Object> names = new ArrayList<Object>();
			for (int i = 0; i < model.getSize(); i++) {
				names.add(model.getElementAt(i));
			}
			found.add(names);
		} else if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				listedNames(child, found);
			}
		}
		return found;
	}
}
