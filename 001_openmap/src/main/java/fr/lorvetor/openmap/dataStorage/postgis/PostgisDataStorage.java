/*
 * Loads map data from a PostGIS database in two asynchronous steps. connectDatabase starts a
 * DBConnectThread; when that thread reports CONNECT_OK through stateChanged, tableRetrieveData
 * starts a DBQueryThread that runs the configured query. On QUERY_OK, the returned DataObjects,
 * column names and geometry column names fill the shared dataTable, the storage is marked
 * initialized and listeners are notified. The two thread fields double as busy flags, so no new
 * connection or query starts while one is running. Setting properties, changing the query or a GUI
 * reload restarts the whole sequence.
 */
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
 * <p>
 * The PostgisDataStorage class implements a DataStorage from a PostGIS-enabled
 * PostgreSQL database. <br/>
 * You can retrieve vector geometries stored in PostGIS and some non spatial
 * table at same time thanks to a simple join SQL query. <br/>
 * You need to use an authorized login id and password to connected to database
 * server. <br/>
 * impossible to make OMGraphic using non spatial table to DataObject. </p>
 * 
 */
public class PostgisDataStorage 
        extends InformationDataStorage
        implements DBListener, GUIChangeListener {

    public static final int CONNECTING = 2;
    public static final int CONNECT_OK = 4;
    public static final int CONNECT_ERROR = 8;
    public static final int QUERYING = 16;
    public static final int QUERY_OK = 17;
    public static final int QUERY_ERROR = 18;
    
    /**
     * The ids are not unique: every state but CONNECT_ERROR has id 2, so states are told apart by
     * comparing the enum values, as stateChanged does.
     */
    public enum DBState {

        CONNECTING(2,"connecting"),
        CONNECT_OK(2,"Connection ok"),
        QUERY_OK(2,"Query ok"),
        QUERYING(2,"Querying"),
        QUERY_ERROR(2,"Query error"),
        CONNECT_ERROR(3,"Connection error");
        
        protected int id;
        protected String label;
        
        DBState(int id,String label) {
            this.id = id;
            this.label = label;
        }

        public int getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Set to the scoped property prefix in setProperties and used as the display name.
     */
    protected String name = "unnamed";

    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public String toString() {
        return "[PostgisDataStorage:" + getName() + "]";
    }

    public PostgisDataStorage(DataStorageListener dsl) {
        super(dsl);
        Debug.message("PostgisDataStorage", this+" PostgisDataStorage(DataStorageListener dsl)");
    }
    
    /**
     * Holds the live connection once CONNECT_OK arrives, and is the connection handed to each
     * query thread.
     */
    protected DBConnection connection = new DBConnection();
    /**
     * Non-null only while a connection attempt is running; stateChanged clears it on success or on
     * error.
     */
    protected DBConnectThread dbThread;
    /**
     * Non-null only while a query is running; cleared on either query outcome so that another
     * query may start.
     */
    protected DBQueryThread dbQueryThread;
    /**
     * Replaced wholesale with the query thread's results on QUERY_OK; getCount and getElementAt
     * read it.
     */
    protected ArrayList<DataObject> dataObjects = new ArrayList<DataObject>();
    protected DBParams dbParams = new DBParams("", 0, "", "", "");
    protected String query = "";
    protected JComponent gui = null;

    public static final String serverHostPropertyString = "serverHost";
    public static final String serverPortPropertyString = "serverPort";
    public static final String databasePropertyString = "database";
    public static final String loginPropertyString = "login";
    public static final String passwordPropertyString = "password";
    public static final String queryPropertyString = "query";

    public void setProperties(String prefix, Properties properties) {
        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        // A prefix such as "pg" becomes "pg." here, which is also the name shown by getName and
        // toString.
        name = prefix;

        Debug.message("PostgisDataStorage", this+" setProperties()");
        dbParams.addDBListerner(this);
        dbParams.setServer(properties.getProperty(prefix + serverHostPropertyString));
        dbParams.setPort(properties.getProperty(prefix + serverPortPropertyString));
        dbParams.setDatabase(properties.getProperty(prefix + databasePropertyString));
        dbParams.setLogin(properties.getProperty(prefix + loginPropertyString));
        dbParams.setPassword(properties.getProperty(prefix + passwordPropertyString));
        query = properties.getProperty(prefix + queryPropertyString);
        Debug.message("PostgisDataStorage", "Server name = " + dbParams.getServer());
        Debug.message("PostgisDataStorage", "Port number = " + dbParams.getPort());
        Debug.message("PostgisDataStorage", "DB login = " + dbParams.getLogin());
        Debug.message("PostgisDataStorage", "DB passwd = ****");
        
        // Applying the properties starts a connection at once, and the query then runs when the
        // connection succeeds.
        initialize();
    }

    public Properties getProperties(String prefix,
            Properties ps) {
        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        ps.put(prefix + serverHostPropertyString, dbParams.getServer());
        ps.put(prefix + serverPortPropertyString, dbParams.getPort());
        ps.put(prefix + databasePropertyString, dbParams.getDatabase());
        ps.put(prefix + loginPropertyString, dbParams.getLogin());
        ps.put(prefix + passwordPropertyString, dbParams.getPassword());
        // Newlines in the query are written as the two characters \n, so the query fits on one
        // property line.
        ps.put(prefix + queryPropertyString, formatProperyString(query));
        return ps;
    }

    public Properties getPropertyInfo(Properties list) {
        list = super.getPropertyInfo(list);
        PropUtils.setI18NPropertyInfo(
                i18n, list, PostgisDataStorage.class, queryPropertyString, "Query", "Query request",
                "fr.lorvetor.openmap.util.propertyEditor.TextAreaPropertyEditor");
        list.put("initProperties", databasePropertyString + " "
                + loginPropertyString + " "
                + passwordPropertyString + " "
                + serverHostPropertyString + " "
                + serverPortPropertyString + " "
                + queryPropertyString);
        return list;
    }
    
    private String formatProperyString(String s){
        // A null string gives an empty one; "SELECT *", a newline, then "FROM t" gives "SELECT
        // *\nFROM t" with a literal backslash.
        return s == null ? "" : s.replaceAll("\\n","\\\\n");
    }

    /**
     * Refresh of the storage data; not implemented yet, only reports it.
     */
    public boolean refresh() {
        System.err.println("TODO: refresh() in " + Util.className(this));

        return true;
    }

    public int getCount() {
        return dataObjects.size();
    }

    public DataObject getElementAt(int i) {
        return dataObjects.get(i);
    }

    /**
     * Get the GUI to manipulate the parameters of the server connexion
     */
    public JComponent getGUI() {
        if (gui == null) {
            // Built once and reused; stateChanged relies on it being a PostgisDataStoragePanel
            // when it casts.
            gui = new PostgisDataStoragePanel(new QueryPanel(query, this), new DBParamsPanel(dbParams));
            gui.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        }
        return gui;
    }
    
    /**
     * Get the GUI to manipulate the data.
     */
    public JComponent getDataGUI() {
        if (dtsp == null) {
            // Built once; dataTableModel may still be null if no query has completed yet.
            dtsp = new DataTableStoragePanel(this, dataTableModel);
        }
        return dtsp;
    }

    /**
     * Implementation of DBListener interface
     * @param state definition of all state of PostgisDataStorage.
     * @see fr.lorvetor.openmap.dataStorage.postgis.db.DBListener
     */
    public void stateChanged(DBState state) {
        // Locks on this storage, so callbacks from the connect and query threads run one at a
        // time.
        synchronized (this) {
            if (state == DBState.QUERY_ERROR) {
                Debug.message("PostgisDataStorage", this+" Query Error ...");
                Debug.message("PostgisDataStorage", "Query = " + query);
                /*
                 * QUERY ERROR! must check and process.
                 */
                dbQueryThread = null;
            } else if (state == DBState.QUERY_OK) {
                Debug.message("PostgisDataStorage", this+" Query Ok ...");
                // The results must be read before the thread reference is dropped.
                dataObjects = dbQueryThread.getDataObjects();
                ArrayList<String> columnNames = dbQueryThread.getColumnNames();
                ArrayList<String> omGraphicsNames = dbQueryThread.getOMGraphicsNames();
                dbQueryThread = null;
                /* ready to draw etc ... Checkme */
                setInitialized(true);
                Debug.message("PostgisDataStorage", this+" IS READY!!!!");
                dataTable.setTable(dataObjects, getDataAttributesNamesToDisplay(columnNames), 
                    omGraphicsNames, 
                    getDataAttributesNamesAliases());
                // The model is created on the first successful query only; later queries update
                // dataTable in place and keep this model.
                if (dataTableModel == null){
                    dataTableModel = new DataTableModel(dataTable);
                }
                resetDataTableStoragePanel(dataTableModel);
                fireDataStorageEvent();       
            } else if (state == DBState.CONNECT_OK) {
                Debug.message("PostgisDataStorage", this+" Connect Ok ...");
                // dbThread is cleared before tableRetrieveData because that method returns without
                // querying while a connection attempt is recorded.
                connection.setConnection(dbThread.getConnection());
                connection.setParams(dbThread.getParams());
                dbThread = null;
                tableRetrieveData();
            } else if (state == DBState.CONNECT_ERROR) {
                Debug.message("PostgisDataStorage", this+" Connect Error ...");
                // The failed attempt's parameters are kept, and clearing dbThread lets a later
                // connectDatabase call try again.
                connection.setConnection(null);
                connection.setParams(dbThread.getParams());
                dbThread = null;
            }
            // The panel is updated for every state, including CONNECTING and QUERYING, which
            // change no fields here.
            if (gui != null) {
                ((PostgisDataStoragePanel) gui).updateGUIWithState(state);
            }
        }
    }

    /**
     * Implementation of DBListener interface
     * @see fr.lorvetor.openmap.dataStorage.postgis.db.DBListener
     */
    public void dbParamsChanged() {
        // connectDatabase only starts a thread, or returns at once when busy, so
        // disconnectDatabase then closes the connection currently held, before any new one is
        // stored.
        connectDatabase();
        disconnectDatabase();
    }

    /**
     * Disconnect connection
     */
    public void disconnectDatabase() {
        Debug.message("PostgisDataStorage", this+" disconnectDatabase()");
        try {
            // Any failure while closing is ignored.
            connection.closeConnection();
        } catch (Exception e) {
        }
    }

    public void initialize() {
        connectDatabase();
    }

    /**
     * Connect database if :
     *
     * no dbQueryThread is working and not already connecting
     */
    public void connectDatabase() {
        // Parameters are set before the busy checks, so they are recorded even when the call
        // returns early.
        connection.setParams(dbParams);
        // The request is dropped, not queued: a running query or connection attempt makes this
        // call return without connecting.
        if (dbQueryThread != null) {
            Debug.message("PostgisDataStorage", this+" A query is being processed ...");
            /* IGNORE ! */
            return;
        }
        if (dbThread != null) {
            Debug.message("PostgisDataStorage", this+" Already connecting ...");
            /* IGNORE ! */
            return;
        }
        Debug.message("PostgisDataStorage", this+" connectDatabase(" + dbParams + ")");
        dbThread = new DBConnectThread(dbParams, this);
        // The outcome is reported later through stateChanged.
        dbThread.start();
    }

    /**
     * Query Database if : Not connecting to dbConnection Not already querying
     */
    public void tableRetrieveData() {
        if (dbThread != null) {
            Debug.message("PostgisDataStorage", this+" Waiting for connection ...");
            return;
        }
        if (dbQueryThread != null) {
            Debug.message("PostgisDataStorage", this+" Already querying ...");
            return;
        }
        Debug.message("PostgisDataStorage", this+" Query starts ...");
        // The query runs on the connection recorded at CONNECT_OK, using the current query text.
        dbQueryThread = new DBQueryThread(connection, this, query);
        dbQueryThread.start();
    }

    /**
     * @return the postgis query to be launched
     */
    public String getQuery() {
        return query;
    }

    /**
     * Set query
     *
     * @param query the postgis query
     */
    public void setQuery(String query) {
        this.query = query;
        // Each new query reconnects first; the query itself runs once the connection reports
        // CONNECT_OK.
        initialize();
    }
    
    public DataTableModel getDefaultDataTableModel(){
        // Null until the first query has succeeded.
        return dataTableModel;
        
    }

    public void reloadFromGUI(GUIChangeEvent event) {
        Object source = event.getSource();
        // Events from any source still lead to reinitialization; a foreign source only adds a
        // debug message.
        if (source != gui){
            Debug.message("DataStorage", "[ShapeFileDataStorage] GUIChangeEvent not processed");
        }
        initialize();
    }
}
