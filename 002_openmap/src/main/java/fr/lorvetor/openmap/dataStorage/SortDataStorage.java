/*
 * Presents the rows of a wrapped data storage in an order chosen by one column, a value format and
 * a direction. initialize copies every row of the source into a list and sorts it with a
 * comparator built from the sort column and format. It reverses the list for descending order,
 * then hands the list and the source's column names to the inherited table and notifies listeners.
 * The Swing panel only edits sortParameter, asc and selectedFormat, and nothing is re-sorted until
 * Validate calls initialize. The same three settings, plus the source's class and properties, are
 * saved and restored through a Properties prefix.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.Environment;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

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

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * a DataStorage that sort his dataStorage source<br/> if order is descending, we sort in reverse order with all else normal
 */
public class SortDataStorage extends RemovableInformationDataStorage {

	/**
	 * Key suffixes read and written under the scoped prefix followed by sortDataStorage., so
	 * prefix layer gives keys such as layer.sortDataStorage.ascOrder.
	 */
	public static final String dataStorageClassPropertyString = "dataStorageClass";
	public static final String sortDSPropertyString = "sortDataStorage";
	public static final String ascOrderPropertyString = "ascOrder";
	public static final String sortParameterPropertyString = "sortParameter";
	public static final String selectedFormatPropertyString = "selectedFormat";
	
    protected JPanel sortPanel;

    /**
     * sorted dataObjects
     */
    protected ArrayList<DataObject> dataObjects;
    protected DataObjectComparator dataObjectCpmparator;
    public DataObjectComparator getDataObjectCpmparator(){return dataObjectCpmparator;}

    /**
     * Value formats a sort column can be read as. Each constant pairs a label shown in the format
     * combo box with an inner format string, which is the date pattern for the date constants and
     * is also the value saved in the properties.
     */
    public static enum Format {
            STRING("string", "string"),
            NUMERIC("numeric","numeric"),
            DATE_1("date_yyyy.MM.dd", "yyyy.MM.dd"),
            DATE_2("date_dd-MM-yyyy", "dd-MM-yyyy"),
            DATE_3("date_yyyy/MM/dd", "yyyy/MM/dd"),
            DATE_CUSTOM("date_custom", "");

            private final String label;
            /**
             * Mutable, but enum constants are single shared instances, so a custom pattern set on
             * DATE_CUSTOM is seen by every SortDataStorage in the program.
             */
            private String innerFormat;
            private String propertyString;

            Format(String label, String innerFormat) {
                // The label is looked up through i18n once, when the enum class is initialised,
                // with the untranslated key as fallback; propertyString keeps the untranslated
                // key.
                this.label = Environment.getI18n().get(SortDataStorage.class, label, label);
                this.innerFormat = innerFormat;
                this.propertyString = label;
            }

            @Override
            public String toString() {return label;}
            
            /**
             * Enum.toString gives the constant name, such as DATE_1, because this enum's own
             * toString is overridden to return the label.
             */
            public String toSymbol() {return super.toString();}
            public String getPropertyString() {return propertyString;}
            public String getInnerFormat() {return innerFormat;}
            public void setInnerFormat(String format) {this.innerFormat = format;}
    }
    private Format selectedFormat = Format.STRING;

    private RefreshableStringComboBox comboColumns;
    private boolean asc;// How we sort : if asc, ascending order
    private String sortParameter; // the column name on which sorting is done

    public SortDataStorage(DataStorageListener dsl) {
        this(dsl, null);
    }

