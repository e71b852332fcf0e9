/*
 * Fetches a JSON array of objects with an HTTP GET to the configured URL and loads it into the
 * inherited data table. Each object becomes a DataObject. Its keys become columns in the order
 * they are first seen, and keys that LonLatNames recognises as longitude or latitude feed each
 * row's centroid. The query setting is saved and shapes the display name, but initialize()
 * requests only the url. Any network or JSON error is printed and leaves the storage not ready.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.util.LonLatNames;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.propertyEditor.DataStoragePropertyEditor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DataStorage reading a JSON array of objects from a URL.
 */
public class JSONDataStorage extends InformationDataStorage {

  /**
   * One DataObject per array element.
   */
  private ArrayList<DataObject> dataObjects;
  /**
   * Keeps the keys of all objects in the order first seen; typeNames maps each key to a lon/lat
   * type or "string".
   */
  private ArrayList<String> columnNames;
  private Map<String,String> typeNames;
  private LonLatNames lonLatNames;

  public static final String urlPropertyString = "url";
  public static final String queryPropertyString = "query";
  
  protected boolean initialized = false;
  /**
   * The same default is used by setProperties when the url key is missing.
   */
  private String url = "http://localhost:8080"; // the url 
  private String query = "";            // the optional query

  public JSONDataStorage(DataStorageListener dataStorageListener) {
    super(dataStorageListener);
    Debug.message("DataStorage", this + " JSONDataStorage(DataStorageListener dsl)");
  }

  @Override
  public String getName() {
    // With an empty query the inherited name is shown; otherwise, for example, query "cities"
    // gives "JSONDS cities".
    return "".equals(query)? name : "JSONDS "+query;
  }
  
  @Override
  public boolean isReady() {
    return initialized;
  }

  @Override
  public void setProperties(String prefix, Properties properties) {
    Debug.message("DataStorage", "[JSONDataStorage] setProperties "+properties+" prefix: '"+prefix+"'");
    prefix = PropUtils.getScopedPropertyPrefix(prefix);
    // Missing keys fall back to an empty query and the localhost URL.
    query = Util.unEscapePropertyString(properties.getProperty(prefix+queryPropertyString, ""));
    url = Util.unEscapePropertyString(properties.getProperty(prefix+urlPropertyString, "http://localhost:8080"));
    Debug.message("DataStorage", "[JSONDataStorage] using url: "+url+" query: "+query);

    super.setProperties(prefix, properties);
  }

  @Override
  public Properties getProperties(String prefix, Properties properties) {
    properties = super.getProperties(prefix, properties);
    prefix = PropUtils.getScopedPropertyPrefix(prefix);
    properties.put(prefix+queryPropertyString, query);
    properties.put(prefix+urlPropertyString, url);
    return properties;
  }

  @Override
  public Properties getPropertyInfo(Properties list) {
    list = super.getPropertyInfo(list);
    PropUtils.setI18NPropertyInfo(i18n, list, JSONDataStorage.class, urlPropertyString, "URL", "JSON server URL", null);
    PropUtils.setI18NPropertyInfo(i18n, list, JSONDataStorage.class, queryPropertyString, "Query", "Query", null);
    list.put("initProperties",getInitPropertiesPropertyString());
    return list;
  }
  
  /**
   * Only the url is offered as an initialisation property; the query is not.
   */
  @Override
  public String getInitPropertiesPropertyString() {
    return urlPropertyString;
  }
  /**
   * Returns a label for a zero-based index, adding a placeholder when the index equals the size.
   * For example, with 2 names, index 2 adds and returns "Attr 2".
   */
  private String getColumnName(int index) {
    if (index >= columnNames.size()) columnNames.add("Attr "+index);   
    return columnNames.get(index);
  }
  private String getTypeName(String key) {
    return typeNames.get(key);
  }

  /**
   * A key already seen is ignored, so each column and its type are recorded once, in first-seen
   * order.
   */
  protected void addColumnName(String colName) {
    if (columnNames.contains(colName)) return;
    columnNames.add(colName);
    String type = lonLatNames.getLonLatType(colName);
    typeNames.put(colName, type != null? type : "string");
  }

