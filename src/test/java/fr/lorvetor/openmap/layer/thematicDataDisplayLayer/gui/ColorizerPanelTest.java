/*
 * Loads the "step" layer through the LayerLoader, gives it a projection, and reads the private
 * colorizer of its first colorized visu by reflection. On the event thread it builds the visu's
 * panel, records every classification the colorizer reports, and picks the third entry of the
 * classification list. It then waits for the layer's drawing thread with
 * ColoredVisusFromPopupTest.idle and checks four things: one classification was made, it is a
 * StepClassification, the panel's class labels match the map, and the fills of the prepared
 * symbols match.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import static org.junit.Assert.assertEquals;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.coords.LatLonPoint;

import fr.lorvetor.openmap.LayerHandler;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMOffsetable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScale;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Colorizer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.ColoredVisusFromPopupTest;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Colorized;
import fr.lorvetor.openmap.layer.utils.LayerLoader;
import fr.lorvetor.openmap.util.classification.ClassificationListener;
import fr.lorvetor.openmap.util.classification.StepClassification;

import java.awt.Paint;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The colorization box of the discs of the step layer of thematic/proportional-layers.properties (test
 * resources: values 160000 90000 40000 10000, four quantile classes), loaded by the program's
 * LayerLoader.
 */
public class ColorizerPanelTest {

	/**
	 * Formats with the default-locale NumberFormat, so the expected label texts carry the same
	 * grouping separators as the panel's labels.
	 */
	private static String f(double d) {
		return NumberFormat.getInstance().format(d);
	}

	@Test
	public void theFixedStepClassesShownInThePanelAreThoseOfTheMap() throws Exception {
		final ThematicDataDisplayLayer layer = (ThematicDataDisplayLayer) new LayerLoader(
				getClass().getResource("/thematic/proportional-layers.properties"), new LayerHandler()).initLayer("step");
		layer.setProjection(new Mercator(new LatLonPoint.Double(47.8, -1.5), 4000000f, 800, 600));
		final Colorized visu = (Colorized) layer.getThematicArray().get(0);
		Field field = Colorized.class.getDeclaredField("colorizer");
		field.setAccessible(true);
		final Colorizer colorizer = (Colorizer) field.get(visu);
		// the classifications the panels are told of (the layer's first drawing tells them too)
		final Set<Object> made = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The visu's panel is built before the listener is added and before the
				// colorizer's list is used.
				visu.getGUI(layer.getDataStorageIterator());
				colorizer.addClassificationListener(new ClassificationListener() {
					public void classificationChanged(Object source) {
						made.add(colorizer.getClassification());
					}
				});
				// the user chooses Fixed Step Classification in the list
				colorizer.getGUI().getClassifList().setSelectedIndex(2);
			}
		});
		// Waits for the redraw that the new selection starts, so prepare and the labels reflect
		// the step classification.
		ColoredVisusFromPopupTest.idle(layer);
		OMGraphicList map = layer.prepare();

		// one classification made for one choice, its steps of 37500 from 10000
		assertEquals(1, made.size());
		assertEquals(StepClassification.class, colorizer.getClassification().getClass());
		final List<String> shown = new ArrayList<String>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (JLabel label : colorizer.getGUI().colorScalePanel.classLabels)
					shown.add(label.getText());
			}
		});
		// Steps are (160000 - 10000) / 4 = 37500, giving breaks 10000, 47500, 85000, 122500 and
		// 160000. Only the first class is closed on the left. The counts 2, 0, 1 and 1 come from
		// the values 10000 and 40000, then 90000, then 160000.
		assertEquals(Arrays.asList("[ " + f(10000) + " - " + f(47500) + "] (2)", "] " + f(47500) + " - " + f(85000) + "] (0)",
				"] " + f(85000) + " - " + f(122500) + "] (1)", "] " + f(122500) + " - " + f(160000) + "] (1)"), shown);

		// the map: 10000 and 40000 in the first class, 90000 in the third, 160000 in the fourth
		Map<Paint, Integer> fills = new HashMap<Paint, Integer>();
		count(map, fills);
		ColorScale scale = colorizer.getColorScale();
		Map<Paint, Integer> expected = new HashMap<Paint, Integer>();
		// Colour 1 has no entry because its class is empty, and the map equality fails if any
		// other fill appears.
		expected.put(scale.getColor(0), 2);
		expected.put(scale.getColor(2), 1);
		expected.put(scale.getColor(3), 1);
		assertEquals(expected, fills);
	}

	/**
	 * Counts the symbols per fill paint, recursing into nested lists; other graphics are skipped.
	 */
	private static void count(OMGraphicList list, Map<Paint, Integer> fills) {
		for (OMGraphic g : list) {
			if (g instanceof OMOffsetable) {
				Integer n = fills.get(g.getFillPaint());
				fills.put(g.getFillPaint(), n == null ? 1 : n + 1);
			} else if (g instanceof OMGraphicList) {
				count((OMGraphicList) g, fills);
			}
		}
	}
}
