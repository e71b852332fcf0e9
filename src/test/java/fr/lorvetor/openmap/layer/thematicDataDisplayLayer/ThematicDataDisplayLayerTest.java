package fr.lorvetor.openmap.layer.thematicDataDisplayLayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bbn.openmap.Layer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.coords.LatLonPoint;

import fr.lorvetor.openmap.LayerHandler;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMDisc;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMOffsetable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMOffsetablePoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.ProportionalSymbol;
import fr.lorvetor.openmap.layer.utils.LayerLoader;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Thematic layers loaded from thematic/towns-layers.properties (test resources) by the program's
 * LayerLoader: a CSV data storage and a proportional symbol visu sized and coloured by the value column.
 */
public class ThematicDataDisplayLayerTest {

	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty handler. The
	 * layer-array check in the first test relies on this.
	 */
	private final LayerHandler layerHandler = new LayerHandler();

	/** Loads the layer as the program does, projects it on western France and waits for its graphics. */
	private ThematicDataDisplayLayer loadAndPrepare(String layerName) throws Exception {
		LayerLoader loader = new LayerLoader(getClass().getResource("/thematic/towns-layers.properties"), layerHandler);
		Layer layer = loader.initLayer(layerName);
		assertTrue(layer instanceof ThematicDataDisplayLayer);
		ThematicDataDisplayLayer thematicLayer = (ThematicDataDisplayLayer) layer;
		// The projection is set before doPrepare, which builds the graphics from it.
		thematicLayer.setProjection(new Mercator(new LatLonPoint.Double(47.8, -1.5), 4000000f, 800, 600));
		thematicLayer.doPrepare();
		// doPrepare builds the graphics off this thread, so wait up to 5 seconds for a list.
		long deadline = System.currentTimeMillis() + 5000;
		while (thematicLayer.getList() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		assertNotNull("no graphics prepared", thematicLayer.getList());
		return thematicLayer;
	}

	/** The symbols in the graphics (those of nested lists included), by the value they show. */
	private static Map<String, OMOffsetable> symbols(OMGraphicList graphics, Map<String, OMOffsetable> symbols) {
		for (OMGraphic g : graphics) {
			if (g instanceof OMOffsetable) {
				// Symbols are keyed by label, so of two symbols with the same label only the last
				// is kept.
				symbols.put(((OMOffsetable) g).getLabel(), (OMOffsetable) g);
			} else if (g instanceof OMGraphicList) {
				symbols((OMGraphicList) g, symbols);
			}
		}
		return symbols;
	}

	private static Map<String, OMOffsetable> symbols(ThematicDataDisplayLayer layer) {
		return symbols(layer.getList(), new HashMap<String, OMOffsetable>());
	}

	@Test
	public void drawsOneDiscPerRowSizedAndColouredByTheValue() throws Exception {
		ThematicDataDisplayLayer layer = loadAndPrepare("towns");

		assertEquals("Towns", layer.getName());
		assertArrayEquals(new Layer[] { layer }, layerHandler.getLayers());
		assertEquals(1, layer.getThematicArray().size());
		assertTrue(layer.getThematicArray().get(0) instanceof ProportionalSymbol);

		Map<String, OMOffsetable> symbols = symbols(layer);
		assertEquals(4, symbols.size());
		// the surfaces are proportional to the values, the largest value has a diameter of 2 * maxSize
		String[] values = { "160000", "90000", "40000", "10000" };
		double[] diameters = { 40, 30, 20, 10 };
		for (int i = 0; i < values.length; i++) {
			OMOffsetable symbol = symbols.get(values[i]);
			assertTrue(values[i], symbol instanceof OMDisc);
			assertEquals(values[i], diameters[i], symbol.getSize(), 0);
		}
		// two quantile classes: the two largest values share a colour, the two smallest another one
		assertEquals(symbols.get("160000").getFillPaint(), symbols.get("90000").getFillPaint());
		assertEquals(symbols.get("40000").getFillPaint(), symbols.get("10000").getFillPaint());
		assertNotEquals(symbols.get("160000").getFillPaint(), symbols.get("10000").getFillPaint());
	}

	@Test
	public void skipsRowsWithoutLocationDrawsRowsWithoutValueAsPointsAndAnEmptySourceAsNothing() throws Exception {
		Map<String, OMOffsetable> symbols = symbols(loadAndPrepare("gaps"));

		// the row without latitude has no symbol; the row without value, a white point
		assertEquals(symbols.keySet().toString(), 3, symbols.size());
		// The row without a latitude is the one worth 90000.
		assertFalse(symbols.containsKey("90000"));
		assertTrue(symbols.get("160000") instanceof OMDisc);
		// 160000 is still the largest value, so its disc keeps the diameter of 40.
		assertEquals(40, symbols.get("160000").getSize(), 0);
		// The row without a value is found under an empty label.
		OMOffsetable noValue = symbols.get("");
		assertTrue(noValue instanceof OMOffsetablePoint);
		assertEquals(Color.WHITE, noValue.getFillPaint());

		// An empty source still ends with a ready storage and a list, only an empty one, which is
		// what ends the wait in loadAndPrepare.
		ThematicDataDisplayLayer empty = loadAndPrepare("empty");
		assertTrue(empty.getDataStorageIterator().isReady());
		assertTrue(empty.getList().isEmpty());
	}
}
