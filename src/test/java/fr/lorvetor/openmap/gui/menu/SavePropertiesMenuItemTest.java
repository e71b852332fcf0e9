/*
 * Checks that a map project written by SavePropertiesMenuItem.printOpenMapProperties can be read
 * back. Layers built in memory are saved and then reloaded through LayerLoader. The application
 * started from its shipped properties file is saved and then started again from the copy. Projects
 * lacking a map or any layers are also saved and loaded. Each test writes into a JUnit
 * TemporaryFolder and reads single keys back with PropertyHandler.fetchProperties before
 * reloading. The load helper initialises layer names in reverse, and start runs ThemaMap.main and
 * drains the Swing event queue before fetching its MapHandler.
 */
package fr.lorvetor.openmap.gui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bbn.openmap.Layer;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.MouseDelegator;
import com.bbn.openmap.PropertyHandler;
import com.bbn.openmap.event.MapMouseMode;
import com.bbn.openmap.gui.OpenMapFrame;
import com.bbn.openmap.gui.ToolPanel;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import fr.lorvetor.openmap.LayerHandler;
import fr.lorvetor.openmap.animation.MetaAnimator;
import fr.lorvetor.openmap.app.ThemaMap;
import fr.lorvetor.openmap.event.AreaMouseMode;
import fr.lorvetor.openmap.gui.FileMenu;
import fr.lorvetor.openmap.layer.GraticuleLayer;
import fr.lorvetor.openmap.layer.RasterLayer;
import fr.lorvetor.openmap.layer.legendLayer.LegendLayer;
import fr.lorvetor.openmap.layer.utils.LayerLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SavePropertiesMenuItemTest {

	/**
	 * Gives each test a fresh directory that is removed afterwards, so the fixed names passed to
	 * newFile never clash between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aSavedProjectReloadsWithTheSameLayers() throws Exception {
		// The keys of both layers share one Properties object and are told apart by the prefix
		// given to setProperties, "grid" or "relief".
		Properties setUp = new Properties();
		setUp.setProperty("grid.prettyName", "Méridiens et parallèles");
		setUp.setProperty("grid.latStep", "2.5");
		setUp.setProperty("relief.prettyName", "Relief");
		setUp.setProperty("relief.imageFileName", "fr/lorvetor/openmap/gui/menu/relief.png");
		setUp.setProperty("relief.lonMin", "-5.5");
		Layer grid = new GraticuleLayer();
		grid.setProperties("grid", setUp);
		Layer relief = new RasterLayer();
		relief.setProperties("relief", setUp);
		LayerHandler layerHandler = new LayerHandler();
		// Both layers go in at position 0, and the loop at the end expects the reloaded array in
		// the same order that getLayers gives here.
		layerHandler.addLayer(relief, 0);
		layerHandler.addLayer(grid, 0);
		MapBean map = new MapBean();
		// Putting a projection on the map makes the saved file carry an openmap.Projection key;
		// the test without a map expects that key to be absent.
		map.setProjection(new Mercator(new LatLonPoint.Double(45, 3), 5e6f, 80, 60));
		MapHandler mapHandler = new MapHandler();
		mapHandler.add(map);
		mapHandler.add(layerHandler);

		File file = folder.newFile("project.properties");
		SavePropertiesMenuItem.printOpenMapProperties(new FileOutputStream(file), mapHandler);
		// The key must hold the fully qualified class name of the map's projection, here Mercator.
		assertEquals(Mercator.class.getName(), PropertyHandler.fetchProperties(file.toURI().toURL()).getProperty("openmap.Projection"));

		LayerHandler reloaded = new LayerHandler();
		// Reloads into an empty handler, so only layers read from the file can appear in it.
		load(file, reloaded);
		Layer[] before = layerHandler.getLayers();
		Layer[] after = reloaded.getLayers();
		assertEquals(2, after.length);
		for (int i = 0; i < before.length; i++) {
			assertEquals(before[i].getClass(), after[i].getClass());
			assertEquals(before[i].getName(), after[i].getName());
			// Comparing what each layer reports, such as the latStep and lonMin set above, shows
			// that their settings survived the round trip and not just their class and name.
			assertEquals(before[i].getProperties(null), after[i].getProperties(null));
		}
	}

	@Test
	public void theShippedWindowSavedStartsAndLoadsTheSame() throws Exception {
		// The window built from the shipped file is expected to give an 800 by 600 map, both
		// before saving and after restarting from the copy.
		MapHandler shipped = start(ThemaMap.defaultPropertiesFile);
		assertMapSize(800, 600, shipped);
		File file = folder.newFile("shipped.properties");
		SavePropertiesMenuItem.printOpenMapProperties(new FileOutputStream(file), shipped);
		// The height written to the file is the map's own 600, which matches the size checked just
		// above.
		assertEquals("600", PropertyHandler.fetchProperties(file.toURI().toURL()).getProperty("openmap.Height"));
		// The second start, from the saved copy, must reproduce the window title, projection,
		// components and layers checked below.
		MapHandler saved = start(file.getPath());
		assertMapSize(800, 600, saved);

		assertEquals("ThemaMap", saved.get(OpenMapFrame.class).getTitle());
		Projection projection = saved.get(MapBean.class).getProjection();
		// getY gives the latitude and getX the longitude of the centre, checked to 1e-6 degrees;
		// the scale is checked to within 1.
		assertEquals(46.5, projection.getCenter().getY(), 1e-6);
		assertEquals(2.5, projection.getCenter().getX(), 1e-6);
		assertEquals(12000000f, projection.getScale(), 1f);
		// classes gives sorted class names with duplicates kept, so both handlers must hold the
		// same kinds and counts of components whatever their insertion order.
		assertEquals(classes(shipped), classes(saved));
		assertEquals("French cities", saved.get(LayerHandler.class).getLayers()[0].getName());
		// the animator, told of the layer handler first, shows its face in the tool panel
		MetaAnimator animator = saved.get(MetaAnimator.class);
		assertTrue(SwingUtilities.isDescendingFrom(animator.getFace(), saved.get(ToolPanel.class)));
		List<String> modes = new ArrayList<String>();
		for (MapMouseMode mode : saved.get(MouseDelegator.class).getMouseModes()) {
			modes.add(mode.getID());
		}
		// The area mouse mode is found by its ID among every mode that the delegator holds.
		assertTrue(modes.contains(AreaMouseMode.modeID));

		// File > LoadMapProperties: the projection and the animator of the saved file
		LoadPropertiesMenuItem load = null;
		// Keeps the last LoadPropertiesMenuItem found among the File menu's components.
		for (Object item : saved.get(FileMenu.class).getMenuComponents()) {
			load = item instanceof LoadPropertiesMenuItem ? (LoadPropertiesMenuItem) item : load;
		}
		Properties props = PropertyHandler.fetchProperties(file.toURI().toURL());
		// Rebuilt from the saved properties, the projection must match the running map's centre
		// and scale and take the width of the running map's projection.
		Projection loaded = load.makeProjectionFromProperties(props);
		assertEquals(46.5, loaded.getCenter().getY(), 1e-6);
		assertEquals(12000000f, loaded.getScale(), 1f);
		assertEquals(projection.getWidth(), loaded.getWidth());
		assertNotNull(load.metaAnimator);
	}

	/**
	 * ThemaMap.main is followed by an empty task run through invokeAndWait, which returns only
	 * once every event queued before it has run; after that getMapHandler is read.
	 */
	private static MapHandler start(String propertiesFile) throws Exception {
		ThemaMap.main(new String[] { propertiesFile });
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		return ThemaMap.getMapHandler();
	}

	/** The map of the shown window, laid out again, has the size that the project asks. */
	private static void assertMapSize(int width, int height, MapHandler mapHandler) throws Exception {
		final MapBean map = mapHandler.get(MapBean.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Invalidating the parent and validating the window forces a new layout on the
				// event thread, so the map takes the size its container gives it.
				map.getParent().invalidate();
				SwingUtilities.getWindowAncestor(map).validate();
			}
		});
		// the map's new projection, from its resize event
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		// Comparing "WxH" strings lets one failure message show both dimensions, and the
		// projection's size must agree with the component's.
		assertEquals(width + "x" + height, map.getWidth() + "x" + map.getHeight());
		assertEquals(width + "x" + height, map.getProjection().getWidth() + "x" + map.getProjection().getHeight());
	}

	/**
	 * Class names of every object in the handler, sorted and with duplicates kept.
	 */
	private static List<String> classes(MapHandler mapHandler) {
		List<String> classes = new ArrayList<String>();
		for (Object obj : mapHandler) {
			classes.add(obj.getClass().getName());
		}
		Collections.sort(classes);
		return classes;
	}

	@Test
	public void incompleteProjectsSaveAndLoadWhatTheyCan() throws Exception {
		// a project without a map still saves its layers
		LayerHandler layerHandler = new LayerHandler();
		layerHandler.addLayer(new GraticuleLayer(), 0);
		MapHandler mapHandler = new MapHandler();
		mapHandler.add(layerHandler);
		File file = folder.newFile("no-map.properties");
		SavePropertiesMenuItem.printOpenMapProperties(new FileOutputStream(file), mapHandler);
		Properties saved = PropertyHandler.fetchProperties(file.toURI().toURL());
		// With no MapBean in the handler, no projection key is written at all.
		assertNull(saved.getProperty("openmap.Projection"));
		// openmap.layers holds the single layer's marker name here, so adding ".class" to it gives
		// the key that names the layer's class.
		assertEquals(GraticuleLayer.class.getName(), saved.getProperty(saved.getProperty("openmap.layers") + ".class"));

		// a file without layers gives none to load (LoadPropertiesMenuItem refuses it)
		LayerHandler reloaded = new LayerHandler();
		assertNull(new LayerLoader(write("openmap.Title=Carte\n").toURI().toURL(), reloaded).findAvailableLayers());

		// layers of unknown or missing class are skipped, the others load; a second legend is refused
		load(write("openmap.layers=ghost nameless legend1 legend2\n"
				+ "ghost.class=fr.lorvetor.openmap.layer.NoSuchLayer\n"
				+ "legend1.class=" + LegendLayer.class.getName() + "\n"
				+ "legend2.class=" + LegendLayer.class.getName() + "\n"), reloaded);
		// Of the four names only legend2 loads: ghost names a class that doesn't exist and
		// nameless has no class key. Because load goes last to first, legend2 is initialised
		// before legend1, and legend1 is then refused as a second legend.
		assertEquals(1, reloaded.getLayers().length);
		assertEquals("legend2", reloaded.getLayers()[0].getName());
		assertTrue(reloaded.isLegended());
	}

	/** Loads the layers of the file as LoadPropertiesMenuItem does. */
	private static void load(File file, LayerHandler layerHandler) throws Exception {
		// Arrays.asList wraps the array, so Collections.reverse reverses the names in place, and
		// initLayer then runs from the last listed name to the first.
		LayerLoader loader = new LayerLoader(file.toURI().toURL(), layerHandler);
		List<String> names = Arrays.asList(loader.findAvailableLayers());
		Collections.reverse(names);
		for (String name : names) {
			loader.initLayer(name);
		}
	}

	/**
	 * Writes the text to a new, uniquely named file in the temporary folder using the platform's
	 * default encoding.
	 */
	private File write(String properties) throws IOException {
		File file = folder.newFile();
		FileWriter writer = new FileWriter(file);
		writer.write(properties);
		writer.close();
		return file;
	}
}
