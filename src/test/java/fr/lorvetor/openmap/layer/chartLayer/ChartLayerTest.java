/*
 * Loads the chart layer from a test resource through LayerLoader, waits for its data, and then
 * drives its palette as a user would. It picks the series and the category column in the attribute
 * panels and clicks the Appliquer button. The test then checks that the selected tab shows one
 * JFreeChart panel whose XY dataset holds the three expected points, and that this is the very
 * chart the layer holds.
 */
package fr.lorvetor.openmap.layer.chartLayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.lorvetor.openmap.LayerHandler;
import fr.lorvetor.openmap.layer.dataDisplayLayer.gui.SimplePalette;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.AttributesPanel;
import fr.lorvetor.openmap.layer.utils.LayerLoader;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.Test;

/**
 * The chart layer of chartLayer/chart.properties (test resources), loaded by the program's LayerLoader:
 * the value of three towns in 2000, 2010 and 2020.
 */
public class ChartLayerTest {

	/**
	 * Searches depth first; a component that matches is not searched further, so matches nested
	 * inside it are not collected.
	 */
	@SuppressWarnings("unchecked")
	private static <T> void find(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add((T) child);
			} else if (child instanceof Container) {
				find((Container) child, type, found);
			}
		}
	}

	private static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		find(c, type, found);
		return found;
	}

	@Test
	public void showsTheChartBuiltFromItsDataWithAppliquer() throws Exception {
		ChartLayer layer = (ChartLayer) new LayerLoader(getClass().getResource("/chartLayer/chart.properties"),
				new LayerHandler()).initLayer("chart");
		// Polls for up to five seconds; if the data is still not ready, the test goes on and fails
		// on the assertions below.
		long deadline = System.currentTimeMillis() + 5000;
		while (!layer.getDataStorageIterator().isReady() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		SimplePalette palette = (SimplePalette) layer.getGUI();
		JTabbedPane tabs = palette.getTabs();
		ChartLayerPanel panel = find(palette, ChartLayerPanel.class).get(0);
		// the XY chart of the series "value" against the first category column, "year"
		List<AttributesPanel> attributes = find(panel, AttributesPanel.class);
		find(attributes.get(0), JComboBox.class).get(0).setSelectedItem("value");
		find(attributes.get(1), JComboBox.class).get(0).setSelectedItem("year");
		for (AbstractButton b : find(panel, AbstractButton.class)) {
			if ("Appliquer".equals(b.getText())) {
				b.doClick();
			}
		}

		assertEquals("Graphique", tabs.getTitleAt(tabs.getSelectedIndex()));
		List<ChartPanel> shown = find((Container) tabs.getSelectedComponent(), ChartPanel.class);
		assertEquals(1, shown.size());
		XYDataset data = shown.get(0).getChart().getXYPlot().getDataset();
		assertEquals(1, data.getSeriesCount());
		assertEquals("value", data.getSeriesKey(0));
		// Expected (year, value) pairs, in the order of the series items.
		double[][] points = { { 2000, 10000 }, { 2010, 40000 }, { 2020, 90000 } };
		assertEquals(3, data.getItemCount(0));
		for (int i = 0; i < 3; i++) {
			assertEquals(points[i][0], data.getXValue(0, i), 0);
			assertEquals(points[i][1], data.getYValue(0, i), 0);
		}
		// This is an identity check: the panel must show the layer's own chart object.
		assertTrue(shown.get(0).getChart() == layer.getChart().getJFreeChart());
	}
}