    public SortDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
        super(dsl, dataStorage);
        asc = true;// ascending order by default
    }

    @Override
    public boolean isReady() {
        // A sort column must be chosen as well; it comes from the properties or, once the panel is
        // built, defaults to the first data column.
        return getDataStorage() != null && getDataStorage().isReady() && sortParameter != null;
    }

    @Override
    public void initialize() {
        if (getDataStorage() == null || !getDataStorage().isReady()) {
            Debug.error("[SortDataStorage] can't initialize because dataStorage is not ready !!!!");
            return;
        }
        // The source rows are copied, so sorting reorders only this list and not the source's own
        // indexing; the list is rebuilt on each call.
        dataObjects = new ArrayList<DataObject>(getDataStorage().getCount());
        for (int i = 0; i < getDataStorage().getCount(); i++) {
            dataObjects.add(getDataStorage().getElementAt(i));
        }
        Collections.sort(dataObjects, DataObjectComparatorFactory.buildComparator(sortParameter, selectedFormat));
        // Collections.sort is stable, so reversing afterwards also flips rows that compare equal:
        // rows A then B with equal keys come out B then A in descending order.
        if (!asc) {
            Collections.reverse(dataObjects);
        }
        setTable();
        refreshGUI();
    }

    /**
     * Returns false before initialize has built the sorted list. Otherwise the table shows the
     * sorted rows with the source's own data and OM column names and aliases, since sorting adds
     * no columns, then the panel is told its structure changed and listeners are notified.
     */
    protected boolean setTable() {
        if (dataObjects == null) {
            return false;
        }
        dataTable.setTable(dataObjects,
                new ArrayList<String>(Arrays.asList(getDataStorage().getDefaultDataTableModel().getDataColumnNames())),
                new ArrayList<String>(Arrays.asList(getDataStorage().getDefaultDataTableModel().getOMColumnNames())),
                getDataStorage().getDataAttributesNamesAliases());
        ((DataTableStoragePanel) dtsp).fireStructureChanged();
        fireDataStorageEvent();
        return true;
    }
    
    /**
     * Has effect only while DATE_CUSTOM is selected; the format field calls it on every key
     * release, so the pattern follows the text as it is typed.
     */
    public void setCustomFormat(String f) {
        if (selectedFormat == Format.DATE_CUSTOM) {
            selectedFormat.setInnerFormat(f);
        }
    }

    /**
     * Refresh the internal GUI
     */
    public void refreshGUI() {
        // The combo exists only after getGUI has run; init reloads the source's column names and
        // reselects the current sort column.
        if (comboColumns != null) {
            comboColumns.init(getDataStorage().getDefaultDataTableModel().getDataColumnNames(), sortParameter);
        }
    }

    @Override
    public JComponent getGUI() {
        // Built once and reused, so later calls return the same panel whose widgets write into
        // this instance's fields.
        if (sortPanel != null) {
            return sortPanel;
        }
        sortPanel = new JPanel();

        /* creation of internal GUI elements */
        ActionListener comboColumnsListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Selecting a column only stores it; rows are re-sorted when Validate runs
                // initialize.
                sortParameter = (String) ((JComboBox) e.getSource()).getSelectedItem();
            }
        };
        comboColumns = new RefreshableStringComboBox(comboColumnsListener, getDataStorage().getDefaultDataTableModel().getDataColumnNames(), sortParameter);

        JButton validateButton = new JButton(i18n.get(this, "validate", "Validate"));
        validateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                initialize();
            }
        });

        /* putting these elements in parent panel */
        JPanel comboPanel = new JPanel(new GridLayout(4, 2));

        ButtonGroup bg =new  ButtonGroup();
        final JRadioButton bAsc = new JRadioButton(i18n.get(this, "ascOrder", "Ascending Order"));
        final JRadioButton bDesc = new JRadioButton(i18n.get(this, "descOrder", "Descending Order"));
        bAsc.setSelected(asc);
        bDesc.setSelected(!asc);
        bg.add(bAsc);
        bg.add(bDesc);
        
        
        // Only bAsc needs a listener: the ButtonGroup deselects bAsc when bDesc is picked, which
        // also fires itemStateChanged, so asc becomes false whenever descending is chosen.
        bAsc.addItemListener(new ItemListener() {
            public void	itemStateChanged(ItemEvent arg0) {
                asc = bAsc.isSelected();
            }
        } );
        
        // Cells fill the 4 by 2 grid row by row: the order buttons, then the sort column label and
        // combo, the format label and combo, and the custom format label and field.
        comboPanel.add(bAsc);
        comboPanel.add(bDesc);
        // The combo holds the Format constants themselves and shows their translated labels
        // through toString.
        JComboBox boxFormat = new JComboBox(Format.values());
        boxFormat.setSelectedItem(selectedFormat);

        comboPanel.add(new JLabel(i18n.get(this, "sortColumn", "Sort column ")));
        comboPanel.add(comboColumns);
        
        comboPanel.add(new JLabel(i18n.get(this, "columnFormat", "Column Format ")));
        comboPanel.add(boxFormat);

        final JLabel labCustom = new JLabel(i18n.get(this, "customFormat", "Custom Format "));
        comboPanel.add(labCustom);
        final JTextField fieldCustomFormat = new JTextField("");
        comboPanel.add(fieldCustomFormat);
        
        // The custom pattern row stays hidden until DATE_CUSTOM is picked in the format combo.
        labCustom.setVisible(false);
        fieldCustomFormat.setVisible(false);
        
        fieldCustomFormat.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                setCustomFormat(fieldCustomFormat.getText());
            }
        });

        boxFormat.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectedFormat = (Format) ((JComboBox) e.getSource()).getSelectedItem();
                
                labCustom.setVisible(selectedFormat == Format.DATE_CUSTOM);
                fieldCustomFormat.setVisible(selectedFormat == Format.DATE_CUSTOM);
            }
        });
        

        JPanel validatePanel = new JPanel();
        validatePanel.add(validateButton);

        sortPanel.setLayout(new BoxLayout(sortPanel, BoxLayout.Y_AXIS));
        sortPanel.add(comboPanel);
        sortPanel.add(validatePanel);
        // The wrapped storage's own panel is nested below, so its settings stay editable from
        // here.
        sortPanel.add(getDataStorage().getGUI());
        sortPanel.setBorder(BorderFactory.createTitledBorder(i18n.get(this, "sort", "Sort")));
        // When no sort column is known yet, the first data column name becomes the default, which
        // needs the source to have at least one data column.
        if ((sortParameter == null)||(sortParameter.equals(""))) {
				sortParameter = getDataStorage().getDefaultDataTableModel().getDataColumnNames()[0];
		}
        return sortPanel;
    }

    /* PROPERTIES */
    @Override
    public void setProperties(String prefix, Properties properties) {
        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        super.setProperties(prefix, properties);
        // Own keys live one level deeper, under sortDataStorage., and the wrapped storage is
        // loaded with that same deeper prefix, nesting its keys inside this storage's.
        prefix = PropUtils.getScopedPropertyPrefix(prefix) + sortDSPropertyString + ".";

        String dsClassName = properties.getProperty(prefix + dataStorageClassPropertyString, "");
        // Without a source class nothing else is read, leaving order, column and format at their
        // current values.
        if (dsClassName.equals("")) {
            return;
        }
        setDataStorage(Util.loadDataStorage(dsClassName, prefix, properties, this));

        asc = PropUtils.booleanFromProperties(properties, prefix + ascOrderPropertyString, true);
        sortParameter = properties.getProperty(prefix + sortParameterPropertyString, "");
        String innerFormat = properties.getProperty(prefix + selectedFormatPropertyString, Format.STRING.getInnerFormat());
        selectedFormat = Format.DATE_CUSTOM;
        // The saved string is matched against each constant's inner format, not its name. With no
        // match it stays DATE_CUSTOM and becomes the custom pattern: numeric selects NUMERIC,
        // while dd/MM/yy selects DATE_CUSTOM with that pattern. The loop has no break, so the last
        // match wins.
        for (Format f : Format.values()) {
            if (f.getInnerFormat().equals(innerFormat)) {
                selectedFormat = f;
            }
        }
        if (selectedFormat == Format.DATE_CUSTOM) {
            selectedFormat.setInnerFormat(innerFormat);
        }
        // initialize returns early with an error message if the loaded source is not ready.
        this.initialize();
    }

    @Override
    public Properties getProperties(String prefix, Properties properties) {
        properties = super.getProperties(prefix, properties);
        prefix = PropUtils.getScopedPropertyPrefix(prefix) + sortDSPropertyString + ".";
        // A null sort column is written as an empty string; setProperties reads it back as empty,
        // and getGUI later replaces it with the first column.
        properties.put(prefix + sortParameterPropertyString, sortParameter == null ? "" : sortParameter);
        properties.put(prefix + ascOrderPropertyString, String.valueOf(asc));
        // Saves the inner format rather than the constant name; setProperties maps it back by
        // matching inner formats.
        properties.put(prefix + selectedFormatPropertyString, selectedFormat.getInnerFormat());

        if (getDataStorage() != null) {
            properties.put(prefix + dataStorageClassPropertyString, getDataStorage().getClass().getCanonicalName());
            properties = getDataStorage().getProperties(prefix, properties);
        }

        return properties;
    }
}
