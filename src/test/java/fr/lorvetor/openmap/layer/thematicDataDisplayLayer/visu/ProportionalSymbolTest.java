package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.coords.LatLonPoint;

import fr.lorvetor.openmap.LayerHandler;
import fr.lorvetor.openmap.layer.legendLayer.LegendLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMPictogram;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.SymbolResizer;
import fr.lorvetor.openmap.layer.utils.LayerLoader;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Proportional symbols of thematic/proportional-layers.properties (test resources) loaded by the program's
 * LayerLoader in a map handler with a map and a legend layer.
 */
public class ProportionalSymbolTest {

	/**
	 * Shared by load and legendLayer, which must see the same handler and map.
	 */
	private final LayerHandler layerHandler = new LayerHandler();
	private final MapBean map = new MapBean();

	/** The layers are loaded as the program does, in a map of western France. */
	private ThematicDataDisplayLayer load(String name) throws Exception {
		MapHandler mapHandler = new MapHandler();
		mapHandler.add(map);
		mapHandler.add(layerHandler);
		LayerLoader loader = new LayerLoader(getClass().getResource("/thematic/proportional-layers.properties"), layerHandler);
		// The legend is loaded before the visu layer; legendLayer() takes it as the handler's
		// first layer.
		loader.initLayer("legend");
		ThematicDataDisplayLayer layer = (ThematicDataDisplayLayer) loader.initLayer(name);
		map.setSize(800, 600); // as in the window: the legend is made for a map of a size
		map.setProjection(new Mercator(new LatLonPoint.Double(47.8, -1.5), 4000000f, 800, 600));
		layer.setProjection(map.getProjection());
		assertNotNull(layer.prepare());
		return layer;
	}

	private LegendLayer legendLayer() {
		return (LegendLayer) layerHandler.getLayers()[0];
	}

	/** The graphics of the list (those of nested lists included) of a class. */
	private static <T> List<T> all(OMGraphicList list, Class<T> c, List<T> found) {
		for (OMGraphic g : list) {
			if (c.isInstance(g)) {
				found.add(c.cast(g));
			} else if (g instanceof OMGraphicList) {
				all((OMGraphicList) g, c, found);
			}
		}
		return found;
	}

	private List<String> legendTexts() {
		List<String> texts = new ArrayList<String>();
		OMGraphicList legend = legendLayer().getList(); // null while it is made again
		for (OMText t : all(legend == null ? new OMGraphicList() : legend, OMText.class, new ArrayList<OMText>())) {
			texts.add(t.getData());
		}
		return texts;
	}

	/** The legend's texts as soon as they hold the text (the legend is made again at each update), or after 20 s. */
	private List<String> legendTextsWith(String text) throws InterruptedException {
		// Polls every 20 ms; after the deadline the last texts are returned anyway, so the
		// caller's assertion prints what the legend held.
		long deadline = System.currentTimeMillis() + 20000;
		List<String> texts = legendTexts();
		while (!texts.contains(text) && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			texts = legendTexts();
		}
		return texts;
	}

	/**
	 * Default-locale formatting, so the expected texts match the legend's grouping separators.
	 */
	private static String format(double d) {
		return NumberFormat.getInstance().format(d);
	}

	@Test
	public void pictogramsOfAUsersImageFileAreSizedByTheValues() throws Exception {
		ThematicDataDisplayLayer layer = load("picto");

		// the graphics that prepare makes (the layer's list is null while its worker makes it again)
		List<OMPictogram> pictograms = all(layer.prepare(), OMPictogram.class, new ArrayList<OMPictogram>());
		assertEquals(4, pictograms.size());
		// the largest side of the 32 x 16 image is the diameter of the disc of the value
		for (OMPictogram p : pictograms) {
			// Disc area is proportional to the value, 40 px across for the largest value 160000:
			// 40000 gives 40 * sqrt(0.25) = 20 px wide and 10 px high for the 2:1 image, truncated
			// to int.
			int diameter = (int) (40 * Math.sqrt(Double.parseDouble(p.getLabel()) / 160000));
			assertEquals(p.getLabel(), diameter, p.getWidth());
			assertEquals(p.getLabel(), diameter / 2, p.getHeight());
		}
	}

	@Test
	public void theLegendShowsTheProportionalValuesAloneAsSoonAsTheUniqueSizeIsLeft() throws Exception {
		ThematicDataDisplayLayer layer = load("sizes");
		// Waiting for the fixed-size legend first keeps the later wait from accepting a legend
		// made before the switch.
		List<String> texts = legendTextsWith("25");
		assertTrue(texts.toString(), texts.contains("25"));

		// the size box turns to proportional sizes: no projection change follows
		ProportionalSymbol visu = (ProportionalSymbol) layer.getThematicArray().get(0);
		final SymbolResizer resizer = visu.resizer;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				resizer.setIsFixedSize(false);
			}
		});
		// values rounded for the legend: 200000 (largest), 10000 (smallest) and the mean between them
		texts = legendTextsWith(format(200000));
		assertTrue(texts.toString(), texts.contains(format(200000)));
		assertTrue(texts.toString(), texts.contains(format(105000)));
		assertTrue(texts.toString(), texts.contains(format(10000)));
		assertFalse(texts.toString(), texts.contains("25"));
	}

	@Test
	public void colouredProportionalSymbolsHaveTheirLegend() throws Exception {
		load("colored");

		// the visu's legend, made by the legend layer's worker (only it adds to the legend's control points)
		List<String> texts = legendTextsWith(format(200000));
		assertTrue(texts.toString(), texts.contains(format(200000)));
		assertTrue(texts.toString(), texts.contains(format(10000)));
	}
}
