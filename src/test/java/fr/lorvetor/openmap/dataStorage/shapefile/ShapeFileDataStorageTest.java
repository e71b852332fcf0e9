/*
 * Tests the shapefile data storages against a small regions.shp/.dbf fixture. The load helper sets
 * up the storage the way a layer does: it writes the properties under the "regions" prefix and
 * creates the storage by class name through Util. It then blocks until the storage reports ready
 * or 8 seconds pass, and wraps it in an iterator adapter. The tests check column names and types,
 * attributes, bounding boxes and centroids, and what loads when a file is missing or the record
 * count is capped. They also check which records the indexed storage keeps when it is initialized
 * with an area.
 */
package fr.lorvetor.openmap.dataStorage.shapefile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.lorvetor.openmap.dataStorage.BoundingBox;
import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.dataStorage.DataStorageIteratorAdapter;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.dataStorage.dataTypes.TInt;
import fr.lorvetor.openmap.dataStorage.dataTypes.TString;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.util.Util;

import java.util.Properties;

import org.junit.Test;

/** Reads regions.shp/.dbf: Alpha (square 0..2 x 40..42, POP 120), Beta (10..14 x 44..45, POP 7), Gamma (triangle, POP blank). */
public class ShapeFileDataStorageTest {

	/**
	 * Creates and sets up the data storage as a layer does from its properties, then waits, like the layer,
	 * for the event of its background worker after which it is ready.
	 */
	private static DataStorageIterator load(String... more) throws InterruptedException {
		Properties props = new Properties();
		props.setProperty("regions.dataStorageClass", ShapeFileDataStorage.class.getName());
		props.setProperty("regions.shp", "dataStorage/regions.shp");
		// Extra arguments are read as key/value pairs under the "regions." prefix. An odd count
		// throws on more[i + 1].
		for (int i = 0; i < more.length; i += 2) {
			props.setProperty("regions." + more[i], more[i + 1]);
		}
		final Object lock = new Object();
		// The listener only wakes the waiting thread; readiness is always read back from isReady.
		DataStorageListener layer = new DataStorageListener() {
			public void dataStorageEvent(DataStorage ds) {
				synchronized (lock) {
					lock.notifyAll();
				}
			}
		};
		DataStorage ds = Util.loadDataStorage(props.getProperty("regions.dataStorageClass"), "regions", props, layer);
		long end = System.currentTimeMillis() + 8000;
		synchronized (lock) {
			// The loop rechecks isReady after each wake-up. The 100 ms timeout also covers an
			// event sent before the wait began.
			while (!ds.isReady() && System.currentTimeMillis() < end) {
				lock.wait(100);
			}
		}
		// Fails here if the storage is still not ready when the deadline passes.
		assertTrue("not ready", ds.isReady());
		return new DataStorageIteratorAdapter(ds);
	}

