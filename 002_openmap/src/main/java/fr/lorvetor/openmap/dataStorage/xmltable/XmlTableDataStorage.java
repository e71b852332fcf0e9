/*
 * Loads a table of data objects from an xmltable file, which may be gzip-compressed, and exposes
 * it as an information data storage. setProperties takes the file path from the xmlFile key,
 * falling back to xml.info. initialize then parses that file with XmlTableParser, fills the
 * inherited dataTable, rebuilds the table panel and notifies listeners. isReady reports whether
 * the last initialize finished without an exception. getProperties writes the path back under both
 * keys, the second wrapped in a FileTypeDescription limited to names ending in .xml.
 */
package fr.lorvetor.openmap.dataStorage.xmltable;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.dataStorage.InformationDataStorage;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.util.propertyEditor.DataStoragePropertyEditor;
import fr.lorvetor.openmap.util.propertyEditor.FileTypeDescription;

import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;



public class XmlTableDataStorage extends InformationDataStorage {

    public final static String XML_BY_INFO = "xml.info";

    @Override
    public String getName() {
        // With no file set, the inherited name is used; otherwise the path as reduced by
        // stripFileNameWithClassPathDirectories.
        return ("".equals(xmlFile) ? name : stripFileNameWithClassPathDirectories(xmlFile));
    }

    @Override
    public String toString() {
        return "[XmlTableDataStorage:" + getName() + "]";
    }

    public XmlTableDataStorage(DataStorageListener dsl) {
        super(dsl);
        Debug.message("DataStorage", this + " XmlTableDataStorage(DataStorageListener dsl)");
    }

    protected boolean initialized = false;
    private final static String xmlFilePropertyString = "xmlFile";
    private final static String changeXmlFilePropertyString = "xmlFile.change";

    @Override
    public boolean isReady() {
        return initialized;
    }

    private String xmlFile = "";

    @Override
    public void setProperties(String prefix, Properties props) {

        prefix = PropUtils.getScopedPropertyPrefix(prefix);

        // The xmlFile key wins, xml.info is used only when xmlFile is absent, and the empty string
        // when neither is set, which makes getName return the inherited name.
        xmlFile = props.getProperty(prefix + xmlFilePropertyString, props.getProperty(prefix + XML_BY_INFO, ""));

        Debug.message("DataStorage", "[XmlTableDataStorage] using file:" + xmlFile + ".");

        super.setProperties(prefix, props);
    }

    @Override
    public Properties getProperties(String prefix, Properties props) {
        props = super.getProperties(prefix, props);
        prefix = PropUtils.getScopedPropertyPrefix(prefix);

        props.put(prefix + xmlFilePropertyString, stripFileNameWithClassPathDirectories(xmlFile));
        props.put(prefix + XML_BY_INFO, new FileTypeDescription(FileTypeDescription.XML_DESCRIPTION, xmlFile,
                ".*\\.xml$"));
        return props;
    }

    @Override
    public Properties getPropertyInfo(Properties props) {
        props = super.getPropertyInfo(props);
        PropUtils.setI18NPropertyInfo(i18n, props, XmlTableDataStorage.class, XML_BY_INFO, "File",
                "Select a XML file.", "fr.lorvetor.openmap.util.propertyEditor.FileTypePropertyEditor");
        props.put("initProperties", XML_BY_INFO);
        return props;
    }

    /**
     * A missing file does not throw here, because the parser logs it and keeps empty lists, so
     * initialized can become true with an empty table. Listeners are notified after both success
     * and failure, so they must check isReady.
     */
    public void initialize() {
        try {
            XmlTableParser parser = new XmlTableParser(xmlFile);
            // The column names are those the parser found in the first dataObject, passed through
            // getDataAttributesNamesToDisplay before reaching the table.
            dataTable.setTable(parser.getDataObjects(), getDataAttributesNamesToDisplay(parser.getColumnNames()), parser
                    .getOMGraphicsNames(), getDataAttributesNamesAliases());
            dataTableModel = new DataTableModel(dataTable);
            resetDataTableStoragePanel(dataTableModel);
            initialized = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            initialized = false;
        }
        fireDataStorageEvent();
    }

    @Override
    public JComponent getGUI() {
        JPanel panel = new JPanel();
        panel.add(DataStoragePropertyEditor.provideCustomPanel(this));
        return panel;
    }
}
