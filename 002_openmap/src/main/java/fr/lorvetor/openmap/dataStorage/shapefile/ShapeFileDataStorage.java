package fr.lorvetor.openmap.dataStorage.shapefile;

import com.bbn.openmap.dataAccess.shape.input.DbfInputStream;
import com.bbn.openmap.layer.shape.ESRIBoundingBox;
import com.bbn.openmap.layer.shape.ESRIRecord;
import com.bbn.openmap.layer.shape.SpatialIndex;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;
import com.bbn.openmap.util.PropertyStringFormatException;

import fr.lorvetor.openmap.dataStorage.BoundingBox;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.dataStorage.InformationDataStorage;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.DataTableStoragePanel;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.propertyEditor.DataStoragePropertyEditor;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * DataStorage loading the geometries of a shapefile together with
 * the attributes of an optional DBF file.
 */
public class ShapeFileDataStorage extends InformationDataStorage {

	protected DrawingAttributes drawingAttributes = new DrawingAttributes();

	public final static String PARAM_SHP = "shp";

	public final static String PARAM_DBF = "dbf";

	public final static String PARAM_GEOMETRYCOLUMNNAME = "geometryColumnName";
	
	/** The maximum number of records to load (possibly for debug purpose). **/
	public final static String PARAM_MAXNUMBEROFRECORDS = "maxNumberOfRecords";

	/** Use DBF with same name than shp file whatever property. **/
	public final static String PARAM_USEDBFWITHSAMENAME = "useDbfWithSameName";

	/**
	 * Holds a packed list of properties; getProperties puts this object itself under this key.
	 */
	public final static String GLOBAL = "shapefileDS.global";

	protected String shpFile = "";

	protected String dbfFile = "";

	protected String geometryColumnName = "shape";
	
	/** The maximum number of records to load (possibly for debug purpose). **/
	protected int maxNumberOfRecords = -1;

	/** Use DBF with same name than shp file whatever property. **/
	protected boolean useDbfWithSameName = false;

	public ShapeFileDataStorage(DataStorageListener dsl) {
		super(dsl);
	}

	protected boolean initialized = false;

	@Override
	public String getName() {
		// Gives "shp/dbf", e.g. "a.shp/a.dbf", or the configured name when no shapefile is set.
		return "".equals(shpFile) ? name :  
			stripFileNameWithClassPathDirectories(shpFile) + "/" +stripFileNameWithClassPathDirectories(dbfFile);
	}

	/**
	 * Indicates if the DataStorage is initialized and ready to load data.
	 *
	 * @return true, if is ready
	 */
	@Override
	public boolean isReady() {
		return initialized;
	}

	@Override
	public JComponent getGUI() {
		JPanel panel = new JPanel();
		panel.add(DataStoragePropertyEditor.provideCustomPanel(this));
		return panel;
	}
	
	public JTable getJTable() {
		// dtsp must be a DataTableStoragePanel, otherwise the cast throws ClassCastException.
		return ((DataTableStoragePanel)dtsp).getJTable();
	}
	
	/**
	 *
	 * @param prefix the prefix to for this components internal
	 * properties (if it has any) to be prepended to its own
	 * property names when consulting the collection of overall
	 * properties.
	 * @param properties the java.util.Properties object for shared
	 * properties.
	 * @see com.bbn.openmap.util.PropUtils#getScopedPropertyPrefix(String)
	 */
	@Override
	public void setProperties(String prefix, Properties properties) {
		super.setProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix);

		Debug.message("DataStorage", 
				new StringBuilder()
				.append("ShapeFileDataStorage setProperties from >")
				.append(properties.getProperty(prefix + GLOBAL))
				.append("< ")
				.append("\r")
				.append(" ")
				.append("|")
				.toString() );
		
