/*
 * Loads a shapefile and its companion DBF table into a data table using a background worker.
 * setProperties expands a packed global property string into prefixed entries, derives the DBF
 * name from the shapefile name when none is given, and then lets DbfDataStorage read the rest;
 * initialize then launches ShapeFileDataStorageWorker. The worker reads shape records in file
 * order and turns each non-null one into a located graphic via newOMDataLocation. It then adds a
 * table row for that record and builds the table model, and every graphic shares one set of
 * drawing attributes.
 */
package fr.lorvetor.openmap.dataStorage.shapefile;

import com.bbn.openmap.layer.shape.ESRIBoundingBox;
import com.bbn.openmap.layer.shape.ESRIRecord;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;
import com.bbn.openmap.util.PropertyStringFormatException;

import fr.lorvetor.openmap.dataStorage.BoundingBox;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.dataStorage.DataTable;
import fr.lorvetor.openmap.dataStorage.InformationDataStorage;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.dataStorage.dataTypes.DataTypeImportManager;
import fr.lorvetor.openmap.dataStorage.dataTypes.TGeom;
import fr.lorvetor.openmap.dataStorage.dataTypes.TInt;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.propertyEditor.DataStoragePropertyEditor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ShapeFileDataStorage extends DbfDataStorage {

    /**
     * Shared by every graphic built in newOMDataLocation and filled from the prefixed properties
     * in setProperties.
     */
    protected DrawingAttributes drawingAttributes = new DrawingAttributes();

    public static final String PARAM_SHP = "shp";
    public static final String PARAM_GEOMETRYCOLUMNNAME = "geometryColumnName";
    public static final String PARAM_MAXNUMBEROFRECORDS = "maxNumberOfRecords";
    public static final String PARAM_USEDBFWITHSAMENAME = "useDbfWithSameName";
    public static final String GLOBAL = "shapefileDS.global";

    protected String shpFile = "";
    protected String dbfFile = "";
    protected String geometryColumnName = "shape";
    /**
     * Zero or below means no limit, because the worker only stops early when this is greater than
     * zero.
     */
    protected int maxNumberOfRecords = -1;
    protected boolean useDbfWithSameName = false;

    public ShapeFileDataStorage(DataStorageListener dsl) {
        super(dsl);
    }

    public String getName() {
        // Falls back to the inherited name until a shapefile is set; otherwise it joins the
        // shapefile and DBF names with a slash, for example roads.shp/roads.dbf.
        return "".equals(shpFile) ? super.getName()
                : stripFileNameWithClassPathDirectories(shpFile) + "/"
                        + stripFileNameWithClassPathDirectories(dbfFile);
    }

    public JComponent getGUI() {
        JPanel panel = new JPanel();
        panel.add(DataStoragePropertyEditor.provideCustomPanel(this));
        return panel;
    }

    public void setProperties(String prefix, Properties properties) {
        prefix = PropUtils.getScopedPropertyPrefix(prefix);

        Debug.message("DataStorage", "ShapeFileDataStorage setProperties from >"
                + properties.getProperty(prefix + GLOBAL) + "< "
                + "\r"
                + " "
                + "|");

        // Expand the global property list into prefixed individual properties
        try {
            Properties global;
            String key;
            // The packed value is split using \r and | as separators. Each parsed key is copied
            // back as prefix + key, so a global entry maxNumberOfRecords is then read below like
            // any other prefixed property. A badly formed string only prints a warning, and
            // loading goes on with the properties already present.
            global = PropUtils.parsePropertyList(properties.getProperty(prefix + GLOBAL), "\r", "|");
            Set<String> keys = global.stringPropertyNames();

            for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
                key = iterator.next();
                properties.put(prefix + key, global.getProperty(key));
                properties.remove(key);
            }
        } catch (PropertyStringFormatException exc) {
            System.err.println("Warning Parse error" + properties.getProperty(prefix + GLOBAL));
        }

        drawingAttributes.setProperties(prefix, properties);
        // Without a shp entry the default cntry02.shp is used.
        shpFile = properties.getProperty(prefix + PARAM_SHP, "cntry02.shp");
        dbfFile = properties.getProperty(prefix + "dbf");
        if (dbfFile == null) {
            // With no dbf entry the name is derived from the shapefile: a trailing upper-case .SHP
            // gives .DBF, and any other case gives lower-case .dbf. For example WORLD.SHP becomes
            // WORLD.DBF and data/Roads.Shp becomes data/Roads.dbf.
            dbfFile = shpFile.replaceAll(".SHP$", ".DBF").replaceAll("(?i).shp$", ".dbf");
        }
        geometryColumnName = properties.getProperty(prefix + PARAM_GEOMETRYCOLUMNNAME,
                geometryColumnName);
        maxNumberOfRecords = PropUtils.intFromProperties(properties, prefix
                + PARAM_MAXNUMBEROFRECORDS, -1);
        // Called last so the inherited reader also sees the expanded global entries.
        super.setProperties(prefix, properties);
    }

    /** @return true once the worker launched last has loaded the files (not the flag of DbfDataStorage's own loading) */
    public boolean isReady() {
        return getInitialized();
    }

    public String getShapeFile() {
        return shpFile;
    }

    public String getDbfFile() {
        return dbfFile;
    }

    public Properties getProperties(String prefix, Properties properties) {
        properties = super.getProperties(prefix, properties);
        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        // Written as names stripped of class path directories, the same form getName shows.
        properties.put(prefix + PARAM_SHP, stripFileNameWithClassPathDirectories(shpFile));
        if (dbfFile != null && !"".equals(dbfFile)) {
            properties.put(prefix + "dbf", stripFileNameWithClassPathDirectories(dbfFile));
        }
        properties.put(prefix + PARAM_GEOMETRYCOLUMNNAME, geometryColumnName);

        // This entry holds the storage itself rather than a string, and Properties.getProperty
        // returns null for non-String values, so it can only be fetched with get.
        properties.put(prefix + GLOBAL, this);

        return properties;
    }

    @SuppressWarnings("unchecked")
    public Properties getPropertyInfo(Properties info) {
        info = super.getPropertyInfo(info);

        PropUtils.setI18NPropertyInfo(i18n,
                info,
                ShapeFileDataStorage.class,
                GLOBAL,
                "Data files",
                "Data files to used.",
                "fr.lorvetor.openmap.util.propertyEditor.ShapeFileDataStoragePropertyEditor");

        PropUtils.setI18NPropertyInfo(i18n, info, ShapeFileDataStorage.class, "geometryColumnName", "geometryColumnName", "geometryColumnName", null);

        // Lists the global entry first, followed by the init properties string.
        info.put("initProperties", "shapefileDS.global " + getInitPropertiesPropertyString());

        return info;
    }

    public String getInitPropertiesPropertyString() {
        return "geometryColumnName";
    }

    public void initialize() {
        Debug.message("DataStorage", "[ShapeFileDataStorage] using shapefile \"" + shpFile + "\" and DBF file \"" + dbfFile + "\" => \""
                + geometryColumnName + "\" geometry column name"
                + (maxNumberOfRecords > 0 ? " limited to " + maxNumberOfRecords + " records" : ""));
        // The worker reads the files named by the fields set in setProperties, so setProperties
        // must be called first.
        launch(new ShapeFileDataStorageWorker());
    }

    protected OMDataLocation newOMDataLocation(ESRIRecord esriRecord, int dataStorageIndex) {
        OMDataLocation omdl = new OMDataLocation();
        ESRIBoundingBox esriBB = esriRecord.getBoundingBox();
        // ESRI boxes hold x as longitude and y as latitude. The upper-left corner takes the
        // maximum y and minimum x, so a box with x 2..8 and y 41..51 gives upper-left (51, 2) and
        // lower-right (41, 8).
        omdl.setBoundingBox(new BoundingBox(new LatLonPoint.Double(esriBB.max.y, esriBB.min.x), new LatLonPoint.Double(esriBB.min.y,
                esriBB.max.x)));
        OMGraphicList omgl = new OMGraphicList();
        esriRecord.addOMGraphics(omgl, drawingAttributes);
        // The index is the row position passed by the caller, which links the graphic back to its
        // DataObject.
        omgl.putAttribute("index", dataStorageIndex);
        omdl.setOMGraphic(omgl);
        return omdl;
    }

    public class ShapeFileDataStorageWorker extends InformationDataStorage.InformationDataStorageWorker {

        public ShapeFileDataStorageWorker() {
        }

        protected DataTableModel doInBackground() {
            // Returns no model when the shapefile cannot be opened.
            if (Util.openWithFailOver(shpFile, false, ShapeFileDataStorage.this) == null) return null;
            DataTypeImportManager tableTypes = new DataTypeImportManager(null);
            openDbfFile(tableTypes);
            try {
                ArrayList<DataObject> dataObjects = new ArrayList<DataObject>();

                // Name of the integer column that holds each shape's record number, for example
                // shape_ for the default geometry column.
                String geometryColumnIdName = geometryColumnName + "_";

                ShapeFileReadOnly shapeFile = new ShapeFileReadOnly(shpFile, getPropertiesParentURI());
                int nbRecords = 0;
                // Progress is measured in bytes, comparing the header's file length with the
                // reader's file pointer.
                progressAndCancel.init(shapeFile.getFileLength());
                int nbLoop = 10;
                int loop = nbLoop;
                ESRIRecord esriRecord;
                while ((esriRecord = shapeFile.getNextRecord()) != null) {

                    nbRecords++;
                    // The count is raised before the check, so with a limit of 100 the 101st
                    // record ends the loop and 100 rows are kept.
                    if (maxNumberOfRecords > 0 && nbRecords > maxNumberOfRecords) break;

                    // Report progress and check for cancellation every nbLoop records
                    if (--loop <= 0) {
                        loop = nbLoop;
                        if (progressAndCancel.test(shapeFile.getFilePointer())) return null;
                    }
                    DataObject tempDataObject = new DataObject();
                    // Null-shape records still get a row, without geometry or record number, so
                    // rows keep the shapefile's record order.
                    if (!(esriRecord instanceof ESRINullRecord)) {
                        // dataObjects.size() before the add is this record's row index.
                        OMDataLocation omdl = newOMDataLocation(esriRecord, dataObjects.size());
                        tempDataObject.addOMDataLocation(geometryColumnName, omdl);
                        tempDataObject.addData(geometryColumnIdName, esriRecord.getRecordNumber());
                    }

                    // Called once for every shape record, null ones included.
                    addNextRecordToData(tableTypes, tempDataObject);
                    dataObjects.add(tempDataObject);
                }
                // The record-number column is placed at position 0; the geometry column is added
                // without a position.
                tableTypes.addColumnInfo(0, geometryColumnIdName, TInt.tInt);
                tableTypes.addColumnInfo(geometryColumnName, TGeom.tGeom);

                return new DataTableModel(new DataTable(dataObjects, tableTypes, getDataAttributesNamesAliases()));
            } catch (java.io.IOException e) {
                Debug.error("ShapeFileDataStorage: IOException for " + shpFile + " " + e.getMessage());
                e.printStackTrace();
                // A read error marks the storage as not initialized, and the worker returns no
                // model.
                setInitialized(false);
            }
            return null;
        }

    }

}
