/*
 * Tests five data storages that read files or a URL. Each storage is built from "src."-prefixed
 * properties through Util.loadDataStorage and checked for its columns, rows, values and locations.
 * The shared load helper builds the properties, creates the storage with an Events listener, and
 * blocks on that listener's monitor until the storage reports ready or eight seconds pass. The MIF
 * and XML tests then use the listener's counter to assert that exactly one event arrived. The JSON
 * test serves its body from a local HTTP server on a free loopback port and counts the requests to
 * show the URL is fetched once.
 */
package fr.lorvetor.openmap.dataStorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.lorvetor.openmap.util.Util;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * The file and URL sources, each loaded as a layer loads it from its properties: MIF/MID, GML, NetCDF, XML
 * table (files under sources/) and JSON (from a local HTTP server).
 */
public class FileDataStoragesTest {

	/** Counts the events the data storage sends to its layer. */
	private static class Events implements DataStorageListener {
		/**
		 * Only changed under this object's monitor; the tests read it after load returns, once the
		 * storage has reported ready.
		 */
		int count;

		public synchronized void dataStorageEvent(DataStorage dataStorage) {
			count++;
			// Wakes the wait in load at once, so it rechecks isReady instead of sleeping out its
			// 100 ms slice.
			notifyAll();
		}
	}

	/** Creates and sets up the data storage as a layer does, then waits for it to be ready. */
	static DataStorage load(Events events, String className, String... settings) throws InterruptedException {
		Properties props = new Properties();
		// Settings alternate key and value, so ("mifFile", "x") becomes src.mifFile=x; an odd
		// count throws ArrayIndexOutOfBoundsException on settings[i + 1].
		for (int i = 0; i < settings.length; i += 2) {
			props.setProperty("src." + settings[i], settings[i + 1]);
		}
		// The prefix "src" must match the one put on every key above, or the storage finds none of
		// its settings.
		DataStorage ds = Util.loadDataStorage(className, "src", props, events);
		long end = System.currentTimeMillis() + 8000;
		synchronized (events) {
			// The wait is timed, so readiness is still seen within about 100 ms if the event fired
			// before this lock was taken.
			while (!ds.isReady() && System.currentTimeMillis() < end) {
				events.wait(100);
			}
		}
		// Fails the test when the storage is still not ready after the eight-second deadline.
		assertTrue("not ready", ds.isReady());
		return ds;
	}

	/** The path of a file of sources/ (MIF and XML tables are read from files). */
	private static String file(String name) throws Exception {
		// Turns the class-path resource into an absolute file path; a missing resource makes
		// getResource return null, and toURI then throws.
		return new File(FileDataStoragesTest.class.getResource("/sources/" + name).toURI()).getPath();
	}

	private static void assertCentroid(double lon, double lat, OMDataLocation location) {
		assertEquals(lon, location.getCentroid().getLon(), 1e-9);
		assertEquals(lat, location.getCentroid().getLat(), 1e-9);
	}

	/** Alpha, the square 0..2 x 40..42 (centroid 1, 41), POP 120; Beta, the point (12, 44.5), POP 7. */
	private static void assertRegions(DataStorage ds, String geometry) {
		DataStorageIterator it = new DataStorageIteratorAdapter(ds);
		assertArrayEquals(new String[] { "NAME", "POP" }, it.getDataColumnNames());
		assertArrayEquals(new String[] { geometry }, it.getOMColumnNames());
		assertEquals(2, ds.getCount());
		DataObject alpha = it.next();
		assertEquals("Alpha", alpha.getData("NAME"));
		assertEquals("120", alpha.getData("POP"));
		assertCentroid(1, 41, alpha.getOMDataLocation(geometry));
		DataObject beta = it.next();
		assertEquals("Beta", beta.getData("NAME"));
		assertCentroid(12, 44.5, beta.getOMDataLocation(geometry));
	}

	@Test
	public void readsAMifFileWithItsMidFileOnce() throws Exception {
		Events events = new Events();
		assertRegions(load(events, "fr.lorvetor.openmap.dataStorage.mif.MifDataStorage", "mifFile", file("regions.mif")), "the_geom");
		assertEquals(1, events.count);
	}

	@Test
	public void readsAGmlFile() throws Exception {
		DataStorage ds = load(new Events(), "fr.lorvetor.openmap.dataStorage.gml.GMLDataStorage", "gmlFile", "sources/regions.gml");
		assertRegions(ds, "shape");
		// Upper-left is (min lon, max lat), so the square 0..2 x 40..42 gives (0, 42) and (2, 40).
		BoundingBox bb = ds.getElementAt(0).getOMDataLocation("shape").getBoundingBox();
		assertEquals(0, bb.getUpperLeftLon(), 1e-9);
		assertEquals(42, bb.getUpperLeftLat(), 1e-9);
		assertEquals(2, bb.getLowerRightLon(), 1e-9);
		assertEquals(40, bb.getLowerRightLat(), 1e-9);
	}

