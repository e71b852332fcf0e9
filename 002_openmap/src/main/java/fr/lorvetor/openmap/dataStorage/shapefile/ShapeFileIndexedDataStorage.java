package fr.lorvetor.openmap.dataStorage.shapefile;

import com.bbn.openmap.MoreMath;
import com.bbn.openmap.dataAccess.shape.input.DbfInputStream;
import com.bbn.openmap.io.FormatException;
import com.bbn.openmap.layer.shape.ESRIRecord;
import com.bbn.openmap.layer.shape.SpatialIndex;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;

/**
 * This DataStorage acts on an ESRI Shapefile (shp), using a shapefile
 * spatial index (ssx) to locate the spatial features.
 */
public class ShapeFileIndexedDataStorage extends ShapeFileDataStorage {

	public final static String PARAM_SSX = "ssx";

	protected String ssxFile;

	protected SpatialIndex spatialIndex;
	
	List<List<Object>> records = null;

	ArrayList<String> columnNames; 

	/**
	 * Constructor
	 */
	public ShapeFileIndexedDataStorage(DataStorageListener dsl) {
		super(dsl);
	}

	@Override
	public JComponent getGUI() {
		return null;
	}

	/**
	 * Set the properties based on a Properties file (or Properties object,
	 * more accurately). The ssx file defaults to the shp file name with
	 * the .ssx suffix.
	 * 
	 * @param prefix the prefix to use for this property.
	 * @param properties the properties object.
	 */
	@Override
	public void setProperties(String prefix, Properties properties) {
		super.setProperties(prefix, properties);

		ssxFile = properties.getProperty(prefix + PARAM_SSX);
		if ((ssxFile == null || ssxFile.equals("")) && shpFile != null) {
			ssxFile = shpFile.substring(0, shpFile.lastIndexOf('.')+1) + "ssx";
		}

		Debug.message("DataStorage", 
				new StringBuilder()
		.append("[ShapeFileIndexedDataStorage] using shapefile \"")
		.append(shpFile)
		.append("\"")
		.append(" shape spatial index file \"")
		.append(ssxFile)
		.append("\"")
		.append(" and DBF file \"")
		.append(dbfFile)
		.append("\" => ")
		.append(geometryColumnName)
		.append(" geometry column name")
		.toString());

		initialize();
		
	}
	
	/**
	 * Method to fill in the Properties object with our current values.
	 * If a prefix has been set, it is prepended to the property name
	 * before it is set in the Properties object.
	 * 
	 * @param prefix the prefix to use for the property names.
	 * @param props the properties object to place our settings in.
	 * This can be null, in which case a new Properties object is
	 * created and returned. If the props parameter passed in is
	 * not null, then that object is returned.
	 */
	@Override
	public Properties getProperties(String prefix, Properties props) {
		props = super.getProperties(prefix, props);
		props.put(prefix + PARAM_SHP, shpFile);
		props.put(prefix + PARAM_DBF, dbfFile);
		props.put(prefix + PARAM_GEOMETRYCOLUMNNAME, geometryColumnName);
		return props;
	}

	@Override
	protected void initialize() {

		// Spatial index         
		spatialIndex = SpatialIndex.locateAndSetShapeData(shpFile);

		columnNames = new ArrayList<String>();

		if (dbfFile != null) {
			try {
				// Prepare DBF data:
				URL dbf = PropUtils.getResourceOrFileOrURL(dbfFile);
				DbfInputStream dis = new DbfInputStream(dbf.openStream());
				records = dis.getRecords() ;
				String[] dbfNames = dis.getColumnNames();
				for (int i=0; i<dbfNames.length; i++) {
					columnNames.add(dbfNames[i]);
				}

			} catch( java.io.IOException e) {
				Debug.error("ShapeFileDataStorage: IOException for " + dbfFile);
			} catch(Exception e) {
				Debug.error("ShapeFileDataStorage: Exception for " + dbfFile);
			}
		}

		Debug.message("DataStorage", "[ShapeFileIndexedDataStorage] initialized using " + shpFile);

		ArrayList<String> omGraphicNames = new ArrayList<String>();
		omGraphicNames.add(geometryColumnName);
		dataTable.setTable(new ArrayList<DataObject>(), 
				getDataAttributesNamesToDisplay(columnNames),
				omGraphicNames,
				getDataAttributesNamesAliases()
		);

		dataTableModel = new DataTableModel(dataTable);
		resetDataTableStoragePanel(dataTableModel);

		initialized = true;
		fireDataStorageEvent();
	}

	/**
	 * Locates the records inside the given lat/lon area, splitting the
	 * search in two when the dateline is on screen, then fires a
	 * DataStorage event.
	 * 
	 * @param ulLat upper-left latitude
	 * @param ulLon upper-left longitude
	 * @param lrLat lower-right latitude
	 * @param lrLon lower-right longitude
	 */
	protected void initialize(float ulLat, float ulLon, float lrLat, float lrLon) {
		ArrayList<ESRIRecord> located = new ArrayList<ESRIRecord>();

		if (ulLon > lrLon || MoreMath.approximately_equal(ulLon, lrLon, .001f)) {
			if (Debug.debugging("DataStorage")) {
				Debug.output("[ShapeFileIndexedDataStorage] Dateline is on screen");
			}
			double ymin = Math.min(ulLat, lrLat);
			double ymax = Math.max(ulLat, lrLat);

			try {
				ESRIRecord[] records1 = spatialIndex.locateRecords(ulLon, ymin, 180.0,
						ymax);
				ESRIRecord[] records2 = spatialIndex.locateRecords(-180.0, ymin, lrLon,
						ymax);

				int nRecords1 = records1.length;
				int nRecords2 = records2.length;

				for (int i = 0; i < nRecords1; i++) {
					located.add(records1[i]);
				}

				for (int i = 0; i < nRecords2; i++) {
					located.add(records2[i]);
				}
			} catch (InterruptedIOException iioe) {
				located.clear();
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (FormatException fe) {
				fe.printStackTrace();
			}

		} else {

			double xmin = Math.min(ulLon, lrLon);
			double xmax = Math.max(ulLon, lrLon);
			double ymin = Math.min(ulLat, lrLat);
			double ymax = Math.max(ulLat, lrLat);

			try {
				ESRIRecord[] records = spatialIndex.locateRecords(xmin, ymin, xmax, ymax);
				int nRecords = records.length;

				for (int i = 0; i < nRecords; i++) {
					located.add(records[i]);
				}

			} catch (InterruptedIOException iioe) {
				located.clear();
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (FormatException fe) {
				fe.printStackTrace();
			}
		}

		// One row per located record: its geometry, its number and its DBF row
		ArrayList<DataObject> dataObjects = new ArrayList<DataObject>();
		String geometryColumnIdName = geometryColumnName + "_";
		for (ESRIRecord esriRecord : located) {
			DataObject tempDataObject = new DataObject();
			tempDataObject.addOMDataLocation(geometryColumnName, 
					newOMDataLocation(esriRecord, dataObjects.size()));
			tempDataObject.addData(geometryColumnIdName, 
					esriRecord.getRecordNumber());
			if (records != null) {
				List<Object> record = records.get(esriRecord.getRecordNumber() - 1);
				for (int i = 0; i < columnNames.size(); i++) {
					if (isDataAttributeNameToLoad(columnNames.get(i))) {
						tempDataObject.addData(columnNames.get(i), record.get(i));
					}
				}
			}
			dataObjects.add(tempDataObject);
		}
		dataTable.setTable(dataObjects);
		resetDataTableStoragePanel(dataTableModel);

		fireDataStorageEvent();
	}

}
