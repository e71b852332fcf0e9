package fr.lorvetor.openmap.dataStorage.postgis.db;

import com.bbn.openmap.util.Debug;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.postgis.PostgisDataStorage.DBState;
import fr.lorvetor.openmap.jts.JTSFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Thread qui execute une requete sur une connexion ouverte et construit un
 * DataObject par ligne : les colonnes de type geometrie (PostGIS, lues en
 * WKB) deviennent des OMDataLocation, les autres des donnees. Previent son
 * ecouteur du resultat (QUERY_OK ou QUERY_ERROR).
 */
public class DBQueryThread extends Thread {

	protected DBConnection connection;
	protected DBListener listener;
	protected String query;

	protected ArrayList<DataObject> dataObjects = new ArrayList<DataObject>();
	protected ArrayList<String> columnNames = new ArrayList<String>();
	protected ArrayList<String> omGraphicsNames = new ArrayList<String>();

	/**
	 * @param connection
	 *            la connexion sur laquelle passer la requete
	 * @param listener
	 *            l'ecouteur a prevenir du resultat
	 * @param query
	 *            la requete SQL
	 */
	public DBQueryThread(DBConnection connection, DBListener listener, String query) {
		super("DBQueryThread");
		this.connection = connection;
		this.listener = listener;
		this.query = query;
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		// The listener gets QUERYING, then QUERY_OK or QUERY_ERROR, both from this thread.
		listener.stateChanged(DBState.QUERYING);
		boolean ok;
		Statement statement = null;
		try {
			Connection c = connection.getConnection();
			if (c == null) {
				throw new IllegalStateException("not connected");
			}
			statement = c.createStatement();
			ResultSet resultSet = statement.executeQuery(query);
			ResultSetMetaData metaData = resultSet.getMetaData();
			int columnCount = metaData.getColumnCount();
			// One extra slot, so the array is indexed by JDBC column number, which starts at 1.
			boolean[] geometry = new boolean[columnCount + 1];
			for (int i = 1; i <= columnCount; i++) {
				String type = metaData.getColumnTypeName(i);
				// Columns typed geometry or geography, in any case, are read as locations; every
				// other column is read as data.
				geometry[i] = "geometry".equalsIgnoreCase(type) || "geography".equalsIgnoreCase(type);
				if (geometry[i]) {
					omGraphicsNames.add(metaData.getColumnLabel(i));
				} else {
					columnNames.add(metaData.getColumnLabel(i));
				}
			}
			WKBReader wkbReader = new WKBReader(JTSFactory.defaultFactory);
			while (resultSet.next()) {
				DataObject dataObject = new DataObject();
				for (int i = 1; i <= columnCount; i++) {
					String name = metaData.getColumnLabel(i);
					if (geometry[i]) {
						// PostGIS renvoie la geometrie en (E)WKB hexadecimal
						String hex = resultSet.getString(i);
						if (hex != null) {
							// Text that is not readable WKB throws, which turns the whole query
							// into QUERY_ERROR with the rows read so far left in dataObjects.
							Geometry geom = wkbReader.read(WKBReader.hexToBytes(hex));
							dataObject.addOMDataLocation(name, JTSFactory.JTSGeometryToOMDataLocation(geom));
						}
					} else {
						Object value = resultSet.getObject(i);
						// Null values are not added, so a row may lack some columns.
						if (value != null) {
							// Numbers are stored as double (for example, a bigint 7 becomes 7.0);
							// any other value is stored as its text.
							dataObject.addData(name, value instanceof Number ? ((Number) value).doubleValue() : value.toString());
						}
					}
				}
				dataObjects.add(dataObject);
			}
			resultSet.close();
			ok = true;
		} catch (Exception e) {
			Debug.error("DBQueryThread: query failed: " + e.getMessage());
			ok = false;
		} finally {
			if (statement != null) {
				try {
					// Closing the statement also closes its result set, which matters when reading
					// failed before resultSet.close.
					statement.close();
				} catch (Exception e) {
					// ignoree
				}
			}
		}
		Debug.message("PostgisDataStorage", "DBQueryThread: " + dataObjects.size() + " rows");
		listener.stateChanged(ok ? DBState.QUERY_OK : DBState.QUERY_ERROR);
	}

	public ArrayList<DataObject> getDataObjects() {
		return dataObjects;
	}

	public ArrayList<String> getColumnNames() {
		return columnNames;
	}

	public ArrayList<String> getOMGraphicsNames() {
		return omGraphicsNames;
	}
}
