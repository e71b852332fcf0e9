package fr.lorvetor.openmap.dataStorage.shapefile;

import com.bbn.openmap.dataAccess.shape.input.DbfInputStream;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.dataStorage.InformationDataStorage;
import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;
import fr.lorvetor.openmap.dataStorage.dataTypes.DataTypeImportManager;
import fr.lorvetor.openmap.dataStorage.dataTypes.TInt;
import fr.lorvetor.openmap.dataStorage.dataTypes.TNumeric;
import fr.lorvetor.openmap.dataStorage.dataTypes.TString;
import fr.lorvetor.openmap.dataStorage.dataTypes.TUndefined;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.util.LonLatNames;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.propertyEditor.DataStoragePropertyEditor;
import fr.lorvetor.openmap.util.propertyEditor.FileTypeDescription;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This DataStorage allows to display DBF file data.<br>
 * Another DataStorage allows to display data from Shapefile - data from DBF File.
 */
public class DbfDataStorage extends InformationDataStorage {

	/** The DataStorage property for a dbf file. */
	public final static String PARAM_DBF = "dbf";

	/** The param indicating a dbf file. */
	public final static String DBF_BY_INFO = PARAM_DBF + ".info";

	/** The dbf file. */
	private String dbfFile = "";


	/**
	 * Instantiates a new dbf data storage.
	 *
	 * @param dsl the dsl
	 */
	public DbfDataStorage(DataStorageListener dsl) {
		super(dsl);
	}

	/** The initialized. */
	protected boolean initialized = false;

	/** The type names. */
	private ArrayList<String> typeNames;

	/** The lon lat names. */
	private LonLatNames lonLatNames;

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	@Override
	public String getName() {
		// Without a DBF file the configured name is used; otherwise the DBF file name without its
		// classpath directories.
		return "".equals(dbfFile) ? name : stripFileNameWithClassPathDirectories(dbfFile);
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

	@Override
	public void setProperties(String prefix, Properties properties) {
		String p = PropUtils.getScopedPropertyPrefix(prefix);
		// The "dbf" key wins over "dbf.info"; with neither set the file is "" and loading finds
		// nothing to open.
		dbfFile = properties.getProperty( p + PARAM_DBF,
				properties.getProperty( p +PARAM_DBF +".info", ""));
		Debug.message("DataStorage", "[DbfDataStorage] using DBF file \"" + dbfFile + "\"");
		super.setProperties(prefix, properties);
	}

	/**
	 * Gets the properties.
	 *
	 * @param prefix the prefix
	 * @param properties the properties
	 * @return the properties
	 */
	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		properties.put(prefix + PARAM_DBF, stripFileNameWithClassPathDirectories(dbfFile));
		// The ".info" key holds a FileTypeDescription object, not a string, restricting selection
		// to names ending in ".dbf".
		properties.put(prefix + PARAM_DBF +".info", new FileTypeDescription(FileTypeDescription.DBF_DESCRIPTION, dbfFile, ".*\\.dbf$"));
		return properties;
	}    

	/**
	 * Gets the property info.
	 *
	 * @param properties the properties
	 * @return the property info
	 */
	@Override
	public Properties getPropertyInfo(Properties properties) {
		properties = super.getPropertyInfo(properties);
		PropUtils.setI18NPropertyInfo(i18n, properties, DbfDataStorage.class, DBF_BY_INFO, "File", "Select a DBF file.",
				"fr.lorvetor.openmap.util.propertyEditor.FileTypePropertyEditor");
		// Only the info key is listed, so the file selector is the one property offered for
		// editing.
		properties.put("initProperties", DBF_BY_INFO);
		return properties;
	}

	/**
	 * Gets the type name.
	 *
	 * @param i the index of the column
	 * @return the type of data in the column (Latitude, longitude or normal data)
	 */
	private String getTypeName(int i) {
		// An index one past the known types appends a "string" entry, so indexes must be asked for
		// in increasing order without gaps.
		if (i >= typeNames.size()) {
			typeNames.add("string"); 
		}
		return typeNames.get(i);
	}

	/**
	 * @return the dbf file
	 */
	public String getDbfFile() {
		return dbfFile;
	}

	/** The records of the dbf file opened by openDbfFile, kept by the thread of each load, as loads may overlap. */
	private final ThreadLocal<Iterator<List<Object>>> dbfRecords = new ThreadLocal<Iterator<List<Object>>>();

	/**
	 * Opens the dbf file and declares its columns in tableTypes, typed by their
	 * name (longitude, latitude...) or else by their values.
	 *
	 * @param tableTypes the types of the columns to load
	 */
	protected void openDbfFile(DataTypeImportManager tableTypes) {
		// Drops the iterator of an earlier load on this thread, so a failed open leaves
		// addNextRecordToData with nothing to read.
		dbfRecords.remove();
		InputStream in = Util.openWithFailOver(getDbfFile(), true, this);
		if (in == null) {
			return;
		}
		try {
			DbfInputStream dis = new DbfInputStream(in);
			in.close();
			// Records are read from dis after the stream is closed, so they must already be held
			// by dis.
			String[] dbfNames = dis.getColumnNames();
			tableTypes.setColumnNames(dbfNames, true);
			for (int i = 0; i < dbfNames.length; i++) {
				// Only columns still undefined are typed from their values; types already set,
				// such as from the column name, are kept.
				if (tableTypes.getColumnType(i) == TUndefined.tUndefined) {
					// Each untyped column scans every record, so the cost is columns times
					// records.
					tableTypes.setColumnType(i, getColumnType(dis.getRecords(), i));
				}
			}
			dbfRecords.set(dis.getRecords().iterator());
		} catch (IOException e) {
			Debug.error("DbfDataStorage: IOException for dbfFile " + getDbfFile());
		}
	}

