package fr.lorvetor.openmap.dataStorage.postgis.db;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.postgis.PostgisDataStorage.DBState;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Thread qui ouvre une connexion a la base PostgreSQL decrite par des
 * DBParams, puis previent son ecouteur (CONNECT_OK ou CONNECT_ERROR).
 */
public class DBConnectThread extends Thread {

	/** Le driver JDBC PostgreSQL. */
	public static final String DRIVER = "org.postgresql.Driver";

	protected DBParams params;
	protected DBListener listener;
	protected Connection connection;

	/**
	 * @param params
	 *            les parametres de connexion
	 * @param listener
	 *            l'ecouteur a prevenir du resultat
	 */
	public DBConnectThread(DBParams params, DBListener listener) {
		super("DBConnectThread");
		this.params = params;
		this.listener = listener;
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		// The listener gets CONNECTING, then exactly one of CONNECT_OK or CONNECT_ERROR. Both
		// calls come from this thread, not from the Swing thread.
		listener.stateChanged(DBState.CONNECTING);
		try {
			// Loading the driver class registers it with DriverManager; a missing driver ends as
			// CONNECT_ERROR.
			Class.forName(DRIVER);
			Debug.message("PostgisDataStorage", "DBConnectThread: connecting to " + params);
			connection = DriverManager.getConnection(params.getURL(), params.getLogin(), params.getPassword());
		} catch (Exception e) {
			Debug.error("DBConnectThread: connection to " + params + " failed: " + e.getMessage());
			// Reset so that getConnection returns null after a failure.
			connection = null;
		}
		listener.stateChanged(connection != null ? DBState.CONNECT_OK : DBState.CONNECT_ERROR);
	}

	/**
	 * @return la connexion obtenue (null en cas d'erreur)
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * @return les parametres de connexion
	 */
	public DBParams getParams() {
		return params;
	}
}
