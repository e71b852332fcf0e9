/*
 * Loads thematic layers of several visu kinds from test property files with LayerLoader, projects
 * them on an 800 by 600 Mercator view and generates their graphics. It then checks symbol sizes,
 * fill colours and legend texts against the data. Helpers walk nested OMGraphicLists to collect
 * symbols keyed by label, their fill paints, legend texts and pie sectors. Other tests drive a
 * visu's Swing panels on the event thread: a break spinner, the classification list and
 * collapsible boxes. They then regenerate the graphics, or save and reload the project through
 * SavePropertiesMenuItem, to check that the change is kept.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bbn.openmap.MapHandler;
import com.bbn.openmap.omGraphics.OMArc;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.coords.LatLonPoint;

import fr.lorvetor.openmap.LayerHandler;
import fr.lorvetor.openmap.gui.menu.SavePropertiesMenuItem;
import fr.lorvetor.openmap.layer.legendLayer.LegendLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ColorizerPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicConfPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.VerticalThematicConfPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicVisuManagement;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMOffsetable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMRegularPolygon;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeablePieLegend;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.ColoredDisc;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Thematic;
import fr.lorvetor.openmap.layer.utils.LayerLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Paint;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Visus of each kind loaded from thematic/visus/visus-layers.properties (test resources) by the
 * program's LayerLoader: their graphics sized and coloured from the data, and their legends.
 */
public class VisusFromProjectTest {

	/**
	 * JUnit makes a new test instance per test, so each test starts with an empty handler; the
	 * save test writes whatever this handler holds.
	 */
	private final LayerHandler layerHandler = new LayerHandler();

	/**
	 * A layer with no visu skips prepare, whose loop waits for a non-empty list.
	 */
	private ThematicDataDisplayLayer load(URL project, String layerName) throws Exception {
		ThematicDataDisplayLayer layer = (ThematicDataDisplayLayer) new LayerLoader(project, layerHandler).initLayer(layerName);
		layer.setProjection(new Mercator(new LatLonPoint.Double(45, 0), 12000000f, 800, 600));
		return layer.getThematicArray().isEmpty() ? layer : prepare(layer);
	}

	private ThematicDataDisplayLayer load(String layerName) throws Exception {
		return load(getClass().getResource("/thematic/visus/visus-layers.properties"), layerName);
	}

