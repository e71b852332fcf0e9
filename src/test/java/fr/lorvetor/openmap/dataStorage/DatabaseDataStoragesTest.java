/*
 * Runs the database sources against servers the test starts itself. Before all tests it creates a
 * temporary folder, starts PostgreSQL with PostGIS and fills its tables, then installs and starts
 * MariaDB, retrying until it accepts connections, and fills its table. After all tests it stops
 * both servers and deletes the folder. Each test builds its storage through Util.loadDataStorage,
 * waits for it to be ready, and checks its columns, rows and locations. One test answers the
 * driver dialogs from a second thread.
 */
package fr.lorvetor.openmap.dataStorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.lorvetor.openmap.util.Util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The database sources against servers of their own, started here in a temporary folder on free loopback ports:
 * JDBC on a PostgreSQL table and on a MariaDB table (MySQL driver), PostGIS on a table of geometries.
 * PostgreSQL and MariaDB refuse to run as root: run as root, the servers run as the postgres and mysql users.
 */
public class DatabaseDataStoragesTest {

	/**
	 * Decided from the user.name system property alone.
	 */
	private static final boolean ROOT = "root".equals(System.getProperty("user.name"));
	private static File dir;
	private static String pgBin;
	/**
	 * Chosen by freePort at startup and read by the URL builders.
	 */
	private static int pgPort, mariadbPort;
	private static Process mariadb;

