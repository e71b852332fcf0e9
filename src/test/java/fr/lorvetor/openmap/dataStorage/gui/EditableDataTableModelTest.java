/*
 * Checks that a value typed into the data tab's table is redrawn on the map with every disc
 * resized. The test loads the towns layer from its properties, gives it a projection and prepares
 * it, then finds the tab's JTable by walking the Swing tree. After the edit it polls the layer's
 * graphics until a disc labelled with the new value appears. Both the table and the graphics are
 * read from the same layer, so the check covers the whole path from the table model through the
 * storage to the drawing.
 */
package fr.lorvetor.openmap.dataStorage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.coords.LatLonPoint;

import fr.lorvetor.openmap.LayerHandler;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMOffsetable;
import fr.lorvetor.openmap.layer.utils.LayerLoader;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * The editable storage of editable/editable.properties (test resources), loaded by the program's LayerLoader:
 * three towns whose discs are sized by their value (10000, 40000, 90000; 40 pixels for the largest).
 */
public class EditableDataTableModelTest {

	/**
	 * Searches depth first, testing c itself before its children, and returns the first JTable
	 * met, or null when none is under c.
	 */
	private static JTable table(Component c) {
		if (c instanceof JTable) {
			return (JTable) c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				JTable t = table(child);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The diameters of the discs, by the value they show. */
	private static Map<String, Double> discs(OMGraphicList graphics, Map<String, Double> discs) {
		// Labels are the keys, so two discs showing the same value keep only the last size seen;
		// nested lists are walked into the same map.
		for (OMGraphic g : graphics) {
			if (g instanceof OMOffsetable) {
				discs.put(((OMOffsetable) g).getLabel(), ((OMOffsetable) g).getSize());
			} else if (g instanceof OMGraphicList) {
				discs((OMGraphicList) g, discs);
			}
		}
		return discs;
	}

	/**
	 * Polls every 20 ms for at most 5 s and returns the last map read, which may still lack the
	 * value if the layer never draws it in time.
	 */
	private static Map<String, Double> discsOnceShowing(ThematicDataDisplayLayer layer, String value) throws Exception {
		long deadline = System.currentTimeMillis() + 5000;
		Map<String, Double> discs = new HashMap<String, Double>();
		while (!discs.containsKey(value) && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			// Rebuilds a fresh map on each pass so that discs of an older drawing do not linger;
			// while the layer has no list yet, the previous map is kept.
			discs = layer.getList() == null ? discs : discs(layer.getList(), new HashMap<String, Double>());
		}
		return discs;
	}

	@Test
	public void aValueEditedInTheDataTabIsDrawn() throws Exception {
		ThematicDataDisplayLayer layer = (ThematicDataDisplayLayer) new LayerLoader(
				getClass().getResource("/editable/editable.properties"), new LayerHandler()).initLayer("towns");
		// The layer gets its projection before doPrepare builds its graphics for it.
		layer.setProjection(new Mercator(new LatLonPoint.Double(47.8, -1.5), 4000000f, 640, 480));
		layer.doPrepare();
		// Before the edit, 90000 is the largest value and is drawn at 40 pixels.
		assertEquals(40, discsOnceShowing(layer, "90000").get("90000"), 0);

		// Rennes's value, typed in the table of the data tab
		JTable table = table(layer.getDataStorageIterator().getDataGUI());
		// Columns are found by header in the column model, so the test does not depend on their
		// order.
		int value = table.getColumnModel().getColumnIndex("value");
		assertEquals("Rennes", table.getValueAt(0, table.getColumnModel().getColumnIndex("name")));
		// editCellAt is true only if the cell is editable and its editor has started.
		assertTrue(table.editCellAt(0, value));
		((JTextComponent) table.getEditorComponent()).setText("160000");
		// Stopping the editor commits the typed text to the model; it returns false if the editor
		// refuses the value.
		assertTrue(table.getCellEditor().stopCellEditing());

		assertEquals("160000", table.getValueAt(0, value));
		Map<String, Double> discs = discsOnceShowing(layer, "160000");
		// The numbers fit diameters that scale with the square root of the value: 160000 becomes
		// the largest at 40, 40 × √(90000/160000) = 30, and 40 × √(40000/160000) = 20.
		assertEquals(40, discs.get("160000"), 0);
		assertEquals(30, discs.get("90000"), 0);
		assertEquals(20, discs.get("40000"), 0);
	}
}
