/*
 * Starts the whole application from a test properties file and finds its legend layer. It polls
 * until the legend's texts include the first class label, then checks the title and the class
 * labels. It also checks where the title, compass and scale bar are anchored relative to the map's
 * size. Class bounds are built with the default locale's NumberFormat, so the expected strings
 * follow the locale's decimal separator.
 */
package fr.lorvetor.openmap.layer.legendLayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bbn.openmap.Layer;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMText;

import fr.lorvetor.openmap.LayerHandler;
import fr.lorvetor.openmap.app.ThemaMap;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The legend layer of a map started from thematic/visus/legend-map.properties (test resources):
 * the map title centred at the top, the compass and the scale bar at the bottom left, and the
 * legend of the areas with their classes.
 */
public class LegendLayerTest {

	/**
	 * Adds the text of every OMText to the list, going into nested lists depth first.
	 */
	private static List<String> texts(OMGraphicList list, List<String> texts) {
		for (OMGraphic g : list) {
			if (g instanceof OMText) texts.add(((OMText) g).getData());
			else if (g instanceof OMGraphicList) texts((OMGraphicList) g, texts);
		}
		return texts;
	}

	@Test
	public void showsTheTitleCompassScaleAndClassesOfTheMap() throws Exception {
		ThemaMap.main(new String[] { "thematic/visus/legend-map.properties" });
		// The empty task returns only after the events queued by main have run on the event
		// thread.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		LegendLayer legend = null;
		for (Layer layer : ThemaMap.getMapHandler().get(LayerHandler.class).getLayers()) {
			if (layer instanceof LegendLayer) legend = (LegendLayer) layer;
		}
		assertNotNull(legend);
		NumberFormat f = NumberFormat.getInstance();
		String firstClass = "[ 7 - " + f.format(63.5) + "]";
		List<String> texts = new ArrayList<String>();
		// Polls for up to ten seconds, clearing the list before each pass so that texts from an
		// earlier pass don't count.
		long deadline = System.currentTimeMillis() + 10000;
		while (!texts.contains(firstClass) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			texts.clear();
			if (legend.getList() != null) texts(legend.getList(), texts);
		}
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Population of the regions", "Legend",
				"POP", firstClass, "] " + f.format(63.5) + " - 120]")));

		MapBean map = ThemaMap.getMapPanel().getMapBean();
		assertTrue(map.getWidth() > 0 && map.getHeight() > 0);
		// The anchors are read back from the layer's own properties under the "legend" prefix.
		Properties p = legend.getProperties("legend", new Properties());
		// the title centred at the top, the compass and the scale 33 pixels above the bottom
		assertEquals(map.getWidth() / 2, Integer.parseInt(p.getProperty("legend.mapTitle.anchor.x")), 1);
		assertEquals(30, Integer.parseInt(p.getProperty("legend.mapTitle.anchor.y")));
		int compassY = Integer.parseInt(p.getProperty("legend.compass.anchor.y"));
		// The compass must sit within the bottom 60 pixels of the map.
		assertTrue(p.toString(), compassY > map.getHeight() - 60 && compassY < map.getHeight());
		assertEquals(map.getHeight() - 33, Integer.parseInt(p.getProperty("legend.scale.anchor.y")));
		// The text "0" must also appear among all the texts collected from the legend.
		assertTrue(texts.toString(), texts.contains("0"));
	}
}
