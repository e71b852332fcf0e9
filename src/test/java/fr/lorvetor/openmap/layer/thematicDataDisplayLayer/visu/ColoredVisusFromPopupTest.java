/*
 * Loads the "towns" layer and drives a ThematicVisuManagement over a bare JMenu, as the layer's
 * popup menu would. It adds a coloured visu by class name, then selects "value" as its colour
 * column and resets its classification to StepClassification. It checks the symbol fills against
 * the colour scale, adds a plain Disc visu, and checks that the first visu keeps its column and
 * fills. Each interface step goes through onEventThread, which waits for the layer's "prepare"
 * thread afterwards. Private fields are read by reflection up the class hierarchy, and both tests
 * run the same scenario for different visu classes.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import static org.junit.Assert.assertEquals;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.coords.LatLonPoint;

import fr.lorvetor.openmap.LayerHandler;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicVisuManagement;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMOffsetable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScale;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Colorizer;
import fr.lorvetor.openmap.layer.utils.LayerLoader;

import java.awt.Paint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Coloured discs and coloured regular polygons added to the towns layer of
 * thematic/towns-layers.properties (test resources) as the layer's popup menu adds them, then given
 * a colour column and a classification in their panel.
 */
public class ColoredVisusFromPopupTest {

	/**
	 * Set by load, which each scenario calls first; the helpers below read these fields.
	 */
	private ThematicDataDisplayLayer layer;
	private ThematicVisuManagement popup;

	private void load() throws Exception {
		layer = (ThematicDataDisplayLayer) new LayerLoader(getClass().getResource("/thematic/towns-layers.properties"),
				new LayerHandler()).initLayer("towns");
		layer.setProjection(new Mercator(new LatLonPoint.Double(47.8, -1.5), 4000000f, 800, 600));
		popup = new ThematicVisuManagement(new JMenu(), layer);
	}

	/** Runs on the event thread, then waits for the graphics the layer makes again in its own thread. */
	private void onEventThread(Runnable r) throws Exception {
		// invokeAndWait alone would return before the layer's background redraw ends; idle covers
		// that.
		SwingUtilities.invokeAndWait(r);
		idle(layer);
	}

	/** Waits until the drawing thread of the layer and the event thread have nothing left to do. */
	public static void idle(ThematicDataDisplayLayer layer) throws Exception {
		// Loops because a joined prepare thread may queue new events or start another prepare; the
		// loop stops only when one pass finds no such thread.
		boolean busy = true;
		while (busy) {
			// An empty task returns only after every event queued before it has run.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// Threads are matched by the name "prepare " plus the layer name.
				if (t.getName().equals("prepare " + layer.getName())) {
					t.join();
					busy = true;
				}
			}
		}
	}

	/** How many symbols of the visu have each fill colour. */
	private Map<Paint, Integer> fills(Thematic visu) {
		List<OMOffsetable> symbols = new ArrayList<OMOffsetable>();
		// Draws afresh from the layer's data and projection instead of reading the layer's current
		// list.
		collect(visu.getGraphics(layer.getDataStorageIterator(), layer.getProjection()), symbols);
		Map<Paint, Integer> fills = new HashMap<Paint, Integer>();
		for (OMOffsetable s : symbols) {
			fills.put(s.getFillPaint(), fills.containsKey(s.getFillPaint()) ? fills.get(s.getFillPaint()) + 1 : 1);
		}
		return fills;
	}

	private static void collect(OMGraphicList list, List<OMOffsetable> symbols) {
		for (OMGraphic g : list) {
			if (g instanceof OMOffsetable) {
				symbols.add((OMOffsetable) g);
			} else if (g instanceof OMGraphicList) {
				collect((OMGraphicList) g, symbols);
			}
		}
	}

	private void colouredByFixedStepsAndStillSoAfterAnotherVisu(final String className, final String name) throws Exception {
		load();
		// A one-element array lets the anonymous Runnable hand the new visu back.
		final Thematic[] visu = new Thematic[1];
		onEventThread(new Runnable() {
			public void run() {
				visu[0] = popup.addVisu(className, name);
				visu[0].getGUI(layer.getDataStorageIterator());
			}
		});
		// Read only after the first step, once getGUI has built the visu's panel.
		final JComboBox list = (JComboBox) field(visu[0], "dataList");
		final Colorizer colorizer = (Colorizer) field(visu[0], "colorizer");
		onEventThread(new Runnable() {
			public void run() {
				list.setSelectedItem("value");
				// The classification is reset directly on the colorizer, not through its panel
				// list.
				colorizer.resetClassification("fr.lorvetor.openmap.util.classification.StepClassification");
			}
		});
		// steps of 37500 from 10000: 10000 and 40000 in the first class, 90000 in the third, 160000 in the fourth
		ColorScale scale = colorizer.getColorScale();
		Map<Paint, Integer> expected = new HashMap<Paint, Integer>();
		expected.put(scale.getColor(0), 2);
		expected.put(scale.getColor(2), 1);
		expected.put(scale.getColor(3), 1);
		// Steps of 37500 from 10000 leave class 1 empty, so colour 1 must not appear.
		assertEquals(expected, fills(visu[0]));

		onEventThread(new Runnable() {
			public void run() {
				popup.addVisu(Disc.class.getName(), "Disc");
			}
		});
		assertEquals(3, layer.getThematicArray().size());
		// Adding a second visu must not reset the first one's column or classification.
		assertEquals("value", list.getSelectedItem());
		assertEquals(expected, fills(visu[0]));
	}

	/**
	 * getDeclaredField sees only a class's own fields, so each superclass is tried in turn.
	 * NoSuchFieldException is thrown only after the whole chain has been searched.
	 */
	private static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	@Test
	public void colouredDiscs() throws Exception {
		colouredByFixedStepsAndStillSoAfterAnotherVisu(ColoredDisc.class.getName(), "Colored Disc");
	}

	@Test
	public void colouredRegularPolygons() throws Exception {
		colouredByFixedStepsAndStillSoAfterAnotherVisu(ColoredRegularPolygon.class.getName(), "Colored Regular Polygon");
	}
}