	@Test
	public void readsTheGeometriesAndAttributesOfEachRecord() throws Exception {
		DataStorageIterator it = load();
		// "shape_" holds the record number, since Beta's is 2, and the "shape" OM column holds the
		// geometry.
		assertArrayEquals(new String[] { "shape_", "NAME", "POP" }, it.getDataColumnNames());
		assertArrayEquals(new String[] { "shape" }, it.getOMColumnNames());
		DataTableModel model = it.getDataStorage().getDefaultDataTableModel();
		assertEquals(TString.tString, model.getColumnType("NAME"));
		assertEquals(TInt.tInt, model.getColumnType("POP"));
		assertEquals(3, it.getDataStorage().getCount());
		// Records come back in file order, so the first one is Alpha with POP 120.
		assertEquals(120, it.next().getData("POP"));
		DataObject beta = it.next();
		assertEquals(2, beta.getData("shape_"));
		assertEquals("Beta", beta.getData("NAME"));
		assertEquals(7, beta.getData("POP"));
		OMDataLocation location = beta.getOMDataLocation("shape");
		BoundingBox bb = location.getBoundingBox();
		// Upper-left means north-west, so Beta's box 10..14 x 44..45 gives upper-left (45, 10) and
		// lower-right (44, 14).
		assertEquals(10, bb.getUpperLeftLon(), 1e-9);
		assertEquals(45, bb.getUpperLeftLat(), 1e-9);
		assertEquals(14, bb.getLowerRightLon(), 1e-9);
		assertEquals(44, bb.getLowerRightLat(), 1e-9);
		Centroid c = location.getCentroid();
		// The rectangle's centroid is its centre: (10+14)/2 = 12 and (44+45)/2 = 44.5.
		assertEquals(12, c.getLon(), 1e-6);
		assertEquals(44.5, c.getLat(), 1e-6);

		DataObject gamma = it.next();
		assertNull(gamma.getData("POP")); // blank cell of a number column
		c = gamma.getOMDataLocation("shape").getCentroid(); // the triangle (20,30) (20,33) (23,30)
		// The triangle's centroid averages its vertices: (20+20+23)/3 = 21 and (30+33+30)/3 = 31.
		assertEquals(21, c.getLon(), 1e-6);
		assertEquals(31, c.getLat(), 1e-6);
		bb = it.getBoundingBox(); // of all the records
		// The union of all three records spans longitude 0..23 and latitude 30..45.
		assertEquals(0, bb.getUpperLeftLon(), 1e-9);
		assertEquals(45, bb.getUpperLeftLat(), 1e-9);
		assertEquals(23, bb.getLowerRightLon(), 1e-9);
		assertEquals(30, bb.getLowerRightLat(), 1e-9);
	}

	@Test
	public void loadsWhatItCanWhenAFileIsMissingOrTheRecordsLimited() throws Exception {
		// no dbf: the geometries alone
		DataStorageIterator it = load("dbf", "dataStorage/missing.dbf");
		assertArrayEquals(new String[] { "shape_" }, it.getDataColumnNames());
		assertEquals(3, it.getDataStorage().getCount());
		// Alpha's geometry still loads without the dbf, with a centroid longitude of 1, the middle
		// of 0..2.
		assertEquals(1, it.next().getOMDataLocation("shape").getCentroid().getLon(), 1e-6);

		// no shp: ready, empty
		assertEquals(0, load("shp", "dataStorage/missing.shp").getDataStorage().getCount());

		// maxNumberOfRecords=2 keeps only the first two of the three records.
		assertEquals(2, load("maxNumberOfRecords", "2").getDataStorage().getCount());
	}

	@Test
	public void theIndexedStorageKeepsTheRecordsItLocatesInAnArea() throws Exception {
		Properties props = new Properties();
		props.setProperty("regions.shp", "dataStorage/regions.shp");
		// A one-element array lets the anonymous listener write the count; it stays -1 until the
		// first event.
		final int[] countSeen = { -1 };
		ShapeFileIndexedDataStorage ds = (ShapeFileIndexedDataStorage) Util.loadDataStorage(ShapeFileIndexedDataStorage.class.getName(), "regions", props,
				new DataStorageListener() {
					public void dataStorageEvent(DataStorage ds) {
						countSeen[0] = ds.getCount();
					}
				});
		// The box spans latitude 39..46 and longitude -1..13. It takes in Alpha (0..2 x 40..42)
		// and Beta (10..14 x 44..45), but not Gamma at longitude 20..23.
		ds.initialize(46f, -1f, 39f, 13f); // Alpha and Beta, not Gamma
		// The event has already fired when initialize returns, carrying the count of the records
		// found.
		assertEquals(2, countSeen[0]);
		DataObject beta = ds.getElementAt(1);
		assertEquals(2, beta.getData("shape_"));
		assertEquals(7, beta.getData("POP"));
		assertEquals(12, beta.getOMDataLocation("shape").getCentroid().getLon(), 1e-6);
		assertEquals("Beta", ds.getDefaultDataTableModel().getValueAt(1, 0)); // NAME
		// A west edge of 170 east of the east edge of 1 wraps over the dateline. Alpha's 0..2
		// reaches into it, while Beta at 10..14 does not.
		ds.initialize(46f, 170f, 39f, 1f); // over the dateline: Alpha only
		// The count is replaced by the new area's records, not added to the earlier two.
		assertEquals(1, countSeen[0]);
		assertEquals("Alpha", ds.getElementAt(0).getData("NAME"));
	}
}
