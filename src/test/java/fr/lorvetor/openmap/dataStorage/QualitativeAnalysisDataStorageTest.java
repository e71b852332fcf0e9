package fr.lorvetor.openmap.dataStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bbn.openmap.Layer;

import fr.lorvetor.openmap.LayerHandler;
import fr.lorvetor.openmap.app.ThemaMap;
import fr.lorvetor.openmap.layer.QualitativeAnalysisLayer;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The qualitative analysis layer of qualitative/qualitative.properties (test resources), started by ThemaMap:
 * it groups the discs of the visu "value" of the layer Towns. On the map (pixels), Rennes is 44 from Vitre,
 * Vitre 31 from Fougeres, Rennes 55 from Fougeres and 116 from Vannes, Vitre 106 from Angers; the discs of
 * Angers (90000) are larger than the others (40000).
 */
public class QualitativeAnalysisDataStorageTest {

	/**
	 * Keys are in the form groups() builds: "%.2f %.2f" of lon and lat, with a decimal point.
	 */
	private static final String RENNES = "-1.68 48.11", VITRE = "-1.20 48.12", FOUGERES = "-1.20 48.35",
			ANGERS = "-0.55 47.47", VANNES = "-2.76 47.66";

	private QualitativeAnalysisLayer analysis;

	private void start() throws Exception {
		ThemaMap.main(new String[] { "qualitative/qualitative.properties" });
		// The empty task runs only after the events queued by main, so the layers exist once it
		// returns.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		// The last QualitativeAnalysisLayer found is kept. With none, analysis stays null.
		for (Layer l : ThemaMap.getMapHandler().get(LayerHandler.class).getLayers()) {
			if (l instanceof QualitativeAnalysisLayer) {
				analysis = (QualitativeAnalysisLayer) l;
			}
		}
	}

	/** The group of each drawing, by the lon/lat of its center. */
	private Map<String, Object> groups() throws Exception {
		DataStorage ds = analysis.getDataStorageIterator().getDataStorage();
		assertTrue(ds instanceof QualitativeAnalysisDataStorage);
		long deadline = System.currentTimeMillis() + 5000;
		while (!ds.isReady() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		Map<String, Object> groups = new HashMap<String, Object>();
		for (int i = 0; i < ds.getCount(); i++) {
			DataObject data = ds.getElementAt(i);
			Centroid c = data.getOMDataLocation(QualitativeAnalysisDataStorage.locationColumnName).getCentroid();
			// Locale.ROOT keeps the decimal point whatever the default locale. Centres equal to
			// two decimals would share one key.
			groups.put(String.format(Locale.ROOT, "%.2f %.2f", c.getLon(), c.getLat()), data.getData("group"));
		}
		// The message shows the map, and the check catches two centres merged into one key.
		assertEquals(groups.toString(), 5, groups.size());
		return groups;
	}

	/** Configures the analysis as the layer's data storage editor applies it. */
	private Map<String, Object> analyse(int modeDifference, double distance, int maxIterations) throws Exception {
		Properties properties = new Properties();
		// Entries are ".key=value" separated by "; ". A double is concatenated as, for example,
		// "50.0".
		properties.setProperty("analysis.DSGlobalConfiguration",
				".dataStorageClass=fr.lorvetor.openmap.dataStorage.QualitativeAnalysisDataStorage; .maxIterations=" + maxIterations
						+ "; .printSteps=false; .distance=" + distance + "; .layerAndThematicName=Towns,value; .modeDifference="
						+ modeDifference + "; .autoStop=true; .difference=1.0;");
		analysis.setProperties("analysis", properties);
		return groups();
	}

	private static boolean shows(Container c, String item) {
		for (Component child : c.getComponents()) {
			// && binds tighter than ||: a combo box showing the item matches, otherwise any
			// container is searched recursively.
			if (child instanceof JComboBox && item.equals(((JComboBox<?>) child).getSelectedItem())
					|| child instanceof Container && shows((Container) child, item)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void opensItsConfigurationAndGroupsTheNeighbouringDiscsOfTheSameArea() throws Exception {
		start();
		// its configuration offers the layers and their visus
		Container gui = (Container) analysis.getGUI();
		assertTrue(shows(gui, "Towns"));
		assertTrue(shows(gui, "value"));

		// the project: neighbours closer than 50 pixels, of the same area; Fougeres joins Rennes's group through Vitre
		Map<String, Object> groups = groups();
		assertEquals(groups.get(RENNES), groups.get(VITRE));
		// Fougeres is 55 from Rennes, beyond 50, but 31 from Vitre, so it joins through Vitre.
		assertEquals(groups.get(RENNES), groups.get(FOUGERES));
		assertNotEquals(groups.get(RENNES), groups.get(VANNES));
		assertNotEquals(groups.get(RENNES), groups.get(ANGERS));
		assertNotEquals(groups.get(VANNES), groups.get(ANGERS));
	}

	@Test
	public void stopsAfterMaxIterationsAndComparesAreasOrColours() throws Exception {
		start();
		// one step: Fougeres has only taken Vitre's first group
		Map<String, Object> groups = analyse(2, 50, 1);
		assertEquals(groups.get(RENNES), groups.get(VITRE));
		// After a single iteration, Fougeres holds Vitre's first group, not yet Rennes's.
		assertNotEquals(groups.get(RENNES), groups.get(FOUGERES));

		// within 120 pixels: Vannes joins, Angers's larger disc does not
		groups = analyse(2, 120, 10000);
		assertEquals(groups.get(RENNES), groups.get(VANNES));
		assertEquals(groups.get(RENNES), groups.get(FOUGERES));
		assertNotEquals(groups.get(RENNES), groups.get(ANGERS));

		// all the discs have the same colour
		groups = analyse(1, 120, 10000);
		assertEquals(groups.get(RENNES), groups.get(ANGERS));
		assertEquals(groups.get(RENNES), groups.get(VANNES));
	}
}
