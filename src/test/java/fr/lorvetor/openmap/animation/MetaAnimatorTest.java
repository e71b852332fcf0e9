/*
 * Starts the full map application on the animation test project and drives its Meta Animator
 * through the Swing widgets, then checks the effect on the towns layer's year filter or on
 * exported files. Each test first calls startAndOpen, which fills the animator and filter fields,
 * points the save path at the temporary folder and opens the animator's panel. The click helpers
 * find buttons by text or tool tip, press them on the event thread, and then wait for the events
 * those presses queued. Playing and exporting run off the event thread, so those tests poll with
 * deadlines instead of asserting at once.
 */
package fr.lorvetor.openmap.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bbn.openmap.Environment;
import com.bbn.openmap.MapHandler;

import fr.lorvetor.openmap.LayerHandler;
import fr.lorvetor.openmap.animation.gui.CascadePanel;
import fr.lorvetor.openmap.app.ThemaMap;
import fr.lorvetor.openmap.dataStorage.MonoValuedFilterDataStorage;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.util.ImageExporter;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Meta Animator of animation/animation.properties (test resources), started by ThemaMap: its chain
 * filters the towns layer by year (2000, 2010, 2020), the values of the three towns changing each year.
 */
public class MetaAnimatorTest {

	/**
	 * A fresh folder for each test, so that counting exported files sees only that test's output.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MetaAnimator animator;
	private MonoValuedFilterDataStorage filter;

	/** Starts the program on the project and opens the Meta Animator, as its tool button does. */
	private void startAndOpen() throws Exception {
		// main returns before all of its Swing work is done, so flush waits for it before the
		// handler is queried.
		ThemaMap.main(new String[] { "animation/animation.properties" });
		flush();
		MapHandler mapHandler = ThemaMap.getMapHandler();
		animator = mapHandler.get(MetaAnimator.class);
		ThematicDataDisplayLayer layer = (ThematicDataDisplayLayer) mapHandler.get(LayerHandler.class).getLayers()[0];
		filter = (MonoValuedFilterDataStorage) layer.getDataStorageIterator().getDataStorage();
		// The filter loads its values in the background; waiting up to 5 s avoids stepping through
		// an empty list.
		long deadline = System.currentTimeMillis() + 5000;
		while (filter.getKeyValues() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		// Must be set before the export buttons are pressed, because the SVG files are written
		// under this path.
		Environment.set("data_save_path", folder.getRoot().getPath());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				animator.popup();
			}
		});
	}

	/**
	 * An empty task queued with invokeAndWait returns only after every event queued before it has
	 * run.
	 */
	private static void flush() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * Depth first, in component order, so found ends in on-screen tree order. A matching button is
	 * not searched further, but a non-matching button is, since every AbstractButton is also a
	 * Container.
	 */
	private static void buttons(Container c, String text, List<AbstractButton> found) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && (text.equals(((AbstractButton) child).getText())
					|| text.equals(((AbstractButton) child).getToolTipText()))) {
				found.add((AbstractButton) child);
			} else if (child instanceof Container) {
				buttons((Container) child, text, found);
			}
		}
	}

	/** Clicks the first button of the Meta Animator with that text or tool tip, on the event thread. */
	private void click(String text) throws Exception {
		List<AbstractButton> found = new ArrayList<AbstractButton>();
		buttons((Container) animator.getGUI(), text, found);
		// Throws IndexOutOfBoundsException if no button carries that text or tool tip.
		final AbstractButton button = found.get(0);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
		flush();
	}

	/**
	 * Counts CascadePanels without looking inside them, so a panel nested in another one is not
	 * counted twice.
	 */
	private static int cascades(Container c) {
		int n = 0;
		for (Component child : c.getComponents()) {
			n += child instanceof CascadePanel ? 1 : child instanceof Container ? cascades((Container) child) : 0;
		}
		return n;
	}

	/** Clicks the last button of the Meta Animator with that text or tool tip, on the event thread. */
	private void clickLast(String text) throws Exception {
		List<AbstractButton> found = new ArrayList<AbstractButton>();
		buttons((Container) animator.getGUI(), text, found);
		final AbstractButton button = found.get(found.size() - 1);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
		flush();
	}

	@Test
	public void deletingTheAddedChainsRemovesTheirCascades() throws Exception {
		startAndOpen();
		click("Add an animation");
		click("Add an animation");
		assertEquals(2, cascades((Container) animator.getGUI()));

		// The newest chain's delete button is the last one found, so its cascade is the one
		// removed.
		clickLast("Delete the Chain");
		assertEquals(1, cascades((Container) animator.getGUI()));
		clickLast("Delete the Chain");
		assertEquals(0, cascades((Container) animator.getGUI()));
	}

	@Test
	public void exportsOneSvgFilePerYearShowingThatYearsValues() throws Exception {
		startAndOpen();
		click("SVG");
		click("Export");

		File[] files = folder.getRoot().listFiles();
		Arrays.sort(files);
		assertEquals(3, files.length);
		// the discs' radii from west to east (Vannes, Rennes, Angers): the largest value (90000) has a
		// diameter of 2 * maxSize = 40, the others a surface in proportion (diameters 26 and 13, in pixels)
		double[][] radii = { { 20, 6.5, 13 }, { 6.5, 13, 20 }, { 13, 20, 6.5 } };
		String[] years = { "2000", "2010", "2020" };
		// In each disc's path, group 1 is the x where the path starts and group 2 is the x where
		// the first curve ends. The test takes group 2 as the disc's centre x and the difference
		// as the radius.
		Pattern disc = Pattern.compile("style=\"stroke:none;\" d=\"M(\\S+) \\S+ C\\S+ \\S+ \\S+ \\S+ (\\S+) ");
		for (int i = 0; i < 3; i++) {
			// Sorting by name puts the years in order, because each name differs only in the year.
			assertEquals("Map-year=" + years[i] + "__.svg", files[i].getName());
			// Keyed by x, so the values come out from west to east; two discs with the same x
			// would merge, which the size check then catches.
			TreeMap<Double, Double> radiusByX = new TreeMap<Double, Double>();
			Matcher m = disc.matcher(new String(Files.readAllBytes(files[i].toPath()), "UTF-8"));
			while (m.find()) {
				radiusByX.put(Double.valueOf(m.group(2)), Double.valueOf(m.group(1)) - Double.valueOf(m.group(2)));
			}
			assertEquals(years[i], 3, radiusByX.size());
			int j = 0;
			for (double r : radiusByX.values()) {
				assertEquals(years[i], radii[i][j++], r, 0.01);
			}
		}
	}

	@Test
	public void stepsThroughTheYearsAndPlaysUntilPaused() throws Exception {
		startAndOpen();
		// the values sorted as strings: the "no filter" entry first, then the years; a step skips it
		for (String year : new String[] { "2000", "2010", "2020", "2000" }) {
			click("Next value");
			assertEquals(year, filter.getFilterColumnValue());
			// Each year keeps all three towns, so the filter changes their values and not the row
			// count.
			assertEquals(3, filter.getCount());
		}

		click("Start");
		Set<String> shown = new LinkedHashSet<String>();
		long deadline = System.currentTimeMillis() + 5000;
		// Samples the filter every 10 ms for up to 5 s until all three years have been seen while
		// playing.
		while (shown.size() < 3 && System.currentTimeMillis() < deadline) {
			shown.add(filter.getFilterColumnValue());
			Thread.sleep(10);
		}
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("2000", "2010", "2020")));
		// The same button pauses. Sleeping 400 ms afterwards, with no change in value, shows that
		// no step is still running.
		click("Start");
		String paused = filter.getFilterColumnValue();
		Thread.sleep(400);
		assertEquals(paused, filter.getFilterColumnValue());
	}

	@Test
	public void filterExportWritesOneImagePerValueUntilStopped() throws Exception {
		startAndOpen();
		// The separator is appended because export treats the path as a prefix for the names of
		// its numbered files.
		filter.export(folder.getRoot().getPath() + File.separator, ImageExporter.ImageType.SVG);
		File second = new File(folder.getRoot(), "AnimationExport-1.svg");
		long deadline = System.currentTimeMillis() + 20000;
		// Up to 20 s for a second image to appear, which shows the export went on past the first
		// value.
		while (!second.exists() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		filter.stopExport();
		// Exporter threads are found by class name and joined, so the files are complete before
		// they are checked.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("fr.lorvetor.openmap.dataStorage.Exporter".equals(t.getClass().getName())) {
				t.join(20000);
			}
		}
		assertTrue(new File(folder.getRoot(), "AnimationExport-0.svg").exists());
		assertTrue(second.exists());
	}
}
