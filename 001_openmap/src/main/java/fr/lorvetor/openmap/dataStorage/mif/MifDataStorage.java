/*
 * Loads a MIF map file into a data table. A background worker opens the file, turns its geometry
 * into OMGraphics with MIFLoader, then reads the matching MID attributes through MidParser. The
 * i-th graphic is paired with the i-th MID row into one DataObject, and the graphic is stored
 * under the geometry column name. The file path and geometry column name are read from and written
 * back to OpenMap properties, and initialize starts the worker.
 */
package fr.lorvetor.openmap.dataStorage.mif;

import com.bbn.openmap.layer.mif.MIFLoader;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.dataStorage.DataTable;
import fr.lorvetor.openmap.dataStorage.InformationDataStorage;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.propertyEditor.DataStoragePropertyEditor;
import fr.lorvetor.openmap.util.propertyEditor.FileTypeDescription;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * <p>
 * Load MIF layer and associated MID file. THis class need to use MidParser (see this one).
 * </p>
 *
 */
public class MifDataStorage 
        extends InformationDataStorage {
  
    private String mifFile = "";
    public static final String MIF_BY_INFO = "mif.info";
    
    public static final String mifFilePropertyString = "mifFile";
    public static final String geometryColumnNamePropertyString = "geometryColumnName" ;
    
    protected String geometryColumnName = "the_geom";
    
    /**
     * Created by the worker before buildDataObjectsFromOMGraphics runs; that method reads column
     * names from it, so it must be set first.
     */
    private MidParser midParser;


    public MifDataStorage(DataStorageListener dsl) {
        super(dsl);
    }

    @Override
    public String getName() { 
        // With no file set, the inherited name is used; otherwise the name is derived from the MIF
        // path.
        return "".equals(mifFile) ? super.getName() : stripFileNameWithClassPathDirectories(mifFile); 
    }
    
    public void setProperties(String prefix, Properties properties) {
        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        // The mifFile key wins; the mif.info key is read only as a fallback, and if neither key is
        // present mifFile becomes null.
        mifFile = 
                properties.getProperty(prefix + mifFilePropertyString,
                    properties.getProperty(prefix + MIF_BY_INFO));
        geometryColumnName = 
                properties.getProperty(prefix + geometryColumnNamePropertyString, 
                    geometryColumnName);
        super.setProperties(prefix, properties);
    }    
    
    public Properties getProperties(String prefix, Properties properties) {
        properties = super.getProperties(prefix, properties);
        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        properties.put(prefix + mifFilePropertyString,
                stripFileNameWithClassPathDirectories(mifFile));
        properties.put(prefix + geometryColumnNamePropertyString, geometryColumnName);
        // The mif.info entry holds a FileTypeDescription object rather than a string, carrying the
        // current path and a pattern that accepts names ending in .MIF or .mif.
        properties.put(
                prefix + MIF_BY_INFO,
                new FileTypeDescription(FileTypeDescription.MIF_DESCRIPTION,
                mifFile, ".(.*)\\.(MIF|mif)"));
        return properties;
    }
    
     public Properties getPropertyInfo(Properties list) {
        list = super.getPropertyInfo(list);
        PropUtils.setI18NPropertyInfo(
                i18n, list, MifDataStorage.class, MIF_BY_INFO, "Data files",
                "Data files to used.",
                "fr.lorvetor.openmap.util.propertyEditor.FileTypePropertyEditor");      
        PropUtils.setI18NPropertyInfo(i18n, list, MifDataStorage.class,
                geometryColumnNamePropertyString, "geometryColumnName", "geometryColumnName", null);
        // Lists mif.info and geometryColumnName, in that order, as the init properties.
        list.put("initProperties", MIF_BY_INFO+" "+getInitPropertiesPropertyString());
        return list;
    }
     
    public String getInitPropertiesPropertyString() {
        return geometryColumnNamePropertyString;
    }
    
    @Override
    public void initialize() {
        Debug.message("DataStorage", 
                "[MifDataStorage] using file \"" +
                mifFile +
                "\" => \"" +
                geometryColumnName +
                "\" geometry column name");
        launch(new MifDataStorageWorker());
        
    }

    /**
     * Rows and graphics are matched by position, so graphic i takes MID row i. When midList is
     * null (missing MID file or cancelled parse) or shorter than the graphic list, the remaining
     * graphics get no attributes and carry only their location. No row may have more fields than
     * midParser has column names.
     */
    public ArrayList<DataObject> buildDataObjectsFromOMGraphics(OMGraphicList omgl, ArrayList<ArrayList<Object>> midList){
        ArrayList<DataObject> dataObjects = new ArrayList<DataObject>();
        ArrayList<String> colNames = this.midParser.getColumnNames();
        int i=0;
        for (OMGraphic omg: omgl){  
            ArrayList<Object> midLine = (midList != null && i < midList.size()) ? midList.get(i) : new ArrayList<Object>();
            DataObject dataObject = new DataObject();
            for(int j=0; j < midLine.size(); j++){  
                 // Column name j is the whole j-th header line, type text included, as MidParser
                 // keeps it, and the value is the raw field string.
                 dataObject.addData(colNames.get(j), midLine.get(j));
            }
            dataObject.addOMDataLocation(geometryColumnName, new OMDataLocation(omg));            
            i++;
            dataObjects.add(dataObject);
        }
        return dataObjects;
    }
    
     public JComponent getGUI() {
        JPanel panel = new JPanel();
        panel.add(DataStoragePropertyEditor.provideCustomPanel(this));
        return panel;
    }    
    
    public class MifDataStorageWorker extends InformationDataStorageWorker {

        public MifDataStorageWorker() {
            super();
        }

        protected DataTableModel doInBackground() {

            // This next line is here to show that the SwingWorker is not
            // on the Event Queue thread.
            System.out.println("doInBackground thread " + Thread.currentThread());
            
            Util.InputStreamAndLength inputStreamAndLength = 
                Util.openWithFailOver(
                    mifFile,
                    false,
                    MifDataStorage.this);
            // A null result means the file could not be opened, and the worker then yields no
            // model.
            if (inputStreamAndLength == null) return null;

            InputStream in = inputStreamAndLength.in;
            MIFLoader mifLoader =
                    new MIFLoader(
                    new BufferedReader(new InputStreamReader(in)),
                    true,
                    100000f,
                    100000f);
            
            OMGraphicList omgl = mifLoader.getList();
            // The extension is removed case-insensitively so MidParser can append its own:
            // "data/roads.MIF" becomes "data/roads", and the parser then opens "data/roads.mif"
            // and "data/roads.mid".
            midParser = new MidParser(mifFile.replaceAll("(?i)\\.mif$", ""));
            
            // parse must run before getColumnNames is used below, since parse is what fills the
            // column list.
            ArrayList<DataObject> dataObjects = buildDataObjectsFromOMGraphics(omgl, midParser.parse(progressAndCancel));
            ArrayList<String> omGraphicNames = new ArrayList<String>();
            omGraphicNames.add(geometryColumnName);
            return new DataTableModel(new DataTable(dataObjects, getDataAttributesNamesToDisplay(midParser.getColumnNames()), omGraphicNames,
                getDataAttributesNamesAliases()));
        }       
    }
}