	@Test
	public void readsTheCellsOfANetCDFGrid() throws Exception {
		// temp on lat 45, 46 x lon 2, 3, 4: 280 281 282 / 290 (missing) 292
		DataStorage ds = load(new Events(), "fr.lorvetor.openmap.dataStorage.NetCDFDataStorage", "netCDFFile", "sources/temperature.nc");
		DataStorageIterator it = new DataStorageIteratorAdapter(ds);
		assertArrayEquals(new String[] { "lon", "lat", "temp" }, it.getDataColumnNames());
		// 2 latitudes x 3 longitudes give 6 cells, ordered by latitude then longitude: index 1 is
		// (3, 45) = 281 and index 4 is (3, 46), the missing value.
		assertEquals(6, ds.getCount());
		assertEquals(281.0, ds.getElementAt(1).getData("temp"));
		DataObject cell = ds.getElementAt(4);
		assertNull(cell.getData("temp"));
		assertCentroid(3, 46, cell.getOMDataLocation("grid"));
		// With a grid step of 1 the half step is 0.5: lon 3 gives 2.5..3.5 and lat 46 gives
		// 45.5..46.5.
		BoundingBox bb = cell.getOMDataLocation("grid").getBoundingBox(); // half a step around the center
		assertEquals(2.5, bb.getUpperLeftLon(), 1e-9);
		assertEquals(46.5, bb.getUpperLeftLat(), 1e-9);
		assertEquals(3.5, bb.getLowerRightLon(), 1e-9);
		assertEquals(45.5, bb.getLowerRightLat(), 1e-9);
	}

	@Test
	public void readsAnXmlTableOnce() throws Exception {
		Events events = new Events();
		DataStorage ds = load(events, "fr.lorvetor.openmap.dataStorage.xmltable.XmlTableDataStorage", "xmlFile", file("towns.xml"));
		assertEquals(1, events.count); // no first event of an empty table
		DataStorageIterator it = new DataStorageIteratorAdapter(ds);
		assertArrayEquals(new String[] { "name", "population" }, it.getDataColumnNames());
		assertArrayEquals(new String[] { "location" }, it.getOMColumnNames());
		DataObject nantes = it.next();
		assertEquals("320732", nantes.getData("population"));
		assertCentroid(-1.5536, 47.2184, nantes.getOMDataLocation("location"));
		BoundingBox bb = it.next().getOMDataLocation("location").getBoundingBox();
		assertEquals(0, bb.getUpperLeftLon(), 1e-9);
		assertEquals(42, bb.getUpperLeftLat(), 1e-9);
	}

	@Test
	public void readsAJsonArrayFromItsUrlOnce() throws Exception {
		final AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system pick a free port, read back below through getAddress; backlog 0
		// keeps the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/towns", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				requests.incrementAndGet();
				byte[] body = ("[{\"name\":\"Nantes\",\"population\":320732,\"longitude\":-1.5536,\"latitude\":47.2184},"
						+ "{\"name\":\"Lille\",\"population\":236234,\"longitude\":3.0573,\"latitude\":50.6292}]").getBytes("UTF-8");
				// Announces the exact body length before writing it, so the response is sent with
				// a fixed Content-Length.
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/towns";
			DataStorage ds = load(new Events(), "fr.lorvetor.openmap.dataStorage.JSONDataStorage", "url", url);
			// Still one request after the storage is ready, so the load did not fetch the URL a
			// second time.
			assertEquals(1, requests.get());
			DataStorageIterator it = new DataStorageIteratorAdapter(ds);
			// The single location column is named after the two coordinate fields,
			// longitude/latitude.
			assertArrayEquals(new String[] { "longitude/latitude" }, it.getOMColumnNames());
			assertEquals(2, ds.getCount());
			it.next();
			DataObject lille = it.next();
			assertEquals("Lille", lille.getData("name"));
			assertEquals(236234.0, lille.getData("population")); // numbers are read as doubles
			assertCentroid(3.0573, 50.6292, lille.getOMDataLocation("longitude/latitude"));
		} finally {
			// Runs in finally so the port is freed even when an assertion fails; 0 means no delay
			// for exchanges still running.
			server.stop(0);
		}
	}
}
