/*
 * Serves shapefile features whose bounds fall within a map view, using the shapefile's spatial
 * index, and pairs each feature with its row from the DBF attribute file. setProperties fills in
 * the index path, and initialize() then loads the index and every DBF row and sets up an empty
 * table and its model. The bounds-based initialize queries the index for the view box and replaces
 * the table rows with the features found. initialize() must run first, because the bounds query
 * uses the index, the column names and the table model that it creates.
 */
package fr.lorvetor.openmap.dataStorage.shapefile;

import com.bbn.openmap.MoreMath;
import com.bbn.openmap.dataAccess.shape.input.DbfInputStream;
import com.bbn.openmap.io.FormatException;
import com.bbn.openmap.layer.shape.ESRIRecord;
import com.bbn.openmap.layer.shape.SpatialIndex;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.util.Util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;

/**
 * A Data storage for using Highly Optimized Shapefiles.
 * <p>
 * This class is a modification of the ShapeFileDataStorage class that use a spatial index file (*.ssx) when displaying
 * the shapefile.
 * <p>
 * Note Be careful with the caching of shapefiles. Use the OpenMap ShapeTool class for indexing and caching Shapefiles.
 * 
 * 
 * @see ShapeFileDataStorage
 * @see DbfDataStorage
 */

@Deprecated
public class ShapeFileIndexedDataStorage extends ShapeFileDataStorage {

    /**
     * Token for parsing properties. The value of this token is: <b>{@value}</b>
     * 
     * "The shape SSX file"
     */
    public static final String PARAM_SSX = "ssx";

    /**
     * The shape SSX file
     */
    protected String ssxFile;

    /**
     * the shape spatial index
     */
    protected SpatialIndex spatialIndex;

    /**
     * All DBF rows, in file order, loaded once by initialize(); stays null if no DBF file is given
     * or reading fails before the rows are read.
     */
    List<List<Object>> records = null;

    /**
     * DBF column names, in the same order as the values in each row of records.
     */
    ArrayList<String> columnNames;

    /**
     * Construct a shape file data storage.
     */
    public ShapeFileIndexedDataStorage(DataStorageListener dsl) {
        super(dsl);
    }

    public JComponent getGUI() {
        return null;
    }

    /**
     * Sets the properties for the <code>ShapeFileIndexedDataStorage</code>.
     * 
     * @param prefix the prefix substring to be used in the property list keys
     * @param properties the <code>Properties</code> object
     */
    public void setProperties(String prefix, Properties properties) {
        ssxFile = properties.getProperty(prefix + PARAM_SSX);
        if ((ssxFile == null || ssxFile.equals("")) && shpFile != null) {
            // Replaces the extension after the last dot, so "data/world.shp" gives
            // "data/world.ssx"; a path with no dot gives just "ssx".
            ssxFile = shpFile.substring(0, shpFile.lastIndexOf('.') + 1) + "ssx";
        }
        Debug.message("DataStorage", "[ShapeFileIndexedDataStorage] using shapefile \"" + shpFile + "\" shape spatial index file \"" + ssxFile
                + "\" and DBF file \"" + dbfFile + "\" => " + geometryColumnName
                + " geometry column name");
        super.setProperties(prefix, properties);
    }

    public Properties getProperties(String prefix, Properties properties) {
        properties = super.getProperties(prefix, properties);
        // Properties.put throws NullPointerException on a null value, so each of these three
        // fields must be set before this is called.
        properties.put(prefix + PARAM_SHP, shpFile);
        properties.put(prefix + "dbf", dbfFile);
        properties.put(prefix + PARAM_GEOMETRYCOLUMNNAME, geometryColumnName);
        return properties;
    }

    public void initialize() {
        spatialIndex = SpatialIndex.locateAndSetShapeData(shpFile);

        columnNames = new ArrayList<String>();
        {
            if (dbfFile != null) {
                try {
                    URL dbf = Util.getResourceOrFileOrURL(dbfFile);
                    DbfInputStream dis = new DbfInputStream(dbf.openStream());
                    // Every row is kept in memory so that rows for located features can be looked
                    // up by record number later.
                    records = dis.getRecords();
                    String dbfNames[] = dis.getColumnNames();
                    for (int i = 0; i < dbfNames.length; i++) {
                        columnNames.add(dbfNames[i]);
                    }
                } catch (IOException e) {
                    // After a failure the table still gets set up; features then carry only their
                    // geometry and record number, or fewer attributes if the column names were
                    // only partly read.
                    Debug.error("ShapeFileDataStorage: IOException for " + dbfFile);
                } catch (Exception e) {
                    Debug.error("ShapeFileDataStorage: Exception for " + dbfFile);
                }
            }
        }

        Debug.message("DataStorage", "[ShapeFileIndexedDataStorage] initialized using " + shpFile);

        ArrayList<String> omGraphicNames = new ArrayList<String>();
        omGraphicNames.add(geometryColumnName);
        // The table starts with no rows; rows are added only by the bounds-based initialize.
        dataTable.setTable(new ArrayList<DataObject>(), getDataAttributesNamesToDisplay(columnNames), omGraphicNames, getDataAttributesNamesAliases());

        dataTableModel = new DataTableModel(dataTable);

        resetDataTableStoragePanel(dataTableModel);

        // Marked initialized before the event is fired, so listeners notified here see the storage
        // as ready.
        setInitialized(true);
        fireDataStorageEvent();

    }