	/** Runs the command (as that user when run as root) and checks that it ends well. */
	private static void run(String user, String... command) throws Exception {
		// As root, the command is prefixed with "runuser -u user --" so that it runs as that user;
		// with a null user it runs as is.
		if (ROOT && user != null) {
			String[] as = { "runuser", "-u", user, "--" };
			String[] all = Arrays.copyOf(as, as.length + command.length);
			System.arraycopy(command, 0, all, as.length, command.length);
			command = all;
		}
		Process p = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "servers.log"))).start();
		// The command must exit with 0, or the assertion fails.
		assertEquals(Arrays.toString(command) + ", see " + dir + "/servers.log", 0, p.waitFor());
	}

	private static int freePort() throws Exception {
		// Port 0 asks the system for a free port, which is closed again so the server can bind it.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	private static void execute(String url, String... statements) throws Exception {
		// Each call opens its own connection and runs the statements in order on one Statement.
		Connection connection = DriverManager.getConnection(url);
		Statement statement = connection.createStatement();
		for (String sql : statements) {
			statement.execute(sql);
		}
		connection.close();
	}

	private static String pgUrl() {
		// initdb set trust authentication, so the URL needs no password.
		return "jdbc:postgresql://127.0.0.1:" + pgPort + "/postgres?user=postgres";
	}

	private static String mariadbUrl(String database) {
		return "jdbc:mysql://127.0.0.1:" + mariadbPort + "/" + database + "?user=root&useSSL=false";
	}

	@BeforeClass
	public static void startServers() throws Exception {
		dir = Files.createTempDirectory("themamap-db").toFile();
		// Executable for all users, so that the postgres and mysql users can enter the folder when
		// the test runs as root.
		dir.setExecutable(true, false);
		File pg = new File(dir, "pg"), my = new File(dir, "my");
		pg.mkdir();
		my.mkdir();
		if (ROOT) {
			run(null, "chown", "postgres", pg.getPath());
			run(null, "chown", "mysql", my.getPath());
		}
		// The version folder names are sorted as text and the last one is taken.
		String[] versions = new File("/usr/lib/postgresql").list();
		Arrays.sort(versions);
		pgBin = "/usr/lib/postgresql/" + versions[versions.length - 1] + "/bin/";
		pgPort = freePort();
		run("postgres", pgBin + "initdb", "-D", pg + "/data", "-U", "postgres", "-A", "trust");
		// -w makes pg_ctl wait until the server accepts connections; -o passes the port, the
		// socket folder and the listen address.
		run("postgres", pgBin + "pg_ctl", "-D", pg + "/data", "-l", pg + "/log", "-w", "-o",
				"-p " + pgPort + " -k " + pg + " -c listen_addresses=127.0.0.1", "start");
		// PostGIS must be created before the regions table, whose geometry column needs it.
		execute(pgUrl(), "CREATE EXTENSION postgis",
				"CREATE TABLE towns (name varchar(20), population integer, longitude double precision, latitude double precision)",
				"INSERT INTO towns VALUES ('Nantes', 320732, -1.5536, 47.2184), ('Lille', 236234, 3.0573, 50.6292)",
				"CREATE TABLE regions (name varchar(20), pop integer, geom geometry)",
				"INSERT INTO regions VALUES ('Alpha', 120, 'SRID=4326;POLYGON((0 40, 0 42, 2 42, 2 40, 0 40))'),"
						+ " ('Beta', 7, 'SRID=4326;POINT(12 44.5)')");

		mariadbPort = freePort();
		// When not root, MariaDB runs as the current user.
		String user = ROOT ? "--user=mysql" : "--user=" + System.getProperty("user.name");
		run(null, "mariadb-install-db", "--no-defaults", user, "--datadir=" + my + "/data",
				"--auth-root-authentication-method=normal", "--skip-test-db");
		// Started directly and kept as a Process so that stopServers can end it.
		mariadb = new ProcessBuilder("/usr/sbin/mariadbd", "--no-defaults", user, "--datadir=" + my + "/data",
				"--socket=" + my + "/socket", "--port=" + mariadbPort, "--bind-address=127.0.0.1",
				"--pid-file=" + my + "/pid").redirectErrorStream(true).redirectOutput(new File(dir, "mariadb.log")).start();
		// Loads the MySQL driver class so DriverManager can find it for these URLs.
		Class.forName("com.mysql.jdbc.Driver");
		// Makes up to 101 attempts, 200 ms apart (about 20 s), until the server answers; the last
		// error is rethrown.
		for (int i = 0;; i++) {
			try {
				// An empty database name connects to the server before the themamap database
				// exists.
				execute(mariadbUrl(""), "CREATE DATABASE themamap");
				break;
			} catch (java.sql.SQLException e) {
				if (i == 100) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
		execute(mariadbUrl("themamap"), "CREATE TABLE towns (name varchar(20), population integer, longitude double, latitude double)",
				"INSERT INTO towns VALUES ('Nantes', 320732, -1.5536, 47.2184), ('Lille', 236234, 3.0573, 50.6292)");
	}

	@AfterClass
	public static void stopServers() throws Exception {
		// The null checks let a setup that failed part way still stop whatever did start.
		if (mariadb != null) {
			mariadb.destroy();
			mariadb.waitFor();
		}
		if (pgBin != null) {
			// Fast mode stops the server without waiting for clients to disconnect.
			run("postgres", pgBin + "pg_ctl", "-D", dir + "/pg/data", "-m", "fast", "stop");
		}
		run(null, "rm", "-rf", dir.getPath());
	}

	private static DataStorage load(String className, String... settings) throws InterruptedException {
		Properties props = new Properties();
		// Each name/value pair becomes a "db." property, matching the prefix passed to
		// loadDataStorage.
		for (int i = 0; i < settings.length; i += 2) {
			props.setProperty("db." + settings[i], settings[i + 1]);
		}
		// Each event wakes the waiting loop. The loop still rechecks isReady every 100 ms, so an
		// event sent before the wait begins is not missed. It gives up after 10 s.
		final Object lock = new Object();
		DataStorage ds = Util.loadDataStorage(className, "db", props, new DataStorageListener() {
			public void dataStorageEvent(DataStorage dataStorage) {
				synchronized (lock) {
					lock.notifyAll();
				}
			}
		});
		long end = System.currentTimeMillis() + 10000;
		synchronized (lock) {
			while (!ds.isReady() && System.currentTimeMillis() < end) {
				lock.wait(100);
			}
		}
		assertTrue("not ready", ds.isReady());
		return ds;
	}

	/** Nantes and Lille, their populations as text, their locations from the longitude and latitude columns. */
	private static void assertTowns(DataStorage ds) {
		DataStorageIterator it = new DataStorageIteratorAdapter(ds);
		assertArrayEquals(new String[] { "name", "population", "longitude", "latitude" }, it.getDataColumnNames());
		assertArrayEquals(new String[] { "longitude/latitude" }, it.getOMColumnNames());
		// The query orders by population, descending, so Nantes (320732) comes before Lille.
		assertEquals(2, ds.getCount());
		assertEquals("Nantes", it.next().getData("name"));
		DataObject lille = it.next();
		// The integer column is read back as text.
		assertEquals("236234", lille.getData("population"));
		Centroid c = lille.getOMDataLocation("longitude/latitude").getCentroid();
		assertEquals(3.0573, c.getLon(), 1e-9);
		assertEquals(50.6292, c.getLat(), 1e-9);
	}

	// a dialog asking for an empty field would block: the timeout fails the test instead
	@Test(timeout = 20000)
	public void readsAPostgreSQLTableByJDBC() throws Exception {
		assertTowns(load("fr.lorvetor.openmap.dataStorage.JDBCDataStorage", "baseName", pgUrl(), "driver", "org.postgresql.Driver",
				"query", "SELECT name, population, longitude, latitude FROM towns ORDER BY population DESC"));
	}

	/** The components of that class under the container, depth first. */
	private static <T> List<T> find(Container c, Class<T> type, List<T> found) {
		// The search is depth first: a matching container's own children are searched too.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				find((Container) child, type, found);
			}
		}
		return found;
	}

	/** Waits for the dialog whose text has that part, then answers it as the user does: the driver picked in its list, then OK. */
	private static void answer(final String text, final String driver) throws Exception {
		// An array, so that the task run on the event thread can set it.
		final boolean[] answered = { false };
		// Checks every 50 ms; the search runs on the event thread because it reads and clicks
		// Swing components.
		while (!answered[0]) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					for (Window w : Window.getWindows()) {
						for (JLabel label : find(w, JLabel.class, new ArrayList<JLabel>())) {
							// Only showing windows count, and answered stops a second click once
							// OK has been pressed.
							if (w.isShowing() && !answered[0] && label.getText() != null && label.getText().contains(text)) {
								for (JComboBox<?> list : find(w, JComboBox.class, new ArrayList<JComboBox>())) {
									// Every combo box in the window gets the given driver; the
									// first answer passes null.
									list.setSelectedItem(driver);
								}
								for (JButton button : find(w, JButton.class, new ArrayList<JButton>())) {
									if ("OK".equals(button.getText())) {
										answered[0] = true;
										button.doClick();
									}
								}
							}
						}
					}
				}
			});
		}
	}

	@Test(timeout = 20000)
	public void aDriverCorrectedInTheDialogReadsTheRowsOnce() throws Exception {
		Thread user = new Thread() {
			public void run() {
				try {
					// The first dialog is answered with no driver picked, which leads to the
					// empty-field dialog; that one is answered with the PostgreSQL driver.
					answer("is not a valid JDBC driver", null);
					answer("Field 'Driver' is empty", "org.postgresql.Driver");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		user.start();
		// Starts from a driver class that does not exist, so that the storage raises the dialogs;
		// the two towns must then be read once.
		assertTowns(load("fr.lorvetor.openmap.dataStorage.JDBCDataStorage", "baseName", pgUrl(), "driver", "org.nope.Driver",
				"query", "SELECT name, population, longitude, latitude FROM towns ORDER BY population DESC"));
		// Waits for the answering thread to end.
		user.join();
	}

	@Test(timeout = 20000)
	public void readsAMariaDBTableByJDBCWithTheMySQLDriver() throws Exception {
		assertTowns(load("fr.lorvetor.openmap.dataStorage.JDBCDataStorage", "baseName", mariadbUrl("themamap"), "driver",
				"com.mysql.jdbc.Driver", "query", "SELECT name, population, longitude, latitude FROM towns ORDER BY population DESC"));
	}

	@Test(timeout = 20000)
	public void readsThePostGISGeometriesOfAQuery() throws Exception {
		// The password is empty, as the trust authentication set by initdb allows.
		DataStorage ds = load("fr.lorvetor.openmap.dataStorage.postgis.PostgisDataStorage", "serverHost", "127.0.0.1", "serverPort",
				String.valueOf(pgPort), "database", "postgres", "login", "postgres", "password", "", "query",
				"SELECT name, pop, geom FROM regions ORDER BY name");
		DataStorageIterator it = new DataStorageIteratorAdapter(ds);
		assertArrayEquals(new String[] { "name", "pop" }, it.getDataColumnNames());
		assertArrayEquals(new String[] { "geom" }, it.getOMColumnNames());
		DataObject alpha = it.next();
		assertEquals(120.0, alpha.getData("pop")); // numbers are read as doubles
		OMDataLocation square = alpha.getOMDataLocation("geom");
		// The square spans lon 0 to 2 and lat 40 to 42, so its centroid is (1, 41), its right edge
		// is at lon 2 and its top at lat 42.
		assertEquals(1, square.getCentroid().getLon(), 1e-9);
		assertEquals(41, square.getCentroid().getLat(), 1e-9);
		assertEquals(2, square.getBoundingBox().getLowerRightLon(), 1e-9);
		assertEquals(42, square.getBoundingBox().getUpperLeftLat(), 1e-9);
		Centroid beta = it.next().getOMDataLocation("geom").getCentroid();
		// A point's centroid is the point itself, (12, 44.5).
		assertEquals(12, beta.getLon(), 1e-9);
		assertEquals(44.5, beta.getLat(), 1e-9);
	}
}