	/**
	 * @return the type of the values of column i: integer, numeric or string
	 */
	private static DataType getColumnType(List<List<Object>> records, int i) {
		// Nulls are skipped, any Double widens to numeric, and any other non-Integer value gives
		// string at once: 1, null, 2.5 is numeric; 1, "a" is string; no records stays integer.
		DataType type = TInt.tInt;
		for (List<Object> record : records) {
			Object value = record.get(i);
			if (value instanceof Double) {
				type = TNumeric.tNumeric;
			} else if (value != null && !(value instanceof Integer)) {
				return TString.tString;
			}
		}
		return type;
	}

	/**
	 * Adds the next record of the dbf file opened by openDbfFile to dataObject.
	 *
	 * @param tableTypes the types of the columns to load
	 * @param dataObject the data object of the record
	 */
	protected void addNextRecordToData(DataTypeImportManager tableTypes, DataObject dataObject) {
		Iterator<List<Object>> records = dbfRecords.get();
		// With no open file or no records left, dataObject is left unchanged.
		if (records == null || !records.hasNext()) {
			return;
		}
		List<Object> record = records.next();
		String[] contents = new String[record.size()];
		for (int i = 0; i < contents.length; i++) {
			// Null values stay null instead of becoming the text "null".
			contents[i] = record.get(i) == null ? null : record.get(i).toString();
		}
		DataObject recordData = tableTypes.getObjectFromLine(contents);
		// A line that cannot be converted adds nothing to dataObject.
		if (recordData != null) {
			dataObject.putAll(recordData);
		}
	}

	/**
	 * Initialize method (called once).
	 */
	public void initialize() {

		ArrayList<String> columnNames = new ArrayList<String>();
		// Types and coordinates are rebuilt on every call, so a reload does not mix with earlier
		// columns.
		typeNames = new ArrayList<String>();
		lonLatNames = new LonLatNames();

		try {
			InputStream in = null;

			in = Util.openWithFailOver(dbfFile, true, this);
			if (in == null) {
				// Without a readable file the method returns without firing an event and
				// initialized keeps its value.
				return;
			}

			DbfInputStream dis = new DbfInputStream(in);
			Iterator dbfIterator = dis.getRecords().iterator();
			String[] dbfNames = dis.getColumnNames();


			for (int i=0; i<dbfNames.length; i++) {
				columnNames.add(dbfNames[i]);
				// Columns whose name marks a longitude or latitude get that type; all others are
				// "string".
				String type = lonLatNames.getLonLatType(dbfNames[i]);
				if (type != null) {
					typeNames.add(type);
				} else {
					typeNames.add("string");
				}
			}


			ArrayList<DataObject> dataObjects = new ArrayList<DataObject>();
			if (dbfIterator != null) {

				int t, lineCount = 0;
				while (dbfIterator.hasNext()) {
					lineCount++;
					DataObject tempDataObject = new DataObject();
					ArrayList record = (ArrayList) dbfIterator.next();
					// Column names are walked in step with the values; a record longer than the
					// header makes c.next() throw, ending the whole load in the generic handler
					// with no event.
					Iterator<String> c = columnNames.iterator();
					Iterator i;
					t = 0;

					for (i = record.iterator(); i.hasNext(); t++) {
						String cname = c.next();
						Object obj = i.next();
						String type = getTypeName(t);

						// t counts every column, loaded or not, so it stays aligned with
						// typeNames.
						if (isDataAttributeNameToLoad(cname)) {
							tempDataObject.addData(cname, obj);
							try {
								// Get longitude and latitudes stored separately				    		
								if (LonLatNames.LON.equals(type)) {
									// A coordinate that cannot be read is only reported; the row
									// keeps its raw value and is still added.
									lonLatNames.putLon(t, (obj));
								} else if (LonLatNames.LAT.equals(type)) {
									lonLatNames.putLat(t, (obj));
								}
							} catch( java.lang.ClassCastException e) {
								System.err.println("*** DbfDataStorage bad cast to Double line " + lineCount + " for " + type + " \"" + obj + "\"");
							} catch( java.lang.NumberFormatException e) {
								System.err.println("*** DbfDataStorage number format exception line " + lineCount + " for " + type + " \"" + obj + "\"");
							}
						}
					}
					// if lon / lat are stored separately, create the centroid data
					lonLatNames.putCentroids(tempDataObject);

					dataObjects.add(tempDataObject);
				}


				Debug.message("DataStorage", "[DbfDataStorage] column names: " + columnNames);
				Debug.message("DataStorage", "[DbfDataStorage] " + dataObjects.size() + " rows loaded");
				dataTable.setTable(dataObjects, 
						getDataAttributesNamesToDisplay(columnNames),
						lonLatNames.getOMGraphicNames(),
						getDataAttributesNamesAliases()
						);

				// The model is created once and reused by later loads.
				if (dataTableModel == null) {
					dataTableModel = new DataTableModel(dataTable);
				}

				resetDataTableStoragePanel(dataTableModel);

				// Only set when records were read, so an open file with no iterator keeps the
				// previous state.
				initialized = true;
			}

			Debug.message("DataStorage", "[DbfDataStorage] Lancement du DataStorageEvent vers " + getDataStorageListener());
			fireDataStorageEvent();

		} catch( IOException e) {
			Debug.error("DbfDataStorage: IOException for dbfFile " + dbfFile);
			// Only an IOException clears initialized; other failures leave it as it was.
			initialized = false;
		} catch(Exception e) {
			Debug.error("DbfDataStorage: Exception for dbfFile " + dbfFile);
			e.printStackTrace();
		}
	}
}
