/*
 * Builds Colorizers from properties over values.csv, as a layer does, and builds Classifications
 * directly through their (ArrayList, int) constructor. assertClasses compares the breaks and the
 * per-class counts. The tests cover colour lookup by quantile class and a Customized
 * classification moving one break. They also cover each rule's breaks on the same eight values and
 * string grouping. The last test runs every listed classification except Customized and Discrete
 * on tiny or equal inputs.
 */
package fr.lorvetor.openmap.util.classification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.lorvetor.openmap.dataStorage.CSVFileDataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageIteratorAdapter;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ColorizerPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Colorizer;
import fr.lorvetor.openmap.util.Util;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

/**
 * Classifications of the colour scales, over values.csv (value: 13 2 21 1 5 2 8 3 and an
 * empty one; kind: park, road or water).
 */
public class ClassificationTest {

	/** a colorizer set up from properties as a layer does, classifying a column of the CSV file */
	private static Colorizer colorizer(String classification, int nbClasses, String column) {
		Properties p = new Properties();
		p.setProperty("csv.csvFile", "fr/lorvetor/openmap/util/classification/values.csv");
		p.setProperty("visu.classification", "fr.lorvetor.openmap.util.classification." + classification);
		p.setProperty("visu.nbClasses", Integer.toString(nbClasses));
		Colorizer colorizer = new Colorizer();
		// The colorizer prefix ends with a dot, while the CSV prefix "csv" does not; both match
		// the keys set above.
		colorizer.setProperties("visu.", p);
		colorizer.setData(new DataStorageIteratorAdapter(
				Util.loadDataStorage(CSVFileDataStorage.class.getName(), "csv", p, null)), column);
		return colorizer;
	}

	private static void assertClasses(Classification c, double[] breaks, int... counts) {
		// There is one break more than there are classes; the 1e-3 tolerance allows derived breaks
		// such as 3.396.
		assertArrayEquals(c.toString(), breaks, ((ClassificationOfDouble) c.getRealClassif()).getBreaks(), 1e-3);
		assertArrayEquals(c.toString(), counts, c.getRealClassif().getCounts());
	}

	@Test
	public void colorizerGivesTheColorOfTheQuantileClassOfAValue() {
		Colorizer colorizer = colorizer("Quantile", 4, "value");

		assertTrue(colorizer.getClassification() instanceof Quantile);
		// Sorted values are 1 2 2 3 5 8 13 21. Classes [1,2], ]2,4], ]4,10.5] and ]10.5,21] hold 1
		// 2 2 | 3 | 5 8 | 13 21, and 4 and 10.5 sit midway between neighbours.
		assertClasses(colorizer.getClassification(), new double[] { 1, 2, 4, 10.5, 21 }, 3, 1, 2, 2);
		assertEquals(4, colorizer.getColorScale().getColorNumber());
		assertEquals(colorizer.getColorScale().getColor(3), colorizer.getColor("13"));
		// The value 2 equals a break and falls in the lower class, 0.
		assertEquals(colorizer.getColorScale().getColor(0), colorizer.getColor("2"));
		// no value, no class: white
		assertEquals(Color.WHITE, colorizer.getColor(""));
		assertEquals(Color.WHITE, colorizer.getColor(null));
	}

	@Test
	public void customizedStartsFromTheCurrentBreaksAndKeepsTheMovedOnes() {
		Colorizer colorizer = colorizer("Quantile", 4, "value");
		colorizer.resetClassification("fr.lorvetor.openmap.util.classification.Customized");
		Customized customized = (Customized) colorizer.getClassification();
		assertClasses(customized, new double[] { 1, 2, 4, 10.5, 21 }, 3, 1, 2, 2);

		// Moving break 2 from 4 to 6 brings 5 into class 1 (now 3 and 5) and leaves 8 alone in
		// class 2.
		customized.setNthBreak(2, 6);
		assertClasses(customized, new double[] { 1, 2, 6, 10.5, 21 }, 3, 2, 1, 2);
		assertEquals(colorizer.getColorScale().getColor(1), colorizer.getColor("5"));
	}

	private static Classification classify(String classification, int nbClasses, double... values) throws Exception {
		ArrayList<Double> data = new ArrayList<Double>();
		for (double v : values) data.add(v);
		// built as the cl_ functions of the expressions do
		return (Classification) Class.forName("fr.lorvetor.openmap.util.classification." + classification)
				.getConstructor(ArrayList.class, int.class).newInstance(data, nbClasses);
	}

