package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.Environment;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;
import fr.lorvetor.openmap.dataStorage.dataTypes.TNumeric;
import fr.lorvetor.openmap.dataStorage.gui.DataTableStoragePanel;
import fr.lorvetor.openmap.gui.RefreshableStringComboBox;
import fr.lorvetor.openmap.util.Util;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/** Data storage that sorts its data from another data storage on a given column attribute.
* 
*/

public class SortDataStorage  extends RemovableInformationDataStorage {
    
    /** The property string for the data storage. */
    public final static String dataStorageClassPropertyString = "dataStorageClass";
    /** The property string for the sort data storage. */
    public final static String sortDSPropertyString = "sortDataStorage";
    /** The property string for the ascOrder. */
    public final static String ascOrderPropertyString = "ascOrder";
    /** The property string for the sort parameter. */
    public final static String sortParameterPropertyString = "sortParameter";
    /** The property string for the selected format. */
    public final static String selectedFormatPropertyString = "selectedFormat";        
    
    
    
    /** The data objects. */
    protected ArrayList<DataObject> dataObjects;
    
    /** The data object comparator. */
    protected DataObjectComparator dataObjectCpmparator;
    
    /**
     * Gets the data object comparator.
     * 
     * @return the data object cpmparator
     */
    public DataObjectComparator getDataObjectCpmparator() {
        return dataObjectCpmparator;
    }

    /** The different Format. */
    public enum Format{

        /** The Geom */
        GEOM("", ""),
        
        /** The String */
        STRING("string", "string"),
        
        /** The Numeric */
        NUMERIC("numeric", "numeric"),
        
        /** The Date_1 */
        DATE_1("date_yyyy.MM.dd", "yyyy.MM.dd"),
        
        /** The Date_2 */
        DATE_2("date_dd-MM-yyyy", "dd-MM-yyyy"),
        
        /** The Date_3 */
        DATE_3("date_yyyy/MM/dd", "yyyy/MM/dd"),
        
        /** The Custom Date */
        DATE_CUSTOM("date_custom", "");
        
        /**
         * The label is translated once when the enum loads; propertyString keeps the untranslated
         * key.
         */
        private final String label;

        /** The inner format (format for time). */
        private String innerFormat;
        
        /** The property string. */
        private String propertyString;
        
        /**
         * Private constructor.
         * @param label the label of the format
         * @param innerFormat the format
         */
        private Format(String label, String innerFormat) {
            this.label = Environment.getI18n().get(SortDataStorage.class, label, label);
            this.innerFormat = innerFormat;
            this.propertyString = label;
        }

        /**Gets the label. */
        @Override
        public String toString() {
            return label;
        }
   
        /**
         * Gets the symbol.
         * @return the symbol
         */
        public String toSymbol() {
            // toString is overridden to return the label, so the constant name is obtained through
            // super.
            return super.toString();
        }

        /**
         * Gets the property string.
         * @return the property string
         */
        public String getPropertyString(){
            return propertyString;
        }
        
        /**
         * Gets the inner format.
         * @return the inner format
         */
        public String getInnerFormat(){
            return innerFormat;
        }

        /**
         * Sets the inner format (used for DATE_CUSTOM).
         * @param format the inner format
         */
        public void setInnerFormat(String format){
            // Enum constants are shared, so this changes DATE_CUSTOM for every SortDataStorage in
            // the JVM.
            this.innerFormat = format;
        }

        /**
         * Gets an example of Format from a given Data Type.
         * 
         * @param dt the data type
         * @return the Format
         */
        public static Format getFormat(DataType dt) {
            // Only numeric types map to NUMERIC; every other type, dates included, maps to STRING.
            if(dt instanceof TNumeric){
                return NUMERIC;
            } else {
                return STRING;
            }
        }
    };
    
    /** The ascending (or descending) order. */
    private boolean asc;
    
    /** The sort parameter. */
    private String sortParameter;
    
    /** The selected format. */
    private Format selectedFormat = Format.STRING;
    
    /** The combo columns. */
    private RefreshableStringComboBox comboColumns;

    /** The graphic user interface. */
    protected JPanel guiPanel;

    /**
     * Constructs an SortDataStorage.
     * 
     * @param dsl see {@link DataStorage#DataStorage(DataStorageListener)}
     */
    public SortDataStorage(DataStorageListener dsl) {
        this(dsl, null);
    }
    