    /**
     * Rebuilds the table rows from the features whose bounds meet the box given by its upper-left
     * and lower-right corners, then notifies listeners.
     */
    protected void initialize(float ulLat, float ulLon, float lrLat, float lrLon) {

        ArrayList<ESRIRecord> located = new ArrayList<ESRIRecord>();

        // A left edge east of the right edge means the view crosses the dateline: with 170 and
        // -170 the index is queried over [170, 180] and [-180, -170]. Nearly equal edges, such as
        // 10 and 10, query [10, 180] and [-180, 10], which covers every longitude.
        if (ulLon > lrLon || MoreMath.approximately_equal(ulLon, lrLon, 0.001f)) {
            // Dateline is on this screen
            if (Debug.debugging("DataStorage")) {
                Debug.output("[ShapeFileIndexedDataStorage] Dateline is on screen");
            }
            // Ordering the latitudes lets either corner hold the northern edge.
            double ymin = Math.min(ulLat, lrLat);
            double ymax = Math.max(ulLat, lrLat);
            try {

                ESRIRecord records1[] = spatialIndex.locateRecords(ulLon, ymin, 180, ymax);
                ESRIRecord records2[] = spatialIndex.locateRecords(-180, ymin, lrLon, ymax);

                int nRecords1 = records1.length;
                int nRecords2 = records2.length;

                for (int i = 0; i < nRecords1; i++) {
                    located.add(records1[i]);
                }
                for (int i = 0; i < nRecords2; i++) {
                    located.add(records2[i]);
                }

            } catch (InterruptedIOException iioe) {
                // Got interrupted, no biggie...
                located.clear();
            } catch (IOException ex) {
                // Other read or format errors only print a trace; nothing has been added yet,
                // since adding starts after both queries, so the table ends up empty.
                ex.printStackTrace();
            } catch (FormatException fe) {
                fe.printStackTrace();
            }
        } else {

            // Ordering both axes makes the box valid whichever corner is which.
            double xmin = Math.min(ulLon, lrLon);
            double xmax = Math.max(ulLon, lrLon);
            double ymin = Math.min(ulLat, lrLat);
            double ymax = Math.max(ulLat, lrLat);

            try {

                ESRIRecord records[] = spatialIndex.locateRecords(xmin, ymin, xmax, ymax);

                int nRecords = records.length;

                for (int i = 0; i < nRecords; i++) {
                    located.add(records[i]);

                }

            } catch (InterruptedIOException iioe) {
                // Got interrupted, no biggie...
                located.clear();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (FormatException fe) {
                fe.printStackTrace();
            }

        }

        // One row per located record: its geometry, its number and its DBF row
        ArrayList<DataObject> dataObjects = new ArrayList<DataObject>();
        // The record-number column is named after the geometry column with an underscore appended,
        // so "geom" gives "geom_".
        String geometryColumnIdName = geometryColumnName + "_";
        for (ESRIRecord esriRecord : located) {
            DataObject tempDataObject = new DataObject();
            // The current list size is the row index this object gets, because it is appended at
            // the end of the loop.
            tempDataObject.addOMDataLocation(geometryColumnName, newOMDataLocation(esriRecord, dataObjects.size()));
            tempDataObject.addData(geometryColumnIdName, esriRecord.getRecordNumber());
            if (records != null) {
                // Shapefile record numbers start at 1 while the list starts at 0, so record 1
                // reads index 0.
                List<Object> record = records.get(esriRecord.getRecordNumber() - 1);
                for (int i = 0; i < columnNames.size(); i++) {
                    // Column i and value i match because both come from the same DBF header, in
                    // order; columns not selected for loading are skipped.
                    if (isDataAttributeNameToLoad(columnNames.get(i))) {
                        tempDataObject.addData(columnNames.get(i), record.get(i));
                    }
                }
            }
            dataObjects.add(tempDataObject);
        }
        // Replaces the whole row set, then refreshes the panel and notifies listeners so views
        // redraw.
        dataTable.setTable(dataObjects);
        resetDataTableStoragePanel(dataTableModel);
        fireDataStorageEvent();
    }
}