	/** Generates the graphics as the layer does in its worker, waiting for its data. */
	private static ThematicDataDisplayLayer prepare(ThematicDataDisplayLayer layer) throws Exception {
		// Clearing the list first means the wait below only sees graphics from this doPrepare
		// call.
		layer.setList(null);
		layer.doPrepare();
		long deadline = System.currentTimeMillis() + 8000;
		// Waits up to eight seconds for a non-empty list; a list still empty at the deadline
		// passes the null check and is returned.
		while ((layer.getList() == null || layer.getList().isEmpty()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		assertNotNull("no graphics prepared", layer.getList());
		return layer;
	}

	/** The symbols in the graphics (those of nested lists included), by the value they show. */
	private static Map<String, OMOffsetable> symbols(OMGraphicList graphics, Map<String, OMOffsetable> symbols) {
		for (OMGraphic g : graphics) {
			// Symbols with the same label overwrite each other in the map, so a value that appears
			// twice counts once.
			if (g instanceof OMOffsetable) symbols.put(((OMOffsetable) g).getLabel(), (OMOffsetable) g);
			else if (g instanceof OMGraphicList) symbols((OMGraphicList) g, symbols);
		}
		return symbols;
	}

	private static Map<String, OMOffsetable> symbols(ThematicDataDisplayLayer layer) {
		return symbols(layer.getList(), new HashMap<String, OMOffsetable>());
	}

	/** The fill paints of the symbols of the values (that of their polygon, if any). */
	private static Paint[] fills(Map<String, OMOffsetable> symbols, String... values) {
		Paint[] paints = new Paint[values.length];
		for (int i = 0; i < values.length; i++) {
			// Iterating a symbol gives its parts; if several parts are OMPoly, the last one's fill
			// is kept.
			paints[i] = symbols.get(values[i]).getFillPaint();
			for (OMGraphic part : symbols.get(values[i])) {
				if (part instanceof OMPoly) paints[i] = part.getFillPaint();
			}
		}
		return paints;
	}

	/** The texts of a legend (or of a layer's graphics), nested lists included. */
	private static List<String> texts(OMGraphicList list, List<String> texts) {
		for (OMGraphic g : list) {
			if (g instanceof OMText) texts.add(((OMText) g).getData());
			else if (g instanceof OMGraphicList) texts((OMGraphicList) g, texts);
		}
		return texts;
	}

	private static List<String> legendTexts(Thematic visu) {
		LegendLayer legendLayer = new LegendLayer();
		// The fresh LegendLayer only supplies the owner and the mouse control points listener
		// passed to getLegend.
		OMResizeableGraphic legend = visu.getLegend(legendLayer, legendLayer.getMouseControlPointsListener());
		assertNotNull(visu.getName() + " has no legend", legend);
		return texts(legend.getGraphics(), new ArrayList<String>());
	}

	@Test
	public void regularPolygonsAreSizedAndColouredByTheValue() throws Exception {
		String[] values = { "160000", "90000", "40000", "10000" };
		Map<String, OMOffsetable> squares = symbols(load("squares"));
		Map<String, OMOffsetable> triangles = symbols(load("triangles"));
		for (Map<String, OMOffsetable> symbols : java.util.Arrays.asList(squares, triangles)) {
			assertEquals(4, symbols.size());
			// sizes proportional to the square roots of the values: 2 maxSize for the largest
			double max = symbols == squares ? 20 : 10;
			for (int i = 0; i < values.length; i++) {
				assertTrue(symbols.get(values[i]) instanceof OMRegularPolygon);
				// For squares, with max 20, 160000 gives 2*20*4/4 = 40 and 10000 gives 2*20*1/4 =
				// 10; the square roots 400, 300, 200 and 100 are in the same 4:3:2:1 ratio.
				assertEquals(values[i], 2 * max * (4 - i) / 4, symbols.get(values[i]).getSize(), 0.01);
			}
		}
		// squares: 2 quantile classes; triangles: 2 fixed steps of 75000 from 10000
		Paint[] fills = fills(squares, values);
		assertEquals(fills[0], fills[1]);
		assertEquals(fills[2], fills[3]);
		assertNotEquals(fills[0], fills[3]);
		// With steps of 75000 from 10000 the classes are 10000 to 85000 and 85000 to 160000, which
		// puts 160000 with 90000 and 40000 with 10000.
		fills = fills(triangles, values);
		assertEquals(fills[0], fills[1]);
		assertNotEquals(fills[1], fills[2]);
		assertEquals(fills[2], fills[3]);
	}

	@Test
	public void customizedClassificationColoursByItsBreaksKeptAcrossSaveAndReload() throws Exception {
		final ThematicDataDisplayLayer layer = load("custom");
		Paint[] fills = fills(symbols(layer), "160000", "90000", "40000", "10000");
		// Rules out white, so the shared colours are class colours and not the fill of an
		// unclassified symbol.
		assertNotEquals(Color.WHITE, fills[0]);
		assertEquals(fills[0], fills[1]);
		assertNotEquals(fills[1], fills[2]);
		assertEquals(fills[2], fills[3]);

		// the break moved from 50000 to 100000 with its spinner in the colour scale panel
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				List<Component> spinners = findAll(layer.getThematicArray().get(0).getGUI(layer.getDataStorageIterator()),
						JSpinner.class, new ArrayList<Component>());
				for (Component spinner : spinners) {
					// Only the spinner whose value equals the Double 50000.0 is changed; the other
					// spinners keep their values.
					if (Double.valueOf(50000).equals(((JSpinner) spinner).getValue())) ((JSpinner) spinner).setValue(100000.0);
				}
			}
		});