    /**
     * Instantiates a new sort data storage.
     * @param dsl see {@link DataStorage#DataStorage(DataStorageListener)}
     * @param dataStorage the data storage from which it takes the data
     */
    public SortDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
        super(dsl, dataStorage);
        // Ascending unless properties or the GUI say otherwise.
        asc = true;
        setIconName("sort.png");
    }

    /**
     * Instantiates a new sort data storage.
     * @param dsl see {@link DataStorage#DataStorage(DataStorageListener)}
     * @param dataStorage the data storage from which it takes the data
     * @param format the format
     */
    public SortDataStorage(DataStorageListener dsl, DataStorage dataStorage, Format format) {
        this(dsl, dataStorage);
        selectedFormat = format;
    }
    
    @Override
    /** initialize the data storage and fire an event if it is ready. */
    public void initialize() {
        setInitialized(false);
        // While the source is missing or not ready, this stays uninitialized and fires no event.
        if(getDataStorage() == null || !getDataStorage().isReady()){
            return;
        }
      // Sorts a copy; the source's own order is never changed.
      dataObjects = new ArrayList<DataObject>(getDataStorage().getCount());

        for (int i = 0; i < getDataStorage().getCount(); i++) {
            dataObjects.add(getDataStorage().getElementAt(i));
        }
        Collections.sort(dataObjects, DataObjectComparatorFactory.buildComparator(sortParameter, selectedFormat));
        // Descending is the reversed ascending sort. Because Collections.sort is stable, equal
        // keys also come out in reverse source order.
        if(!asc) {
            Collections.reverse(dataObjects);
        }
        setTable();
        refreshGUI();
    }

    /**
     * Sets the table.
     * @return true if the table is set
     */
    protected boolean setTable() { 
        // Without a source table model, initialized stays false and no event is fired.
        if(dataObjects == null || getDataStorage() == null || getDataStorage().getDefaultDataTableModel() == null){
            return false;
        }
        // The source model's column names, types and aliases are reused so the sorted table shows
        // the same columns.
        dataTable.setTable(dataObjects, 
                new ArrayList<String>(Arrays.asList(getDataStorage().getDefaultDataTableModel().getDataColumnNames())),
                new ArrayList<String>(Arrays.asList(getDataStorage().getDefaultDataTableModel().getOMColumnNames())),
                getDataStorage().getDataAttributesNamesAliases(),
                new ArrayList<DataType>(Arrays.asList(getDataStorage().getDefaultDataTableModel().getDataColumnsTypes())));
        ((DataTableStoragePanel) dtsp).fireStructureChanged();
        // Marked initialized only after the table is filled, then listeners are notified.
        setInitialized(true);
        fireDataStorageEvent();
        return true;
    }

    /**
     * Sets the custom format.
     * @param f the new custom format
     */
    public void setCustomFormat(String f) {
        // Ignored unless DATE_CUSTOM is the selected format.
        if(selectedFormat == Format.DATE_CUSTOM) {
            selectedFormat.setInnerFormat(f);
        }
    }

    @Override
    /** refreshGUI. */
    public void refreshGUI() {
        super.refreshGUI();
        if( comboColumns == null || getDataStorage() == null || getDataStorage().getDefaultDataTableModel() == null) {
            return;
        }

        comboColumns.init(getDataStorage().getDefaultDataTableModel().getDataColumnNames(), sortParameter);
    }

    @Override
    /**
     * Gets the GUI.
     * 
     * @return the GUI
     */
    protected JComponent getRemovableDataStorageGUI() {
        // Built once; later calls return the cached panel, and refreshGUI keeps its column combo
        // current.
        if(guiPanel != null) {
            return guiPanel;
        }
        
        guiPanel = new JPanel();

        final JComboBox<Format> boxFormat = new JComboBox<Format>(Format.values());

        ActionListener comboColumnsListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                sortParameter = (String) ((JComboBox<String>)e.getSource()).getSelectedItem();
                // Picking a column resets the format to that column type's default, overriding a
                // manual choice.
                boxFormat.setSelectedItem(Format.getFormat(getDataStorage().getDefaultDataTableModel().getColumnType(sortParameter)));
            }
        };
        
        // Null column names when there is no source or no table model.
        String[] dataColumnNames = getDataStorage() == null ? null : 
            getDataStorage().getDefaultDataTableModel() == null ? null :
            getDataStorage().getDefaultDataTableModel().getDataColumnNames();
        comboColumns = new RefreshableStringComboBox(comboColumnsListener, dataColumnNames, sortParameter);

        JButton validateButton = new JButton(i18n.get(this, "validate", "Validate"));
        validateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Nothing is re-sorted until Validate is pressed.
                initialize();
            }
        });
        

        // Four rows: order buttons, sort column, column format, custom format.
        JPanel comboPanel = new JPanel(new GridLayout(4, 2));
        //create and add RadioButton

        ButtonGroup bg = new ButtonGroup();
        final JRadioButton bAsc = new JRadioButton(i18n.get(this, "ascOrder", "Ascending Order"));
        JRadioButton bDesc = new JRadioButton(i18n.get(this, "descOrder", "Descending Order"));
        bAsc.setSelected(asc);
        bDesc.setSelected(!asc);
        bg.add(bAsc);
        bg.add(bDesc);
        // One listener is enough: the ButtonGroup deselects bAsc when bDesc is chosen.
        bAsc.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent arg0) {
				asc = bAsc.isSelected();
			}
        });
        
        comboPanel.add(bAsc);
        comboPanel.add(bDesc);

        // Set before boxFormat's listener is attached, so this call does not fire it.
        boxFormat.setSelectedItem(selectedFormat);
        comboPanel.add(new JLabel(i18n.get(this, "sortColumn", "Sort column ")));
        comboPanel.add(comboColumns);
        comboPanel.add(new JLabel(i18n.get(this, "columnFormat", "Column Format ")));
        comboPanel.add(boxFormat);
        
        final JLabel labCustom =  new JLabel(i18n.get(this, "customFormat", "Custom Format "));
        comboPanel.add(labCustom);
        final JTextField fieldCustomFormat =  new JTextField("");
        comboPanel.add(fieldCustomFormat);            
        // Hidden until DATE_CUSTOM is picked in boxFormat.
        labCustom.setVisible(false);
        fieldCustomFormat.setVisible(false);
        fieldCustomFormat.addKeyListener(new KeyAdapter(){
            @Override
            public void keyReleased(KeyEvent evt) { 
                setCustomFormat(fieldCustomFormat.getText());
            }
        });
        
        boxFormat.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectedFormat = (Format) boxFormat.getSelectedItem();
                labCustom.setVisible(selectedFormat == Format.DATE_CUSTOM);
                fieldCustomFormat.setVisible(selectedFormat == Format.DATE_CUSTOM);
            }
        });
            
        JPanel validatePanel = new JPanel();
        validatePanel.add(validateButton);
        
        guiPanel.setLayout(new BoxLayout(guiPanel, BoxLayout.Y_AXIS));
        guiPanel.add(comboPanel);
        guiPanel.add(validatePanel);
        
        // Defaults to the first column and its type's format. Any failure (no source, no model, no
        // columns) leaves sortParameter unset. boxFormat's listener is attached now, so
        // selectedFormat follows.
        if(sortParameter == null || sortParameter.equals("")) {         
            try {
                sortParameter = getDataStorage().getDefaultDataTableModel().getDataColumnNames()[0];
                boxFormat.setSelectedItem(Format.getFormat(getDataStorage().getDefaultDataTableModel().getColumnType(sortParameter)));
            } catch(Exception e1) {
                
            }
        }

        return guiPanel;
    }
    
    
    @Override
    /**
     * Gets its properties
     * @return the properties string
     */
    public Properties getProperties(String prefix, Properties properties) {
        properties = super.getProperties(prefix, properties);
        // Keys nest under "sortDataStorage."; with prefix "a" this gives
        // "a.sortDataStorage.ascOrder". The source's own properties are written under the same
        // nested prefix.
        prefix = PropUtils.getScopedPropertyPrefix(prefix) + sortDSPropertyString + ".";
        properties.put(prefix + sortParameterPropertyString, sortParameter);
        properties.put(prefix + ascOrderPropertyString, String.valueOf(asc));
        // Saves the inner format text, not the constant name; setProperties maps it back.
        properties.put(prefix + selectedFormatPropertyString, selectedFormat.getInnerFormat());
        if(getDataStorage() != null) {
            // The class name lets setProperties rebuild the source with Util.loadDataStorage.
            properties.put(prefix + dataStorageClassPropertyString, getDataStorage().getClass().getCanonicalName());
            properties = getDataStorage().getProperties(prefix, properties);
        }
        return properties;
    }
    
    @Override
    /**
     * Sets its properties from a given String of properties
     * @param prefix the prefix of the properties
     * @param properties the properties
     */
    public void setProperties(String prefix, Properties properties) {
        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        super.setProperties(prefix, properties);
        prefix = PropUtils.getScopedPropertyPrefix(prefix) + sortDSPropertyString + ".";
        String dsClassName = properties.getProperty(prefix + dataStorageClassPropertyString, "");
        // Without a source class, order, column and format are not read and no sort is run.
        if("".equals(dsClassName)) {
            return;
        }
        
        setDataStorage(Util.loadDataStorage(dsClassName, prefix, properties, this));

        asc = PropUtils.booleanFromProperties(properties, prefix + ascOrderPropertyString, true);
        sortParameter = properties.getProperty(prefix + sortParameterPropertyString, "");
        String innerFormat = properties.getProperty(prefix + selectedFormatPropertyString, "string");

        // Text matching no constant becomes DATE_CUSTOM with that text. When several constants
        // match, the last one in declaration order wins.
        selectedFormat = Format.DATE_CUSTOM;
        for(Format f : Format.values()) {
            if(f.getInnerFormat().equals(innerFormat)) {
                selectedFormat = f;
            }
        }
        if(selectedFormat == Format.DATE_CUSTOM) {
            selectedFormat.setInnerFormat(innerFormat);
        }
        // The sort runs as soon as properties are loaded.
        initialize();
    }
}
