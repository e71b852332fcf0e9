/*
 * Loads the rows of an SQL query from a JDBC database into the inherited data table, using three
 * settings: database URL, driver class name and query. initialize() checks them in order: it asks
 * for a missing URL or driver in a dialog, checks that the driver class is a java.sql.Driver,
 * opens a test connection, and shows an SQL editor when the query is empty. After each correction
 * it calls itself again from the start. Once all three work, it turns each result row into a
 * DataObject, records longitude/latitude values and geometry columns, fills the table, marks
 * itself ready and notifies the listener.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.SQLEditor;
import fr.lorvetor.openmap.dataStorage.postgis.db.Factory;
import fr.lorvetor.openmap.util.LonLatNames;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.propertyEditor.DataStoragePropertyEditor;
import fr.lorvetor.openmap.util.propertyEditor.Inspector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JDBCDataStorage extends InformationDataStorage {

  /**
   * One DataObject per result row; the list is replaced at the start of every initialize() call.
   */
  private ArrayList<DataObject> dataObjects;
  /**
   * Index i holds the label of JDBC column i+1, and typeNames index i holds its type, a lon/lat
   * type from LonLatNames or "string".
   */
  private ArrayList<String> columnNames;
  private ArrayList<String> typeNames; 
  /**
   * Collects lon/lat values per column index, builds each row's centroid, and supplies extra
   * graphic column names for the table.
   */
  private LonLatNames lonLatNames;
  
  // The base name (database URL)
  private String baseName = "";
  // The driver class name (provided by the user)
  private String driver = "";
  // The query
  private String query = "";
  
  /**
   * These keys are appended to the scoped prefix in both setProperties and getProperties, so saved
   * and loaded settings use the same names.
   */
  private static final String baseNamePropertyString = "baseName";
  private static final String driverPropertyString = "driver";
  private static final String queryPropertyString = "query";
  
  /**
   * Set to true only at the end of a load that reaches the table update; getPropertyInfo offers
   * the query property only while this is true.
   */
  protected boolean initialized = false;
  
  /**
   * Constructor.
   * 
   * @param dataStorageListener
   */
  public JDBCDataStorage(DataStorageListener dataStorageListener) {
    super(dataStorageListener);
    Debug.message("DataStorage", this + " JDBCDataStorage(DataStorageListener dsl)");
  }

  @Override
  public String getName() {
    // This is the database URL, which is null after a failed test connection until the user enters
    // a new one.
    return baseName;
  }
  
  @Override
  public boolean isReady() {
    return initialized;
  }

  @Override
  public void setProperties(String prefix, Properties properties) {
    // The scoped prefix is reused for every key below and is passed on to the superclass.
    prefix = PropUtils.getScopedPropertyPrefix(prefix);
    // Only the URL is unescaped. A missing key leaves driver or query null, which initialize()
    // treats the same as empty.
    baseName = Util.unEscapePropertyString(properties.getProperty(prefix+baseNamePropertyString));
    driver = properties.getProperty(prefix+driverPropertyString);
    query = properties.getProperty(prefix+queryPropertyString);
    super.setProperties(prefix, properties);
  }

  @Override
  public Properties getProperties(String prefix, Properties properties) {
    properties = super.getProperties(prefix, properties);
    prefix = PropUtils.getScopedPropertyPrefix(prefix);
    properties.put(prefix+baseNamePropertyString, baseName);
    properties.put(prefix+driverPropertyString, driver);
    // A null query is saved as "" because Properties cannot hold null values.
    properties.put(prefix+queryPropertyString, query==null?"":query);
    return properties;
  }

  @Override
  public Properties getPropertyInfo(Properties list) {
    list = super.getPropertyInfo(list);
    // initProperties lists the keys offered first. The query is added only after a successful
    // load, so the SQL field appears once a connection has worked.
    String propertyList = ""+
        baseNamePropertyString+" "+
        driverPropertyString;
    PropUtils.setI18NPropertyInfo(i18n, list, JDBCDataStorage.class, baseNamePropertyString, "baseName", "Database URL",
        null);
    PropUtils.setI18NPropertyInfo(i18n, list, JDBCDataStorage.class, driverPropertyString, "driver", "Java class to use as JDBC driver",
        "fr.lorvetor.openmap.util.propertyEditor.JDBCDriverPropertyEditor");
    if (isReady()) {
      PropUtils.setI18NPropertyInfo(i18n, list, JDBCDataStorage.class, queryPropertyString, queryPropertyString, "SQL query to execute",
          "fr.lorvetor.openmap.util.propertyEditor.TextAreaPropertyEditor");
      propertyList = propertyList+" "+queryPropertyString;
    }
    list.put("initProperties",propertyList);
    return list;
  }
  
  /**
   * Returns the type of a zero-based column, adding one "string" entry when index equals the list
   * size. For example, with 3 types and index 3 the list grows to 4 and "string" is returned.
   */
  private String getTypeName(int index) {
    if (index >= typeNames.size()) typeNames.add("string");   
    return typeNames.get(index);
  }
  
  public void initialize() {
    // All collections are reset here so that each recursive pass below starts empty.
    initialized = false;
    dataObjects = new ArrayList<DataObject>();
    columnNames = new ArrayList<String>();
    typeNames = new ArrayList<String>();
    lonLatNames = new LonLatNames();
    
    Connection connection = null;
    Statement statement = null;
    ResultSet resultSet = null;
    
    Inspector inspector = new Inspector();
    // Shows the property panel in a loop until both URL and driver are non-empty; Cancel leaves
    // the storage not ready.
    if (baseName==null || driver==null || baseName.equals("") || driver.equals("")) {
      do {
        JPanel panel = new JPanel(new BorderLayout());
        String emptyField = "";
        // A null value marks the field rejected on an earlier pass and is replaced by "". If both
        // are null, "Driver" is the name shown; if both are merely empty, the label shows ''.
        if (baseName==null) {emptyField = new String("Base");baseName = new String("");}
        if (driver==null) {emptyField = new String("Driver");driver = new String("");}
        JLabel lab = new JLabel("<html><b>Field '"+emptyField+"' is empty</b></html>");
        lab.setForeground(Color.RED);
        panel.add(lab,BorderLayout.NORTH);
        panel.add(DataStoragePropertyEditor.provideSimpleCustomPanel(this,inspector),BorderLayout.CENTER);
        int returnVal = JOptionPane.showConfirmDialog(null, panel, "Please",JOptionPane.OK_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE);
        // Only Cancel aborts. Closing the dialog returns a different code, so the edited values
        // are applied just as they are on OK.
        if (returnVal==JOptionPane.CANCEL_OPTION) return;
        setProperties(inspector.collectProperties());
      }
      while (baseName==null || driver==null || baseName.equals("") || driver.equals(""));
      // Starts again from the top so that the driver and connection checks run on the newly
      // entered values.
      initialize();
      return;
    }
    
    try {
      // Any failure here, including a class that loads but is not a java.sql.Driver (forced by the
      // throw), leads to the same error dialog.
      Object jdbcDriverDescription = Class.forName(driver).newInstance();
      Debug.message("DataStorage", this + " JDBC driver loaded ("+driver+")");
      if (!Driver.class.isAssignableFrom(jdbcDriverDescription.getClass())) throw new Exception();
    } 
    catch (Exception e) {
      JOptionPane.showMessageDialog(null, "Class \""+driver+"\" is not a valid JDBC driver", "Error", JOptionPane.INFORMATION_MESSAGE);
      // A null driver makes the next pass reopen the input dialog with the Driver field flagged.
      driver = null;
      initialize();
      return;
    }
    
    try {
      // This connection is only a test and is not used afterwards. On failure baseName is set to
      // null so the next pass asks for the URL again.
      DriverManager.getConnection(baseName);
      Debug.message("DataStorage", this + " Connection OK ("+baseName+")");
    } catch (Exception e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(null, "Database URL \""+baseName+"\" is invalid", "Error", JOptionPane.INFORMATION_MESSAGE);
      baseName = null;
      initialize();
      return;
    }
    
    // With no query, the SQL editor is shown on a live connection. Each OK stores the editor text
    // and runs a full nested initialize(), so the loop ends once the query is non-empty.
    if (query==null || query.equals("")) {
      do {
        SQLEditor sqlEditor = null;
        try {
          connection = DriverManager.getConnection(baseName);
          sqlEditor = new SQLEditor(connection);
        } 
        catch (Exception e) {e.printStackTrace();}
        int returnVal = JOptionPane.showConfirmDialog(null, sqlEditor.getPanel(), "Please",JOptionPane.OK_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE);
        if (returnVal==JOptionPane.CANCEL_OPTION) return;
        query = sqlEditor.getText();
        // Recursive call
        initialize();
      }
      while (query==null || query.equals(""));
      // Returns here because the nested call has already loaded the data.
      return;
    }
  
    // Names of the columns whose text is parsed into graphics, centroids or bounding boxes; these
    // names are passed to the table separately.
    ArrayList<String> omColumnNames = new ArrayList<String>();
    
    try {
      connection = DriverManager.getConnection(baseName);
      statement = connection.createStatement();
      resultSet = statement.executeQuery(query);
      Debug.message("DataStorage", this + " Statement OK ("+query+")");
      ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
      int columnCount = resultSetMetaData.getColumnCount();
      // First, construct the column names vector, and omgraphic names.
      for (int i = 1; i <= columnCount; i++ ) {
        String colName = resultSetMetaData.getColumnName(i);
        String type = lonLatNames.getLonLatType(colName);
        columnNames.add(colName);
        if (type!=null) typeNames.add(type);
        else typeNames.add("string");
        if (colName.startsWith("geometry_")||colName.startsWith("centroid_")||colName.startsWith("bounding_")) omColumnNames.add(colName);
      }
      // Row number counted from 1; it is used only in the error messages.
      int lineCount = 1;
      while(resultSet.next()) {
          DataObject dataObject = new DataObject();
          for (int i = 1; i <= columnCount; i++ ) {
            String type = getTypeName(i-1);
            String name = resultSetMetaData.getColumnName(i);
            // Concatenating with "" turns SQL NULL into the text "null", so every cell is stored
            // as a String and the Factory parsers receive that text.
            String data = ""+resultSet.getObject(i);
            // Check if the value is an OMGraphic
            if (name.startsWith("geometry_")) {
              dataObject.addOMDataLocation(name,new OMDataLocation(Factory.createOMGraphic(data),null,null));
            }
            else if (name.startsWith("centroid_")) {
              dataObject.addOMDataLocation(name,new OMDataLocation(null,Factory.createCentroid(data),null));
            }
            else if (name.startsWith("bounding_")) {
              dataObject.addOMDataLocation(name,new OMDataLocation(null,null,Factory.createBoundingBox(data)));
            }
            dataObject.addData(resultSetMetaData.getColumnName(i),data);
            // Lon/lat values are keyed by zero-based column index. A value that fails to convert
            // is reported on stderr and the row is still kept.
            try {
              if (LonLatNames.LON.equals(type)) {lonLatNames.putLon(i-1, data);}
              else if (LonLatNames.LAT.equals(type)) {lonLatNames.putLat(i-1, data);}
            }
            catch (ClassCastException e) {
              System.err.println("*** CSVFileDataStorage bad cast to Double line "+lineCount+" for "+type+" \""+data+"\"");
            }
            catch (NumberFormatException e) {
              System.err.println("*** CSVFileDataStorage number format exception line "+lineCount+" for "+type+" \""+data+"\"");
            }
          }
          // Builds the row's centroid from the lon/lat values just recorded for it.
          lonLatNames.putCentroids(dataObject);
          dataObjects.add(dataObject);
          lineCount++;
      }
      // The connection is closed only after every row has been read without error.
      connection.close();
    } 
    catch (Exception e) {
      System.err.println("Exception: "+e.getMessage());
      e.printStackTrace();
    }
    // The graphic names from LonLatNames are placed before the prefixed geometry columns.
    omColumnNames.addAll(0, lonLatNames.getOMGraphicNames());
    dataTable.setTable(dataObjects, getDataAttributesNamesToDisplay(columnNames), omColumnNames, getDataAttributesNamesAliases());
    dataTableModel = new DataTableModel(dataTable);
    resetDataTableStoragePanel(dataTableModel);
    initialized = true;
    getDataStorageListener().dataStorageEvent(this);
  }
  
  @Override
  public JComponent getGUI() {
    JPanel panel = new JPanel();
    panel.add(DataStoragePropertyEditor.provideCustomPanel(this));
    return panel;
  }
}