		// saved as File > SaveMapProperties does, and loaded again
		MapHandler mapHandler = new MapHandler();
		// Only the layer handler is added, so the saved file holds this test's layers and no
		// projection.
		mapHandler.add(layerHandler);
		// This file is made outside any JUnit rule, so deleteOnExit removes it when the JVM ends.
		File file = File.createTempFile("customized", ".properties");
		file.deleteOnExit();
		SavePropertiesMenuItem.printOpenMapProperties(new FileOutputStream(file), mapHandler);
		URL saved = file.toURI().toURL();
		// The throwaway handler only serves to list names; load itself puts the first saved layer
		// into the shared field and prepares it.
		ThematicDataDisplayLayer reloaded = load(saved, new LayerLoader(saved, new LayerHandler()).findAvailableLayers()[0]);
		fills = fills(symbols(reloaded), "160000", "90000", "40000", "10000");
		// With the break at 100000, only 160000 lies above it, so 90000, 40000 and 10000 share one
		// colour.
		assertNotEquals(fills[0], fills[1]);
		assertEquals(fills[1], fills[2]);
		assertEquals(fills[2], fills[3]);
		NumberFormat f = NumberFormat.getInstance();
		List<String> legend = legendTexts(reloaded.getThematicArray().get(0));
		// The upper class now runs from 100000 to 200000, formatted in the default locale.
		assertTrue(legend.toString(), legend.contains("] " + f.format(100000) + " - " + f.format(200000) + "]"));
	}

	@Test
	public void colouredDiscAddedFromThePopupIsClassifiedFromItsPanel() throws Exception {
		final ThematicDataDisplayLayer layer = load("discs");
		final Thematic disc = new ThematicVisuManagement(null, layer).addVisu(ColoredDisc.class.getName(), "Colored Disc");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The GUI is built and changed on the event thread, and the colour column is set
				// before index 2 of the classification list is chosen.
				ColorizerPanel panel = (ColorizerPanel) find(disc.getGUI(layer.getDataStorageIterator()), ColorizerPanel.class);
				((ColoredDisc) disc).setColorDataColumnName("value");
				panel.getClassifList().setSelectedIndex(2); // Fixed Step
			}
		});
		// 4 fixed steps of 37500 from 10000: 160000, 90000 and the two others in 3 classes
		Set<Paint> fills = new HashSet<Paint>();
		long deadline = System.currentTimeMillis() + 5000;
		// Steps of 37500 from 10000 give bounds 47500, 85000 and 122500, so 10000 and 40000 share
		// a class while 90000 and 160000 each fall in another, for 3 fills. The loop regenerates
		// the graphics until it sees three fills or five seconds pass, and each prepare can itself
		// wait eight seconds.
		while (fills.size() != 3 && System.currentTimeMillis() < deadline) {
			fills.clear();
			for (OMGraphic list : prepare(layer).getList()) {
				// Each top-level graphic is cast to a list, so every element of the layer's list
				// must be an OMGraphicList of symbols.
				for (OMGraphic symbol : (OMGraphicList) list) fills.add(symbol.getFillPaint());
			}
		}
		assertEquals(fills.toString(), 3, fills.size());
		assertFalse(fills.contains(Color.WHITE));
	}

	@Test
	public void legendsOfAreasDiscsAndHistoPiesShowTheirClassesAndValues() throws Exception {
		List<String> area = legendTexts(load("regions").getThematicArray().get(0));
		NumberFormat f = NumberFormat.getInstance();
		// Class bounds are formatted with the default locale, so 63.5 follows its decimal
		// separator.
		assertTrue(area.toString(), area.containsAll(java.util.Arrays.asList("POP", "[ 7 - " + f.format(63.5) + "]",
				"] " + f.format(63.5) + " - 120]")));

		// proportional discs: the smallest value among the typical ones
		List<String> discs = legendTexts(load("cdiscs").getThematicArray().get(0));
		assertTrue(discs.toString(), discs.containsAll(java.util.Arrays.asList("value", f.format(10000))));

		Thematic pies = load("sales").getThematicArray().get(0);
		LegendLayer legendLayer = new LegendLayer();
		// The pie visu must build a pie legend specifically, not just any resizeable graphic.
		assertTrue(pies.getLegend(legendLayer, legendLayer.getMouseControlPointsListener()) instanceof OMResizeablePieLegend);
		List<String> texts = legendTexts(pies);
		// discs up to the greatest sum, 40, the parts by greatest total
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("amount", "40", "wine", "cheese", "bread")));
	}

	/** The sectors of the pies in the graphics (their circles left out). */
	private static int sectors(OMGraphicList graphics) {
		int n = 0;
		for (OMGraphic g : graphics) {
			// A full 360-degree arc is a pie's outline circle and is not counted; every other arc
			// is one sector.
			if (g instanceof OMArc && ((OMArc) g).getExtentAngle() != 360) n++;
			else if (g instanceof OMGraphicList) n += sectors((OMGraphicList) g);
		}
		return n;
	}

	@Test
	public void pieLegendShowsTheAverageSharesThoughARowSoldNothing() throws Exception {
		Thematic pies = load("shares").getThematicArray().get(0);
		LegendLayer legendLayer = new LegendLayer();
		// A row that sold nothing must not stop the legend from drawing the average sectors.
		OMResizeableGraphic legend = pies.getLegend(legendLayer, legendLayer.getMouseControlPointsListener());
		// the average distribution: a sector for the wine, one for the cheese
		assertEquals(2, sectors(legend.getGraphics()));
	}

	@Test
	public void boxesOfAVisuPanelShowTheirControlsOpenedAndReopened() throws Exception {
		// The towns layer comes from the other project file, and its single visu gives the panel
		// under test.
		final ThematicDataDisplayLayer layer = load(getClass().getResource("/thematic/towns-layers.properties"), "towns");
		final JFrame frame = new JFrame();
		final List<Component> boxes = new ArrayList<Component>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.add(layer.getThematicArray().get(0).getGUI(layer.getDataStorageIterator()));
				frame.pack();
				frame.setVisible(true);
				// The boxes are collected on the event thread once the frame is packed and shown,
				// in depth-first order.
				findAll(frame.getContentPane(), VerticalThematicConfPanel.class, boxes);
			}
		});
		try {
			// Geographic entity, Colorization, Size, Drawing, Offsets: the collapsed ones opened with their button
			assertEquals(5, boxes.size());
			for (final Component box : boxes) {
				Thread.sleep(300);
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						for (Component button : ((ThematicConfPanel) box).getComponents()) {
							// Only collapsed boxes are clicked, and the check is made again for
							// each component, so once a toggle has opened the box no further
							// button in it is clicked.
							if (((ThematicConfPanel) box).isCollapsed() && button instanceof JToggleButton) ((JToggleButton) button).doClick();
						}
					}
				});
			}
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// Packing again gives the opened contents room before their size is checked.
					frame.pack();
				}
			});
			for (Component box : boxes) {
				JComponent content = ((ThematicConfPanel) box).getContent();
				// isShowing requires the content and all of its ancestors to be visible in a
				// displayed window, and a width above 0 shows that layout gave it space.
				assertTrue(((ThematicConfPanel) box).getName(), content.isShowing() && content.getWidth() > 0);
			}
		} finally {
			// Disposing in finally closes the frame even when an assertion fails.
			frame.dispose();
		}
	}

	static List<Component> findAll(Component c, Class<?> type, List<Component> found) {
		// Tests c itself first and still searches inside a matching container, so nested matches
		// are collected as well.
		if (type.isInstance(c)) found.add(c);
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) findAll(child, type, found);
		}
		return found;
	}

	static Component find(Component c, Class<?> type) {
		List<Component> found = findAll(c, type, new ArrayList<Component>());
		// Returns the first match in depth-first, parent-first order, or null if nothing matches.
		return found.isEmpty() ? null : found.get(0);
	}
}
