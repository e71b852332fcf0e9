package fr.lorvetor.openmap.dataStorage.postgis;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.dataStorage.InformationDataStorage;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.DataTableStoragePanel;
import fr.lorvetor.openmap.dataStorage.postgis.db.DBConnectThread;
import fr.lorvetor.openmap.dataStorage.postgis.db.DBConnection;
import fr.lorvetor.openmap.dataStorage.postgis.db.DBListener;
import fr.lorvetor.openmap.dataStorage.postgis.db.DBParams;
import fr.lorvetor.openmap.dataStorage.postgis.db.DBQueryThread;
import fr.lorvetor.openmap.dataStorage.postgis.gui.DBParamsPanel;
import fr.lorvetor.openmap.dataStorage.postgis.gui.PostgisDataStoragePanel;
import fr.lorvetor.openmap.dataStorage.postgis.gui.QueryPanel;
import fr.lorvetor.openmap.event.GUIChangeEvent;
import fr.lorvetor.openmap.event.GUIChangeListener;
import fr.lorvetor.openmap.util.Util;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * The Class PostgisDataStorage.
 */
public class PostgisDataStorage extends InformationDataStorage implements
		DBListener, GUIChangeListener {

	/** Etat "Connection en cours". */
	public static final int CONNECTING = 0x2;

	/** Etat "Connection OK". */
	public static final int CONNECT_OK = 0x4;

	/** Etat "Erreur de connection". */
	public static final int CONNECT_ERROR = 0x8;

	/** Etat "Lancement de la requete". */
	public static final int QUERYING = 0x10;

	/** Etat "Requete OK". */
	public static final int QUERY_OK = 0x11;

	/** Etat "Erreur de requetage". */
	public static final int QUERY_ERROR = 0x12;

	/**
	 * Les etats de la connection via thread.
	 */
	public static enum DBState {

		/** Connection en cours. */
		CONNECTING(0x2, "connecting"),
		
		/** Connection OK. */
		CONNECT_OK(0x2, "Connection ok"),
		
		/** Requete Ok. */
		QUERY_OK(0x2, "Query ok"),
		
		/** Requete en cours. */
		QUERYING(0x2, "Querying"),
		
		/** Erreur sur la requete. */
		QUERY_ERROR(0x2, "Query error"),
		
		/** Erreur sur la connection. */
		CONNECT_ERROR(0x3, "Connection error");

		/** id. */
		protected int id;

		/** label. */
		protected String label;

		/**
		 * Instantiates a new database state.
		 * 
		 * @param id
		 *            the id
		 * @param label
		 *            the label
		 */
		DBState(int id, String label) {
			this.id = id;
			this.label = label;
		}

		/**
		 * Gets the id.
		 * 
		 * @return the id
		 */
		public int getId() {
			return id;
		}

		/**
		 * Gets the label.
		 * 
		 * @return the label
		 */
		public String getLabel() {
			return label;
		}
	}

	/** The name. */
	protected String name = "unnamed";

	/* (non-Javadoc)
	 * @see fr.lorvetor.openmap.dataStorage.DataStorage#getName()
	 */
	public String getName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "[PostgisDataStorage:" + getName() + "]";
	}

	/**
	 * Instantiates a new postgis data storage.
	 * 
	 * @param dsl
	 *            the dsl
	 */
	public PostgisDataStorage(DataStorageListener dsl) {
		super(dsl);
		Debug.message("PostgisDataStorage",
				this + " PostgisDataStorage(DataStorageListener dsl)");
	}

	/** Vrai lorsque les donnees ont ete obtenues depuis la BD. */
	protected boolean initialized = false;

	/**
	 * Checks if is ready.
	 * 
	 * @return true, if is ready
	 */
	public boolean isReady() {
		return initialized;
	}

	/** Les informations de connexion a la BD. */
	protected DBConnection connection = new DBConnection();

	/** Le thread qui permet d'effectuer la connection. */
	protected DBConnectThread dbThread;

	/** Le thread qui permet de faire passer la requete et d'intaller les resutlats. */
	protected DBQueryThread dbQueryThread;

	/** La liste des lignes retournee par la requete. */
	protected ArrayList<DataObject> dataObjects = new ArrayList<DataObject>();

	/** Les parametres de connexion a la BD. */
	protected DBParams dbParams = new DBParams("", 0, "", "", "");

	/** La requete sql a passe a la BD. */
	protected String query = "";

	/** GUI. */
	protected JComponent gui = null;

	/** Chaine associee a l'hote du serveur. */
	public static final String serverHostPropertyString = "serverHost";

	/** Chaine associee au port d'ecoute du SGBD. */
	public static final String serverPortPropertyString = "serverPort";

	/** Chaine associee a la base de donnee (schema) utilisee. */
	public static final String databasePropertyString = "database";

	/** Chaine associee au login. */
	public static final String loginPropertyString = "login";

	/** Chaine associee au password. */
	public static final String passwordPropertyString = "password";

	/** Chaine associee a la requete. */
	public static final String queryPropertyString = "query";

	/* (non-Javadoc)
	 * @see com.bbn.openmap.PropertyConsumer#setProperties(java.lang.String, java.util.Properties)
	 */
	public void setProperties(String prefix, Properties properties) {
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		// The storage name is the scoped prefix itself.
		name = prefix;

		Debug.message("PostgisDataStorage", this + " setProperties()");

		// Mise à jour de la liste des listeners
		dbParams.addDBListerner(this);

		dbParams.setServer(properties
				.getProperty(prefix + serverHostPropertyString));
		dbParams.setPort(properties
				.getProperty(prefix + serverPortPropertyString));
		dbParams.setDatabase(properties
				.getProperty(prefix + databasePropertyString));
		dbParams.setLogin(properties.getProperty(prefix + loginPropertyString));
		dbParams.setPassword(properties.getProperty(prefix
				+ passwordPropertyString));

		query = properties.getProperty(prefix + queryPropertyString);

		Debug.message("PostgisDataStorage", "Server name = "
				+ dbParams.getServer());
		Debug.message("PostgisDataStorage", "Port number = "
				+ dbParams.getPort());
		Debug.message("PostgisDataStorage", "DB login = " + dbParams.getLogin());
		Debug.message("PostgisDataStorage", "DB passwd = ********");
		// Setting properties starts a connection at once. Data arrives later through stateChanged,
		// and isReady stays false until then.
		initialize();
	}

	/* (non-Javadoc)
	 * @see com.bbn.openmap.PropertyConsumer#getProperties(java.util.Properties)
	 */
	public Properties getProperties(String prefix, Properties properties) {

		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		properties.put(prefix + serverHostPropertyString, dbParams.getServer());
		properties.put(prefix + serverPortPropertyString, dbParams.getPort());
		properties.put(prefix + databasePropertyString, dbParams.getDatabase());
		properties.put(prefix + loginPropertyString, dbParams.getLogin());
		properties.put(prefix + passwordPropertyString, dbParams.getPassword());
		// Newlines in the query become a literal backslash-n so it fits on one property line:
		// "SELECT *\nFROM t" becomes "SELECT *\\nFROM t".
		properties.put(prefix + queryPropertyString, formatProperyString(query));

		return properties;
	}

	/* (non-Javadoc)
	 * @see com.bbn.openmap.PropertyConsumer#getPropertyInfo(java.util.Properties)
	 */
	@SuppressWarnings("unchecked")
	public Properties getPropertyInfo(Properties list) {

		list = super.getPropertyInfo(list);

		PropUtils.setI18NPropertyInfo(i18n, list, PostgisDataStorage.class,
				queryPropertyString, "Query", "Query request",
				"fr.lorvetor.openmap.util.propertyEditor.TextAreaPropertyEditor");

		list.put("initProperties", "database login password serverHost serverPort query");

		return list;
	}

	/**
	 * Formate la chaine pour les properties.
	 * 
	 * @param s
	 *            the s
	 * @return the string
	 */
	private String formatProperyString(String s) {
		// A null query is stored as an empty string.
		return s == null ? "" : s.replaceAll("\\n", "\\\\n");
	}

	/**
	 * Refresh. Mettre a jour les objets retournees par la requete.
	 * 
	 * @return true
	 */
	public boolean refresh() {

		System.err.println("TODO: refresh() in " + Util.className(this));

		return true;
	}

	/* (non-Javadoc)
	 * @see fr.lorvetor.openmap.dataStorage.DataStorage#getCount()
	 */
	public int getCount() {
		return dataObjects.size();
	}

	/* (non-Javadoc)
	 * @see fr.lorvetor.openmap.dataStorage.DataStorage#getElementAt(int)
	 */
	public DataObject getElementAt(int i) {
		// i must be between 0 and getCount() - 1.
		return dataObjects.get(i);
	}

	/* (non-Javadoc)
	 * @see fr.lorvetor.openmap.dataStorage.DataStorage#getGUI()
	 */
	public JComponent getGUI() {
		if (gui == null) {
			gui = new PostgisDataStoragePanel(new QueryPanel(query, this), new DBParamsPanel(
					dbParams));
			gui.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		}
		return gui;
	}

	/* (non-Javadoc)
	 * @see fr.lorvetor.openmap.dataStorage.DataStorage#getDataGUI()
	 */
	public JComponent getDataGUI() {
		// The panel is built once with the model current at the first call, which is null before
		// any query has succeeded.
		if (dtsp == null) {
			dtsp = new DataTableStoragePanel(this, dataTableModel);
		}
		return dtsp;
	}

	/* (non-Javadoc)
	 * @see fr.lorvetor.openmap.dataStorage.postgis.db.DBListener#stateChanged(fr.lorvetor.openmap.dataStorage.postgis.PostgisDataStorage.DBState)
	 */
	public void stateChanged(DBState state) {
		// Serialises state callbacks, which may come from the connect and query threads that were
		// given this object.
		synchronized (this) {
			if (state == DBState.QUERY_ERROR) {
				Debug.message("PostgisDataStorage", this + " Query Error ...");
				Debug.message("PostgisDataStorage", "Query = " + query);
				// Clearing the thread field lets a new connection or query start. While it is set,
				// connectDatabase and tableRetrieveData return early.
				dbQueryThread = null;
			} else if (state == DBState.QUERY_OK) {
				Debug.message("PostgisDataStorage", this + " Query Ok ...");
				// Results are read from the query thread before its reference is dropped.
				dataObjects = dbQueryThread.getDataObjects();
				ArrayList<String> columnNames = dbQueryThread.getColumnNames();
				ArrayList<String> omGraphicsNames = dbQueryThread.getOMGraphicsNames();
				dbQueryThread = null;
				initialized = true;
				Debug.message("PostgisDataStorage", this + " IS READY!!!!");
				dataTable.setTable(dataObjects, getDataAttributesNamesToDisplay(columnNames),
						omGraphicsNames, getDataAttributesNamesAliases());
				// The table model is created once. Later queries only refill dataTable and reuse
				// that model.
				if (dataTableModel == null)
					dataTableModel = new DataTableModel(dataTable);
				resetDataTableStoragePanel(dataTableModel);
				fireDataStorageEvent();
			} else if (state == DBState.CONNECT_OK) {
				Debug.message("PostgisDataStorage", this + " Connect Ok ...");
				// On success the query is chained straight away. dbThread must be null first, or
				// tableRetrieveData would only log "Waiting for connection".
				connection.setConnection(dbThread.getConnection());
				connection.setParams(dbThread.getParams());
				dbThread = null;
				tableRetrieveData();
			} else if (state == DBState.CONNECT_ERROR) {
				Debug.message("PostgisDataStorage", this + " Connect Error ...");
				connection.setConnection(null);
				// After a failure the parameters are kept without a live connection, so a later
				// connectDatabase can retry.
				connection.setParams(dbThread.getParams());
				dbThread = null;
			}
			// The panel is updated for every state, including ones not handled above.
			if (gui != null) {
				((PostgisDataStoragePanel) gui).updateGUIWithState(state);
			}
		}
	}

	/* (non-Javadoc)
	 * @see fr.lorvetor.openmap.dataStorage.postgis.db.DBListener#dbParamsChanged()
	 */
	public void dbParamsChanged() {
		// The old connection is closed only when no thread is running. While one runs,
		// connectDatabase just records the new parameters and returns.
		if (dbQueryThread == null && dbThread == null)
			disconnectDatabase();
		connectDatabase();
	}

	/**
	 * Disconnect database.
	 */
	public void disconnectDatabase() {
		Debug.message("PostgisDataStorage", this + " disconnectDatabase()");
		try {
			connection.closeConnection();
		} catch (Exception ex) {
			// les erreurs de fermeture sont ignorees
		}
	}

	/**
	 * Initialize.
	 */
	public void initialize() {
		connectDatabase();
	}

	/**
	 * Connect database.
	 */
	public void connectDatabase() {

		// Parameters are recorded before the busy checks, so they are kept even when no new
		// connection starts.
		connection.setParams(dbParams);

		if (dbQueryThread != null) {
			Debug.message("PostgisDataStorage",
					this + " A query is being processed ...");
			return;
		}
		if (dbThread != null) {
			Debug.message("PostgisDataStorage", this + " Already connecting ...");
			return;
		}

		Debug.message("PostgisDataStorage", this + " connectDatabase(" + dbParams + ")");
		// dbThread is assigned before start, so a second call made meanwhile sees it and returns.
		dbThread = new DBConnectThread(dbParams, this);
		dbThread.start();
	}

	/**
	 * Table retrieve data.
	 */
	public void tableRetrieveData() {
		if (dbThread != null) {
			Debug.message("PostgisDataStorage", this
					+ " Waiting for connection ...");
			return;
		}
		if (dbQueryThread != null) {
			Debug.message("PostgisDataStorage", this + " Already querying ...");
			return;
		}
		Debug.message("PostgisDataStorage", this + " Query starts ...");
		// The query runs on the current connection, and its result comes back through stateChanged
		// as QUERY_OK or QUERY_ERROR.
		dbQueryThread = new DBQueryThread(connection, this, query);
		dbQueryThread.start();
	}

	/**
	 * Gets the query.
	 * 
	 * @return the query
	 */
	public String getQuery() {
		return query;
	}

	/**
	 * Sets the query.
	 * 
	 * @param query
	 *            the new query
	 */
	public void setQuery(String query) {
		this.query = query;
		// A new query goes through a fresh connection, which then runs the query on CONNECT_OK.
		initialize();
	}

	/* (non-Javadoc)
	 * @see fr.lorvetor.openmap.dataStorage.DataStorage#getDefaultDataTableModel()
	 */
	public DataTableModel getDefaultDataTableModel() {
		return dataTableModel;
	}

	/* (non-Javadoc)
	 * @see fr.lorvetor.openmap.event.GUIChangeListener#reloadFromGUI(fr.lorvetor.openmap.event.GUIChangeEvent)
	 */
	public void reloadFromGUI(GUIChangeEvent event) {
		Object source = event.getSource();
		// Events from another source are only logged; initialize still runs for every event.
		if (source != gui) {
			Debug.message("DataStorage",
					"[ShapeFileDataStorage] GUIChangeEvent not processed");
		}
		initialize();
	}
}
