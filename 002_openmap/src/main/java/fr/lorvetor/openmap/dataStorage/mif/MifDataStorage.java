/*
 * Loads map shapes from a MIF file with OpenMap's MIFLoader and pairs each shape, by position,
 * with the matching attribute row from the companion MID file, read by MidParser. The pairs become
 * DataObjects that fill the inherited data table and a new DataTableModel, and then listeners are
 * told about the change. setProperties must supply the file path before initialize runs, because
 * initialize reads the mifFile field.
 */
package fr.lorvetor.openmap.dataStorage.mif;

import com.bbn.openmap.layer.mif.MIFLoader;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.dataStorage.InformationDataStorage;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.util.propertyEditor.FileTypeDescription;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The Class MifDataStorage.
 */
public class MifDataStorage extends InformationDataStorage {

	/** The mif file. */
	private String mifFile = "";
	
	/** The Constant MIF_BY_INFO. */
	public static final String MIF_BY_INFO = "mif.info";

	/** The Constant mifFilePropertyString. */
	private static final String mifFilePropertyString = "mifFile";
	
	/** The Constant PARAM_MIF. */
	public static final String PARAM_MIF = "mif";
	
	/** The mid parser. */
	private MidParser midParser;

	/**
	 * Instantiates a new mif data storage.
	 * 
	 * @param dsl the dsl
	 */
	public MifDataStorage(DataStorageListener dsl) {
		super(dsl);
	}

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public String getName(){
		// Until a file is set, the inherited name is returned; after that, the file name with its
		// class-path directories stripped.
		return ("".equals(mifFile)) ? name : stripFileNameWithClassPathDirectories(mifFile);
	}
	
	// ////////////////////
	// Properties
	// ////////////////////

	/* (non-Javadoc)
	 * @see com.bbn.openmap.PropertyConsumer#setProperties(java.lang.String, java.util.Properties)
	 */
	public void setProperties(String prefix, Properties properties) {
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		// The "mifFile" key wins; the value under MIF_BY_INFO, which the file property editor
		// fills, is only the fallback.
		mifFile = properties.getProperty(prefix
				+ mifFilePropertyString, properties.getProperty(prefix + MIF_BY_INFO));
		super.setProperties(prefix, properties);
	}

	/* (non-Javadoc)
	 * @see com.bbn.openmap.PropertyConsumer#getProperties(java.util.Properties)
	 */
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		properties.put(prefix + mifFilePropertyString, stripFileNameWithClassPathDirectories(mifFile));
		// The regex accepts only names ending in .mif or .MIF, so the editor offers only MIF
		// files.
		properties.put(prefix + MIF_BY_INFO, new FileTypeDescription(
				FileTypeDescription.MIF_DESCRIPTION, mifFile, ".(.*)\\.(MIF|mif)"));
		return properties;
	}

	/* (non-Javadoc)
	 * @see com.bbn.openmap.PropertyConsumer#getPropertyInfo(java.util.Properties)
	 */
	@SuppressWarnings("unchecked")
	public Properties getPropertyInfo(Properties properties) {
		properties = super.getPropertyInfo(properties);
		PropUtils.setI18NPropertyInfo(i18n, properties, MifDataStorage.class,
				MIF_BY_INFO,
				"File",
				"Select a MIF file.",
				"fr.lorvetor.openmap.util.propertyEditor.FileTypePropertyEditor");
		// Lists MIF_BY_INFO as the property to ask for when the storage is first configured.
		properties.put("initProperties", MIF_BY_INFO); 
		return properties;
	}
	
	/**
	 * Initialize.
	 */
	public void initialize() {
		try {
			MIFLoader mifLoader = new MIFLoader(new BufferedReader(
					new FileReader(new File(mifFile))), true, 100000, 100000);
			OMGraphicList omgl = mifLoader.getList();
			// retire uniquement l'extension finale pour obtenir le chemin de base
			midParser = new MidParser(mifFile.replaceAll("(?i)" + Pattern.quote(MidParser.MIF_EXTENSION) + "$", ""));
			// midParser must be assigned first: parse() fills the column names, and
			// buildDataObjectsFromOMGraphics reads them through this field.
			ArrayList<DataObject> dataObjects = buildDataObjectsFromOMGraphics(omgl, midParser
					.parse());
			dataTable.setTable(dataObjects, getDataAttributesNamesToDisplay(midParser
					.getColumnNames()), midParser.getOMGraphicsNames(), getDataAttributesNamesAliases());
			dataTableModel = new DataTableModel(dataTable);
			resetDataTableStoragePanel(dataTableModel);
			fireDataStorageEvent();
		} catch (FileNotFoundException ex) {
			Logger.getLogger(MifDataStorage.class.getName()).log(Level.SEVERE,
					null, ex);
		}
	}

	/* (non-Javadoc)
	 * @see fr.lorvetor.openmap.dataStorage.DataStorage#isReady()
	 */
	public boolean isReady() {
		return true;
	}

	/**
	 * Builds the data objects from om graphics.
	 * 
	 * @param omgl the omgl
	 * @param midList the mid list
	 * @return the array list< data object>
	 */
	public ArrayList<DataObject> buildDataObjectsFromOMGraphics(OMGraphicList omgl, ArrayList<ArrayList<Object>> midList) {
		ArrayList<DataObject> dataObjects = new ArrayList<DataObject>();
		DataObject dataObject;
		int i = 0;
		ArrayList<String> colNames = midParser.getColumnNames();
		for (OMGraphic omg : omgl) {
			// Shapes and MID lines are matched by order. With 3 shapes and 2 lines, the third
			// object gets an empty row and carries only its geometry.
			ArrayList<Object> midLine =  i < midList.size() ? midList.get(i) : new ArrayList<Object>();
			dataObject = new DataObject();
			for(int j = 0; j<midLine.size(); j++){
				// Field j is stored under column j, so each MID line must have no more fields than
				// the MIF declares columns.
				dataObject.addData(colNames.get(j), midLine.get(j));
			}
			// Uses the same "the_geom" key that MidParser lists as the geometry column.
			dataObject.addOMDataLocation("the_geom", new OMDataLocation(omg));
			i++;
			dataObjects.add(dataObject);
		}
		return dataObjects;
	}

	/* (non-Javadoc)
	 * @see fr.lorvetor.openmap.dataStorage.DataStorage#getGUI()
	 */
	public JComponent getGUI(){
		return new JLabel("MIF");
	}
}