	@Test
	public void eachClassificationPlacesItsBreaksByItsRule() throws Exception {
		double[] v = { 13, 2, 21, 1, 5, 2, 8, 3 };
		assertClasses(classify("Quantile", 3, v), new double[] { 1, 2.5, 6.5, 21 }, 3, 2, 3);
		// Width (21 - 1) / 4 = 5 gives classes holding 1 2 2 3 5, then 8, then 13, then 21.
		assertClasses(classify("StepClassification", 4, v), new double[] { 1, 6, 11, 16, 21 }, 5, 1, 1, 1);
		// each class its share of the sorted values, the last one too
		assertClasses(classify("ContinuousClassification", 4, v), new double[] { 1, 2.5, 6.5, 17, 21 }, 3, 2, 2, 1);
		// mean 6.875, standard deviation 6.958: the middle class holds the mean, breaks within the data
		assertClasses(classify("Standardization", 3, v), new double[] { 1, 3.396, 10.354, 21 }, 4, 2, 2);
		assertClasses(classify("Standardization", 4, v), new double[] { 1, 1, 6.875, 13.833, 21 }, 1, 4, 2, 1);
		// 3 classes are not possible: 4, split at the mean 6.875, then at 2.6 and 14
		assertClasses(classify("NestedMeans", 3, v), new double[] { 1, 2.6, 6.875, 14, 21 }, 3, 2, 2, 1);
		assertClasses(classify("WardHierarchical", 4, v), new double[] { 1, 4, 10.5, 17, 21 }, 4, 2, 1, 1);
		// always 6 classes: outliers below Q1 - 1.5 IQR and above Q3 + 1.5 IQR (Q1 2, median 4, Q3 9.25)
		assertClasses(classify("BoxPlot", 4, v), new double[] { -8.875, -8.875, 2, 4, 9.25, 20.125, 21 },
				0, 3, 1, 2, 1, 1);
		// One class per distinct value: seven values give eight breaks, the minimum repeated
		// first, and the count 2 is the repeated value 2.
		assertClasses(classify("DiscreteOfDouble", 4, v), new double[] { 1, 1, 2, 3, 5, 8, 13, 21 },
				1, 2, 1, 1, 1, 1, 1);

		// strings: one class by value, in alphabetical order
		Colorizer kinds = colorizer("Discrete", 2, "kind");
		Classification discrete = kinds.getClassification();
		// Three kinds give four breaks, the first repeated as for doubles.
		assertArrayEquals(new String[] { "park", "park", "road", "water" }, ((DiscreteOfString) discrete).getBreaks());
		assertArrayEquals(new int[] { 4, 4, 1 }, discrete.getCounts());
		assertEquals(3, kinds.getColorScale().getColorNumber());
		assertEquals(kinds.getColorScale().getColor(2), kinds.getColor("water"));
		assertEquals(Color.WHITE, kinds.getColor(null));
	}

	@Test
	public void fewerValuesThanClassesOrEqualValuesGiveOrderedBreaksHoldingEveryValue() throws Exception {
		double[][] sets = { { 7, 3 }, { 4, 4, 4 }, { 5 } };
		for (String name : ColorizerPanel.classifClassNameList) {
			// Both are left out; the simple class name is taken after the last dot for classify.
			if (name.endsWith(".Customized") || name.endsWith(".Discrete")) {
				continue;
			}
			for (double[] values : sets) {
				ClassificationOfDouble c = (ClassificationOfDouble) classify(name.substring(name.lastIndexOf('.') + 1), 4, values);
				String what = c + Arrays.toString(values);
				double[] breaks = c.getBreaks();
				for (int i = 1; i < breaks.length; i++) {
					assertTrue(what, breaks[i - 1] <= breaks[i]);
				}
				int[] counts = new int[breaks.length - 1];
				for (double value : values) {
					int k = c.getClass(value);
					// Each value must fall in a valid class whose bounds, from breaks[0] to
					// breaks[k+1], hold it.
					assertTrue(what, k >= 0 && k < counts.length && breaks[0] <= value && value <= breaks[k + 1]);
					counts[k]++;
				}
				assertArrayEquals(what, counts, c.getCounts());
			}
		}
		// Two values in four quantile classes leave classes 1 and 3 empty, with repeated breaks 5
		// and 7.
		assertClasses(classify("Quantile", 4, 7, 3), new double[] { 3, 5, 5, 7, 7 }, 1, 0, 1, 0);
		// All-equal values collapse every break to 4, and the first class takes all three.
		assertClasses(classify("WardHierarchical", 4, 4, 4, 4), new double[] { 4, 4, 4, 4, 4 }, 3, 0, 0, 0);
		// One distinct value gives DiscreteOfDouble a single class, whatever number was asked for.
		assertEquals(1, classify("DiscreteOfDouble", 4, 4, 4, 4).getNumberOfClasses());
	}
}