		try {
			// Packed entries are copied under the scoped key before the keys below are read, so
			// they override separately set shp, dbf and other values.
			Properties global = 
				PropUtils.parsePropertyList(properties.getProperty(prefix + GLOBAL), "\r", "|");
			Set<String> keys = global.stringPropertyNames();
			String key = "";
			for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
				key = (String) iterator.next();
				properties.put(prefix + key, global.getProperty(key));
				properties.remove(key);
			}
		} catch (PropertyStringFormatException exc) {
			// A parse error is only logged; the remaining properties are still read.
			System.err.println ("Warning Parse error" + properties.getProperty(prefix + GLOBAL));
		}
		
		// Read after the merge so packed entries also apply to the drawing attributes.
		drawingAttributes.setProperties(prefix, properties);

		shpFile = properties.getProperty( prefix + PARAM_SHP, "cntry02.shp");
		dbfFile = properties.getProperty( prefix + PARAM_DBF, "cntry02.dbf");
		
		geometryColumnName = 
			properties.getProperty( prefix + PARAM_GEOMETRYCOLUMNNAME, geometryColumnName);

		// -1, or any value of zero or less, means no limit.
		maxNumberOfRecords = PropUtils.intFromProperties(properties, prefix + PARAM_MAXNUMBEROFRECORDS, -1);

		// Every call reloads the files; a subclass overriding initialize gets its own version run
		// here.
		initialize();
	}

	public String getShapeFile() {
		return shpFile;
	}

	public String getDbfFile() {
		return dbfFile;
	}
	/**
	 * Properties to be passed to next object that calls
	 * setProperties. If any properties are listed in
	 * getInitPropertiesPropertyString, those properties are also
	 * added to the Properties object.
	 * 
	 * @param prefix a String used to prefix each property. It can be
	 *        null.
	 * @param properties An existing Properties object could be passed in,
	 *        to be filled with new values, instead of creating a new
	 *        Properties. If the props object is null, then a new
	 *        Properties object will needed to be created. The reason
	 *        to pass in a Properties object is to automatically
	 *        include other properties managed by the calling class.
	 * 
	 * @return Properties object that has the current properties set
	 *         on the class. The keys are assumed to have the prefix
	 *         set on them already.
	 */
	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix);

		properties.put(prefix + PARAM_SHP, 
				stripFileNameWithClassPathDirectories(shpFile));
		// The shp name is always written, the dbf name only when one is set.
		if (dbfFile !=  null && ! "".equals(dbfFile)) {
			properties.put(prefix + PARAM_DBF, 
					stripFileNameWithClassPathDirectories(dbfFile));
		}
		properties.put(prefix + PARAM_GEOMETRYCOLUMNNAME, geometryColumnName);
		
		// The storage object itself, not a string, is stored under GLOBAL.
		properties.put(prefix + GLOBAL, this);

		return properties;
	}

	/**
	 * Requests information about the properties of a particular
	 * instance of this DataStorage. The Properties object that
	 * is returned describes each of the properties in a way that
	 * makes it useful for building configuration GUIs. The
	 * Properties object should include entries that name a
	 * property editor class that can be queried for more
	 * information about a property.
	 * 
	 * @param info a Properties object in which a new list of
	 *        properties can be placed. If this value is null, a new
	 *        Properties object will be created.
	 * 
	 * @return a Properties object populated with property info
	 *         describing each of the properties in this DataStorage.
	 */
	@Override
	public Properties getPropertyInfo(Properties info) {

		info = super.getPropertyInfo(info);

		PropUtils.setI18NPropertyInfo(
				i18n, 
				info, 
				ShapeFileDataStorage.class, 
				GLOBAL, 
				"Data files",
				"Data files to used.",
				"fr.lorvetor.openmap.util.propertyEditor.ShapeFileDataStoragePropertyEditor");
		
		PropUtils.setI18NPropertyInfo(
				i18n, 
				info, 
				ShapeFileDataStorage.class, 
				PARAM_GEOMETRYCOLUMNNAME, 
				"geometryColumnName", 
				"geometryColumnName", 
				null);

		info.put ( "initProperties", 
				GLOBAL + " " + getInitPropertiesPropertyString());
		return info;
	}

	/**
	 * Returns the names of the properties that you would like to see
	 * in the .properties file for this component, in the order that
	 * you would like to display them, separated by spaces.
	 * 
	 * @return the property names
	 */
	@Override
	public String getInitPropertiesPropertyString() {
		return PARAM_GEOMETRYCOLUMNNAME;
	}

	/**
	 * initialize method (called once).
	 */
	protected void initialize() {

		Debug.message("DataStorage", 
				new StringBuilder()
				.append("[ShapeFileDataStorage] using shapefile \"")
				.append(shpFile)
				.append("\"")
				.append(" and DBF file \"")
				.append(dbfFile)
				.append("\" => \"")
				.append(geometryColumnName)
				.append("\" geometry column name")
				.append(maxNumberOfRecords > 0 ? " limited to " + maxNumberOfRecords + " records" : "")
				.toString());

		Util.openWithFailOver(shpFile, true, this);
		ArrayList<String> columnNames = new ArrayList<String>();
		Iterator dbfIterator = null;

		// A missing or unreadable DBF is only logged; loading continues and rows carry only
		// geometry and record number.
		if (dbfFile != null) {
			try {
				// Prepare DBF data:
				URL dbf = PropUtils.getResourceOrFileOrURL(dbfFile);
				DbfInputStream dis = new DbfInputStream(dbf.openStream());
				dbfIterator = dis.getRecords().iterator();
				String[] dbfNames = dis.getColumnNames();
				for (int i=0; i<dbfNames.length; i++) {
					columnNames.add(dbfNames[i]);
				}

				Debug.message("DataStorage", "[ShapeFileDataStorage] dbf column names: " + columnNames);
			} catch( IOException e) {
				Debug.error("ShapeFileDataStorage: IOException for " + dbfFile + " " + e.getMessage());
			} catch(Exception e) {
				Debug.error("ShapeFileDataStorage: Exception for " + dbfFile + " " + e.getMessage());
			}
		}


		// Load Shapefile (and DBF if any)
		try {
			ArrayList<DataObject> dataObjects = new ArrayList<DataObject>();

			ArrayList<String> omGraphicNames = new ArrayList<String>();
			omGraphicNames.add(geometryColumnName);
			// For a geometry column "shape" the record number is stored as "shape_".
			String geometryColumnIdName = geometryColumnName + "_";
			int numbrecord = 0;
			// ssx
			try {
			
				SpatialIndex spatialIndex = SpatialIndex.locateAndSetShapeData(shpFile);
				// A search box covering the whole int range returns every indexed record.
				ESRIRecord[] esriRecords = 
					spatialIndex.locateRecords(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
				
				for (ESRIRecord esriRecord : esriRecords) {
					numbrecord++;
					// With a limit of 10 the count reaches 11 on the eleventh record, which stops
					// the loop with 10 rows kept.
					if (maxNumberOfRecords > 0 && numbrecord > maxNumberOfRecords) {
						break;
					}
	
					// Prepare geometry:
					OMDataLocation omdl = newOMDataLocation(esriRecord, dataObjects.size());
	
					DataObject tempDataObject = new DataObject();
					tempDataObject.addOMDataLocation(geometryColumnName, 
							omdl);
					tempDataObject.addData(geometryColumnIdName, 
							esriRecord.getRecordNumber());
	
					// DBF rows are paired with shapes by order; extra shapes get no attributes and
					// extra DBF rows are ignored.
					if (dbfIterator != null && dbfIterator.hasNext()) {
	
						// DBF data
						ArrayList record = (ArrayList) dbfIterator.next();
						Iterator<String> c = columnNames.iterator();
						Iterator i;
	
						// A record with more values than column names makes c.next() throw
						// NoSuchElementException.
						for (i = record.iterator(); i.hasNext();) {
							String cname = c.next();
							Object obj = i.next();
							if (isDataAttributeNameToLoad(cname)) {
								tempDataObject.addData(cname, obj);
							}
						}
					}
	
					dataObjects.add(tempDataObject); 
				}

			
			} catch (Exception exc)	{
				System.err.println ("No SSX file");
				String newFileName = Util.locateFile(shpFile);
				ShapeFileReadOnly shapeFile = new ShapeFileReadOnly(newFileName);    	  
				ESRIRecord esriRecord;
				while ((esriRecord = shapeFile.getNextRecord()) != null) {
					numbrecord++;
					if (maxNumberOfRecords > 0 && numbrecord > maxNumberOfRecords) {
						break;
					}
					// Prepare geometry:
					OMDataLocation omdl = newOMDataLocation(esriRecord, dataObjects.size());
	
					DataObject tempDataObject = new DataObject();
					tempDataObject.addOMDataLocation(geometryColumnName, 
							omdl);
					tempDataObject.addData(geometryColumnIdName, 
							esriRecord.getRecordNumber());
	
					if (dbfIterator != null && dbfIterator.hasNext()) {
	
						// DBF data
						ArrayList record = (ArrayList) dbfIterator.next();
						Iterator<String> c = columnNames.iterator();
						Iterator i;
	
						for (i = record.iterator(); i.hasNext();) {
							String cname = c.next();
							Object obj = i.next();
							if (isDataAttributeNameToLoad(cname)) {
								tempDataObject.addData(cname, obj);
							}
						}
					}
	
					dataObjects.add(tempDataObject); 
				}
				
			}
			dataTable.setTable(dataObjects, 
					getDataAttributesNamesToDisplay(columnNames, geometryColumnIdName),
					omGraphicNames,
					getDataAttributesNamesAliases()
			);

			if (dataTableModel == null) {
				dataTableModel = new DataTableModel(dataTable);
			}

			resetDataTableStoragePanel(dataTableModel);

			initialized = true;

		} catch( IOException e) {
			Debug.error("ShapeFileDataStorage: IOException for " + shpFile + " " + e.getMessage());
			initialized = false;
			return;
		}

		fireDataStorageEvent();
	}
	
    protected OMDataLocation newOMDataLocation(ESRIRecord esriRecord, int dataStorageIndex) {

	    OMDataLocation omdl = new OMDataLocation();

		ESRIBoundingBox esriBB = esriRecord.getBoundingBox();
		// The box runs from the upper left (max y, min x) to the lower right (min y, max x), with
		// y as latitude: x 2..8 and y 42..51 give (51, 2) and (42, 8).
		omdl.setBoundingBox(new BoundingBox(
				new LatLonPoint.Double(esriBB.max.y, esriBB.min.x),
				new LatLonPoint.Double(esriBB.min.y, esriBB.max.x)));
		
		OMGraphicList omgl = new OMGraphicList();
		esriRecord.addOMGraphics(omgl, drawingAttributes);
		// The index equals the row position in the table, linking a drawn graphic back to its data
		// row.
		omgl.putAttribute("index", dataStorageIndex);
		omdl.setOMGraphic(omgl);    	

		return omdl;
    }


}
