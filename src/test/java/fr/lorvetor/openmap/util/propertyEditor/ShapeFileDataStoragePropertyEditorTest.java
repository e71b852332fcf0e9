/*
 * Loads a shapefile data storage from a properties entry that names only the .shp file, then waits
 * until it reports ready with three elements. It then reads the two FileNamePanels from the
 * storage's GUI and checks the shapefile path and the DBF path. Next it points both panels at a
 * test resource shapefile and its .dbf, clicks each button labelled "Validate", and checks that
 * the storage reloads with the new file's two elements. The storage is polled with waitForCount
 * rather than read at once, since readiness and count may only settle after a delay.
 */
package fr.lorvetor.openmap.util.propertyEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.gui.FileNamePanel;
import fr.lorvetor.openmap.util.Util;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;

import org.junit.Test;

/** The "Data files" of a shapefile layer's Data Source tab: its shapefile and DBF file, changed there. */
public class ShapeFileDataStoragePropertyEditorTest {

	/** The components of that class under the component, in the order of the panel. */
	private static <T> List<T> find(Component c, Class<T> type, List<T> found) {
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		// The walk is depth first and visits a parent before its children, in getComponents order,
		// so index 0 is the first panel laid out.
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				find(child, type, found);
			}
		}
		return found;
	}

	private static void waitForCount(DataStorage ds, int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 8000;
		while (!(ds.isReady() && ds.getCount() == count) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// The loop stops early once both conditions hold; after the 8000 ms deadline these
		// assertions show whether readiness or the count failed.
		assertTrue("not ready", ds.isReady());
		assertEquals(count, ds.getCount());
	}

	@Test
	public void showsAndChangesTheFilesOfTheDataStorage() throws Exception {
		Properties props = new Properties();
		props.setProperty("regions.shp", "dataStorage/regions.shp");
		DataStorage ds = Util.loadDataStorage("fr.lorvetor.openmap.dataStorage.shapefile.ShapeFileDataStorage", "regions", props,
				new DataStorageListener() {
					public void dataStorageEvent(DataStorage dataStorage) {
					}
				});
		waitForCount(ds, 3);

		Component tab = ds.getGUI(); // the current settings of the layer's Data Source tab
		List<FileNamePanel> files = find(tab, FileNamePanel.class, new ArrayList<FileNamePanel>());
		// Only the .shp path was given in the properties, so the DBF path checked below must come
		// from the storage itself.
		assertEquals("dataStorage/regions.shp", files.get(0).getFilePath());
		assertEquals("dataStorage/regions.dbf", files.get(1).getFilePath());

		// the files the user chooses, then Validate
		File shp = new File(getClass().getResource("/sources/towns.shp").toURI());
		files.get(0).setFilePath(shp.getPath());
		// The "$" anchor limits the replacement to a trailing "shp", so ".../sources/towns.shp"
		// becomes ".../sources/towns.dbf".
		files.get(1).setFilePath(shp.getPath().replaceAll("shp$", "dbf"));
		for (AbstractButton button : find(tab, AbstractButton.class, new ArrayList<AbstractButton>())) {
			if ("Validate".equals(button.getText())) {
				// If no button has this exact text, nothing reloads and waitForCount below fails
				// at its deadline.
				button.doClick();
			}
		}
		waitForCount(ds, 2); // Paris (2.3522, 48.8566) and Lyon
		assertEquals("Paris", ds.getElementAt(0).getData("NAME"));
		assertEquals(48.8566, ds.getElementAt(0).getOMDataLocation("shape").getCentroid().getLat(), 1e-9);
		assertEquals("Lyon", ds.getElementAt(1).getData("NAME"));
	}
}
