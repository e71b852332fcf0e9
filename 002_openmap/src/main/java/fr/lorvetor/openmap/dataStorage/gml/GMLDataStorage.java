package fr.lorvetor.openmap.dataStorage.gml;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.dataStorage.InformationDataStorage;
import fr.lorvetor.openmap.dataStorage.gml.in.GMLParser;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.propertyEditor.DataStoragePropertyEditor;
import fr.lorvetor.openmap.util.propertyEditor.FileTypeDescription;

import java.io.InputStream;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class GMLDataStorage extends InformationDataStorage {
	//File paths storage

	private String gmlFile = "";
	private String xsdFile = "";
	private boolean initialized = false;

	private static final String gmlFilePropertyString = "gmlFile";
	private static final String xsdFilePropertyString = "xsdFile";
	private static final String changeXmlFilePropertyString = "gmlFile.change";

	public final static String GML_BY_INFO = "gml.info";
	public final static String XSD_BY_INFO = "xsd.info";

	public final static String PARAM_GML = "gml";
	public final static String PARAM_XSD = "xsd";


	/**
	 * Create a GMLDataStorage that has no data, and will not react to anything.
	 */
	public GMLDataStorage(DataStorageListener dsl) {
		super(dsl);
	}

	/**
	 * Create a GMLDataStorage that has no data; the given string is not used.
	 * 
	 * @param gmlFile
	 *            ignored
	 */
	public GMLDataStorage(DataStorageListener dsl, String gmlFile) {
		super(dsl);
	}

	@Override
	public String getName() {
		// Falls back to the inherited name while no GML file is set, else shows the file name
		// without its class path directories.
		return "".equals(gmlFile)? name : stripFileNameWithClassPathDirectories(gmlFile);
	}

	/**
	 * @return True if initialization went well and false otherwise
	 */
	@Override
	public boolean isReady(){
		// True only after an initialize() call built the table; a parse failure resets it, but a
		// file that cannot be opened leaves the previous value.
		return initialized;
	}
	/**
	 * PropertyConsumer method, to fill in a Properties object, reflecting the
	 * current values of the parameter. Should fill in defaults.
	 * <P>
	 * 
	 * @param props
	 * @return the properties
	 */
	@Override
	public Properties getPropertyInfo(Properties props) {

		props = super.getPropertyInfo(props);

		PropUtils.setI18NPropertyInfo(i18n,
				props,
				GMLDataStorage.class,
				GML_BY_INFO,
				"File",
				"Select a GML file.",
		"fr.lorvetor.openmap.util.propertyEditor.FileTypePropertyEditor");

		// Lists GML_BY_INFO as the only property the editor initially offers.
		props.put(initPropertiesProperty, GML_BY_INFO);

		return props;
	}


	/**
	 * PropertyConsumer method, to set the data source to a file in the
	 * Environment.
	 * 
	 * @param prefix
	 *            the propertyPrefix that should be used to scope the
	 *            property list
	 * @param properties
	 *            the property list to use to initialize
	 */
	@Override
	public void setProperties(String prefix, Properties properties) {
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		name = prefix;
		super.setProperties(prefix, properties);

		// The "gmlFile" key wins over "gml.info"; with neither present the path becomes "" and
		// getName falls back to the name.
		gmlFile = properties.getProperty(prefix
				+ gmlFilePropertyString,
				properties.getProperty(prefix + GML_BY_INFO,""));
		xsdFile = properties.getProperty(prefix
				+ xsdFilePropertyString,
				properties.getProperty(prefix + XSD_BY_INFO,""));
		Debug.message("DataStorage", "[GMLDataStorage] using file:" + gmlFile
				+ ".");
		// Every setProperties call re-reads the file and fires a storage event.
		initialize();
	}

	/**
	 * PropertyConsumer method, to fill in a Properties object with
	 * reference to the real property values being used by the
	 * PropertyConsumer. This can allow a GUI interface to a
	 * PropertyConsumer to build itself based on the actual properties
	 * being used, instead of message the PropertyConsumer through
	 * setList to guess about what the user wants to see. Otherwise, it
	 * can take a property list back from the GUI, and use it to
	 * interact with the PropertyConsumer.
	 * 
	 * @param prefix
	 *            the prefix that the PropertyConsumer should use with
	 *            each property as it fills the Properties object.
	 * @param properties
	 *            the Properties object to fill with properties.
	 * @return Properties object filled with the property values being
	 *         used by the PropertyConsumer. These properties should be
	 *         real object properties instead of Strings, if the
	 *         PropertyConsumer has real object properties being used.
	 */
	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		// The plain key gets the stripped file name, while the editor description keeps the full
		// path and accepts .gml or .gmz names.
		properties.put(prefix + gmlFilePropertyString, stripFileNameWithClassPathDirectories(gmlFile));
		properties.put(prefix + GML_BY_INFO,
				new FileTypeDescription(FileTypeDescription.GML_DESCRIPTION,
						gmlFile, "(.*)\\.(gml|gmz)"));

		return properties;
	}

	/**
	 * Reads the gml file and fills the data table with its content, then
	 * notifies the listeners.
	 */
	public void initialize() {

		InputStream in = null;
		in = Util.openWithFailOver(gmlFile, true, this);

		// No event is fired and the ready flag is untouched when the file cannot be opened.
		if (in == null)
			return;

		try {
			GMLParser  parser = new GMLParser(in);
			// The table must be filled before the model wraps it, and the panel is reset with that
			// new model.
			dataTable.setTable(parser.getDataObjects(),
					getDataAttributesNamesToDisplay(parser.getColumnNames()),
					parser.getOMGraphicsNames(),
					getDataAttributesNamesAliases());
			dataTableModel = new DataTableModel (dataTable);
			resetDataTableStoragePanel(dataTableModel);
			initialized = true;
		} catch(Exception e){			
			e.printStackTrace();
			initialized = false;
		} 

		// Fired after success and after a parse failure alike, so listeners should check
		// isReady().
		fireDataStorageEvent();
	}

	@Override
	public JComponent getGUI(){

		JPanel panel = new JPanel();
		panel.add(DataStoragePropertyEditor.provideCustomPanel(this));

		return panel;
	}
	/**
	 * @return the gmlFile
	 */
	public String getGmlFile() {
		return gmlFile;
	}

	/**
	 * @param gmlFile the gmlFile to set
	 */
	public void setGmlFile(String gmlFile) {
		// Only stores the path; call initialize() to load it.
		this.gmlFile = gmlFile;
	}
	/**
	 * @return the xsdFile
	 */
	public String getXsdFile() {
		return xsdFile;
	}

	/**
	 * @param xsdFile the xsdFile to set
	 */
	public void setXsdFile(String xsdFile) {
		this.xsdFile = xsdFile;
	}


}