  public void initialize() {
    
    initialized = false;

    Debug.message("DataStorage", "[JSONDataStorage] initialize using url: "+url+" query: "+query);
    try {
      // Plain GET with a read timeout of 10000 ms.
      HttpURLConnection connection = (HttpURLConnection)(new URL(url).openConnection());
      connection.setRequestMethod("GET");
      connection.setReadTimeout(10000);
      connection.connect();
      BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      String line;
      StringBuilder sb = new StringBuilder();

      // The whole body is buffered, with newlines restored, and the connection is closed before
      // parsing.
      while ((line = rd.readLine()) != null) {
        sb.append(line + '\n');
      }
      connection.disconnect();
      // The top level must be a JSON array. Otherwise a JSONException is caught below and the
      // previous data stays in place.
      JSONArray jsonArray = new JSONArray(sb.toString()); 
      Debug.message("DataStorage", this + " found "+jsonArray.length()+" entries");

      // The collections are replaced only after the response has parsed.
      dataObjects = new ArrayList<DataObject>();
      columnNames = new ArrayList<String>();
      typeNames = new HashMap<String, String>();
      lonLatNames = new LonLatNames();

      JSONObject jsonObject;
      DataObject dataObject;
      int nbErrors = 0;
      for (int lineCount = 0; lineCount < jsonArray.length(); lineCount++) {
        // Every element must be an object; any other element throws a JSONException and stops the
        // whole load.
        jsonObject = (JSONObject) jsonArray.getJSONObject(lineCount);
        dataObject = new DataObject();
        Iterator iterator = jsonObject.keys();
        
        while (iterator.hasNext()) {
          String key = (String) iterator.next();
          // The key is registered as a column before the null check, so a skipped value still
          // creates its column.
          addColumnName(key);// add columnName
          String type = getTypeName(key);
          Object value = jsonObject.get(key);

          if (value == null) continue;
          
          // Numbers are stored as doubles and everything else as its string form; for example, 3
          // is stored as 3.0.
          dataObject.addData(key, value instanceof Number ? ((Number)value).doubleValue() : value.toString());
          try {
            // Lon/lat values are stored under the pair name that LonLatNames gives the key. Bad
            // values are counted, but only the first 9 are printed, because the test is ++nbErrors
            // < 10.
            if (LonLatNames.LON.equals(type)) {lonLatNames.putLon(lonLatNames.getLonLatName(key), value);}
            else if (LonLatNames.LAT.equals(type)) {lonLatNames.putLat(lonLatNames.getLonLatName(key), value);}
          }
          catch (ClassCastException e) {
            if (++nbErrors < 10) System.err.println("*** JSONDataStorage bad cast to Double line "+lineCount+" for "+type+" \""+value+"\"");
          }
          catch (NumberFormatException e) {
            if (++nbErrors < 10) System.err.println("*** JSONDataStorage number format exception line "+lineCount+" for "+type+" \""+value+"\"");
          }
        }
        // Builds this object's centroid from its recorded lon/lat values.
        lonLatNames.putCentroids(dataObject);
        dataObjects.add(dataObject);
      }

      // finish the init
      dataTable.setTable(dataObjects, getDataAttributesNamesToDisplay(columnNames), lonLatNames.getOMGraphicNames(), getDataAttributesNamesAliases());
      // The table model is rebuilt on the new table contents, and the panel is refreshed with it.
      dataTableModel = new DataTableModel(dataTable);
      resetDataTableStoragePanel(dataTableModel);

      initialized = true;
      // Listeners are notified only after initialized has been set to true.
      fireDataStorageEvent();

    } catch (MalformedURLException e) {
      // Every failure is only printed; initialized stays false, so isReady() reports not ready.
      e.printStackTrace();
    } catch (ProtocolException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  @Override
  public JComponent getGUI() {
    JPanel panel = new JPanel();
    panel.add(DataStoragePropertyEditor.provideCustomPanel(this));
    return panel;
  }
}
