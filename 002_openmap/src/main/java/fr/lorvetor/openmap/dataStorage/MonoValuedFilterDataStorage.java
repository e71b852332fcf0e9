/*
 * Filters the rows of a wrapped data storage down to those whose value in one chosen column equals
 * one chosen value, and can step through those values in a cycle. createKeyMap groups every row by
 * the string form of its column value into a sorted map, plus a catch-all entry that holds all
 * rows; setFilterColumnValue or the index setters then pick one group for the table. initialize
 * needs the wrapped storage to be ready, and it sets the column before the value because the value
 * setter does nothing until the key list exists. Swing panels show and change the column and
 * value, AnimationDSEventManager is told of add, change and remove, and an exporter advances the
 * value repeatedly.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.animation.MetaAnimator;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.layer.dataDisplayLayer.SimpleDataDisplayLayer;
import fr.lorvetor.openmap.util.ImageExporter;
import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MonoValuedFilterDataStorage extends FilterDataStorage {

    /**
     * Property keys; getProperties writes them and setProperties reads them back, both under the
     * scoped prefix followed by animationDSPropertyString and a dot.
     */
    public final static String filterColumnNamePropertyString = "filterColumnName";
    public final static String filterColumnValuePropertyString = "filterColumnValue";
    public final static String modePropertyString = "mode";
    public final static String dataStorageClassPropertyString = "dataStorageClass";
    public final static String animationDSPropertyString = "animationDS";

    // filter column value -> data objects having that value
    protected Map<String, ArrayList<DataObject>> keyMap;

    /**
     * Localized label that createKeyMap also uses as a key: it is always the last entry of
     * keyValues and maps to the list of every row.
     */
    public final static String noFilter = i18n.get(MonoValuedFilterDataStorage.class, "noFilter", "-- no Filter --");

    // Swing GUI:
    protected Box animationGUI;

    private Exporter exporter;

    private boolean exportMode;

    private JLabel columnLabel;

    private JLabel valueLabel;

    private JComboBox metaGUI;

    private MetaAnimator metaAnimator;

    /**
     * Empty means no value chosen yet; the panel then shows a "Not configured" label instead.
     */
    private String filterColumnValue = "";

    /**
     * Position of filterColumnValue in keyValues, or -1 when none is selected.
     */
    private int filterColumnValueIndex = -1;

    public MonoValuedFilterDataStorage(DataStorageListener dsl) {
        super(dsl);
    }

    public MonoValuedFilterDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
        this(dsl, dataStorage, null);
    }

    public MonoValuedFilterDataStorage(DataStorageListener dsl, DataStorage dataStorage, String filterColumnName) {
        super(dsl, dataStorage, filterColumnName);
        initialize();
    }

    public void setMetaAnimator(MetaAnimator metaAnimator) {
        this.metaAnimator = metaAnimator;
    }

    /**
     * The panel is rebuilt from scratch and repainted so the change shows at once.
     */
    public void setExportMode(boolean mode) {
        exportMode = mode;
        initFilterExpressionPanel();
        filterExpressionPanel.updateUI();
    }

    public String getFilterColumnName() {
        return filterColumnName;
    }

    /**
     * Changing the column rebuilds the whole grouping, so the previous value's group is gone until
     * a value is set again.
     */
    @Override
    protected void setFilterColumnName(String name) {
        filterColumnName = name;
        Debug.message("Animation", "[MonoValuedFilterDataStorage] (re)init index for filterColumnName: " + name);
        createKeyMap(getDataStorage());
        Debug.message("Animation", "[MonoValuedFilterDataStorage] (re)init index for filterColumnName: " + name + " done");
        updateColumnLabel();
    }

    /**
     * Yields an empty list before any grouping exists, and null when the current value is not one
     * of the keys.
     */
    @Override
    protected ArrayList<DataObject> getFilteredData() {
        if (keyMap == null) {
            return new ArrayList<>();
        }
        ArrayList<DataObject> ret = keyMap.get(filterColumnValue);
        return keyMap.get(filterColumnValue);
    }

    /**
     * Returns false and keeps any earlier map when the storage is not ready or no column is set;
     * otherwise it replaces keyMap and keyValues.
     */
    protected boolean createKeyMap(DataStorage dataStorage) {
        if (dataStorage == null || !dataStorage.isReady()) {
            Debug.message("DataStorage", "[MonoValuedFilterDataStorage] dataStorage " + dataStorage + "not ready, skip keyMap creation");
            return false;
        }
        if (filterColumnName == null || "".equals(filterColumnName)) {
            Debug.message("DataStorage", "[MonoValuedFilterDataStorage] filterColumnName unset, skip keyMap creation");
            return false;
        }

        // first pass: collect the distinct values, sorted, plus the "no filter" entry
        keyMap = new TreeMap<>(comparator);
        for (int i = 0; i < dataStorage.getCount(); i++) {
            Object d = dataStorage.getElementAt(i).getData(filterColumnName);
            // A null cell is grouped under the empty string, so rows without a value still form a
            // group of their own.
            keyMap.put(d == null ? "" : d.toString(), null);
        }
        // The array gets one slot more than there are keys; toArray fills the first slots in map
        // order and the spare last slot is then set to the catch-all label. Example: distinct
        // values "a" and "b" give ["a", "b", noFilter].
        keyValues = keyMap.keySet().toArray(new String[keyMap.keySet().size() + 1]);
        keyValues[keyValues.length - 1] = noFilter;
        // Every key, the catch-all included, gets a fresh empty list before the rows are
        // distributed.
        for (String value : keyValues) {
            keyMap.put(value, new ArrayList<>());
        }
        ArrayList<DataObject> fullData = keyMap.get(noFilter);
        keyMap.put(noFilter, fullData);
        // second pass: group the data objects by value
        for (int i = 0; i < dataStorage.getCount(); i++) {
            DataObject data = dataStorage.getElementAt(i);
            Object d = data.getData(filterColumnName);
            String value = d == null ? "" : d.toString();
            keyMap.get(value).add(data);
            // Each row goes into its own value's list and also into the catch-all list, so
            // selecting noFilter shows all rows.
            fullData.add(data);
        }
        Debug.message("DataStorage", "[MonoValuedFilterDataStorage] keyMap created");
        return true;
    }

    public String getFilterColumnValue() {
        return filterColumnValue;
    }

    protected int getFilterColumnValueIndex() {
        return filterColumnValueIndex;
    }

    /**
     * A null value, or a call before the first grouping, is ignored. The index is looked up again
     * so that cycling continues from the chosen value.
     */
    public void setFilterColumnValue(String value) {
        if (value == null || keyValues == null) {
            return;
        }
        filterColumnValue = value;
        filterColumnValueIndex = getIndexOfKeyValue(filterColumnValue);
        setTable();
        updateValueLabel();
    }

    /**
     * An index that getKeyValueAt rejects with IndexOutOfBoundsException clears the selection back
     * to "" and -1. Unlike setFilterColumnValue, this does not refresh the value label.
     */
    protected void setFilterColumnValueIndex(int index) {
        filterColumnValueIndex = index;
        try {
            filterColumnValue = getKeyValueAt(index);
        } catch (IndexOutOfBoundsException e) {
            filterColumnValue = "";
            filterColumnValueIndex = -1;
        }

        setTable();
    }

    protected int incrFilterColumnValueIndex() {
        return incrFilterColumnValueIndex(true);
    }

    /**
     * Expects keyValues to be built. The next index wraps to 0 on reaching the last slot, so the
     * catch-all entry is skipped when cycling. Example: ["a", "b", noFilter] with index 1 gives 2,
     * which is not below 2, so it becomes 0; from -1 it gives 0. With setFilter false only the
     * next index is computed.
     */
    protected int incrFilterColumnValueIndex(boolean setFilter) {
        AnimationDSEventManager.fireChangedAnimation(this);
        int index = filterColumnValueIndex + 1;
        if (index < 0) {
            index = 0;
        }
        if (index >= keyValues.length - 1) {
            index = 0;
        }
        if (setFilter) {
            setFilterColumnValueIndex(index);
        }
        return index;
    }

    @Override
    public boolean removeItSelf() {
        boolean removed = super.removeItSelf();
        AnimationDSEventManager.fireRemoveAnimation(this);
        return removed;
    }

    /**
     * With no stored class name only the superclass properties are applied and the wrapped storage
     * stays as it is. Otherwise a new storage is loaded from the nested prefix and initialize
     * rebuilds the grouping with the stored column and value.
     */
    @Override
    public void setProperties(String prefix, Properties properties) {
        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        super.setProperties(prefix, properties);
        prefix = PropUtils.getScopedPropertyPrefix(prefix) + animationDSPropertyString + ".";
        String dsClassName = properties.getProperty(prefix + dataStorageClassPropertyString, "");
        if ("".equals(dsClassName)) {
            return;
        }
        setDataStorage(Util.loadDataStorage(dsClassName, prefix, properties, this));
        filterColumnName = properties.getProperty(prefix + filterColumnNamePropertyString, "");
        filterColumnValue = properties.getProperty(prefix + filterColumnValuePropertyString, "");
        initialize();
    }
    /**
     * Makes sure the add-animation event goes out only once, even though setProperties can run
     * initialize again.
     */
    private boolean addAnimationFired = false;

    @Override
    public void initialize() {

        // Returning here leaves the table, grouping and selection untouched.
        if (getDataStorage() == null || !getDataStorage().isReady()) {
            Debug.message("DataStorage", "[MonoValuedFilterDataStorage] can't initialize because dataStorage is not ready !!!!");
            return;
        }
        setColumnNames();
        dataTableModel = new DataTableModel(dataTable);
        resetDataTableStoragePanel(dataTableModel);

        // Column first, because setFilterColumnValue returns early while keyValues is null.
        setFilterColumnName(filterColumnName);
        setFilterColumnValue(filterColumnValue);
        if (!addAnimationFired) {
            addAnimationFired = true;
            AnimationDSEventManager.fireAddAnimation(this);
        }

    }

    @Override
    public Properties getProperties(Properties properties) {
        return getProperties("", properties);
    }

    @Override
    public Properties getProperties(String prefix, Properties properties) {
        // The wrapped storage's class name is stored so setProperties can recreate it, and its own
        // properties go under the same nested prefix. A null column name is stored as "".
        properties = super.getProperties(prefix, properties);
        prefix = PropUtils.getScopedPropertyPrefix(prefix) + animationDSPropertyString + ".";
        if (getDataStorage() != null) {
            properties.put(prefix + dataStorageClassPropertyString, getDataStorage().getClass().getCanonicalName());
            properties = getDataStorage().getProperties(prefix, properties);
        }
        String fcol = getFilterColumnName() == null ? "" : getFilterColumnName();
        properties.put(prefix + filterColumnNamePropertyString, fcol);
        properties.put(prefix + filterColumnValuePropertyString, getFilterColumnValue());
        return properties;
    }

    @Override
    public boolean isReady() {
        return getDataStorage() != null && getDataStorage().isReady();
    }

    /**
     * The same panel is reused and emptied each time. Without a data storage it keeps only an
     * empty grid and sets a warning. columnLabel and valueLabel are kept in fields so the update
     * methods can change their text later.
     */
    @Override
    public void initFilterExpressionPanel() {
        if (filterExpressionPanel == null) {
            filterExpressionPanel = new JPanel(new BorderLayout());
        }
        filterExpressionPanel.removeAll();
        JPanel gridPanel;
        gridPanel = new JPanel(new GridLayout(2, 2));

        filterExpressionPanel.setBorder(BorderFactory.createTitledBorder(i18n.get(this, "filter", "Filter")));

        filterExpressionPanel.add(gridPanel, BorderLayout.CENTER);
        if (getDataStorage() == null) {
            warningMessage.setText(i18n.get(MonoValuedFilterDataStorage.class, "noDSWarning", "<html><font color='red'>No data storage</font></html>"));
            return;
        }
        gridPanel.add(new JLabel(i18n.get(MonoValuedFilterDataStorage.class, "filterAttribute", "Filter attribute ")));
        columnLabel = new JLabel(filterColumnName);
        gridPanel.add(columnLabel);
        gridPanel.add(new JLabel(i18n.get(this, "filtervalue", "Filter value")));
        if (filterColumnValue == null || "".equals(filterColumnValue)) {
            valueLabel = new JLabel(i18n.get(MonoValuedFilterDataStorage.class, "notConfigured", "Not configured"));
            valueLabel.setFont(new Font("Arial", Font.ITALIC, 12));
        } else {
            valueLabel = new JLabel(filterColumnValue);
        }

        gridPanel.add(valueLabel);
        // The Configure button appears only when a MetaAnimator has been supplied, and it opens
        // that animator's popup.
        if (metaAnimator != null) {
            JButton confFilterButton = new JButton(i18n.get(MonoValuedFilterDataStorage.class, "configure", "Configure"));

            JPanel wrapConf = new JPanel();
            confFilterButton.setBackground(Color.gray);
            confFilterButton.setOpaque(false);
            wrapConf.add(confFilterButton);

            filterExpressionPanel.add(wrapConf, BorderLayout.SOUTH);

            confFilterButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent event) {
                    metaAnimator.popup();
                }
            });
        }

        updateMetaGUI(filterColumnName);
    }

    /**
     * Built once and then reused; the first call needs a data storage, whose own GUI is stacked
     * under the filter panel.
     */
    @Override
    public JComponent getGUI() {
        if (animationGUI == null) {
            animationGUI = Box.createVerticalBox();
            initFilterExpressionPanel();
            animationGUI.add(getFilterExpressionPanel());
            animationGUI.add(getDataStorage().getGUI());
        }
        return animationGUI;
    }

    /**
     * Cleared while the combo box is filled or selected by code, because JComboBox fires action
     * events for those changes too; otherwise each refill would reset the column and rebuild the
     * grouping.
     */
    boolean metaGUIIsActive = false;

    /**
     * Built once from the wrapped storage's display column names. A selection maps the combo index
     * to the real column name through the table model, rebuilds the grouping and fires a change
     * event.
     */
    public JComponent getMetaGUI() {
        Debug.message("Animaton", "[MonoValuedFilterDataStorage] GET METAGUI " + dataColumnNames.size());
        if (metaGUI == null) {
            String[] dataColumnNames = getDataStorage().getDefaultDataTableModel().getDataColumnNames();
            metaGUI = new JComboBox(dataColumnNames);
            metaGUI.setSelectedItem(Arrays.asList(dataColumnNames).contains(filterColumnName) ? filterColumnName : null);
            metaGUI.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    if (!metaGUIIsActive) {
                        return;
                    }
                    if (getDataStorage() != null) {
                        int index = ((JComboBox) e.getSource()).getSelectedIndex();
                        if (index >= 0) {
                            setFilterColumnName(getDataStorage().getDefaultDataTableModel().getRealColumnName(index));
                        }
                        AnimationDSEventManager.fireChangedAnimation(MonoValuedFilterDataStorage.this);
                    }

                }
            });

            Debug.message("Animation", "[MonoValuedFilterDataStorage] GET METAGUI \"" + filterColumnName + "\" " + Arrays.asList(dataColumnNames).contains(filterColumnName));
            metaGUIIsActive = true;
        }
        return metaGUI;
    }

    /**
     * Refills the combo box from the inherited column names. With a null argument it selects the
     * current column's position, or clears the selection when that column is absent; otherwise it
     * selects the given name, and an empty string clears the selection.
     */
    public void updateMetaGUI(String filter) {

        if (metaGUI == null) {
            return;
        }
        metaGUIIsActive = false;
        metaGUI.removeAllItems();
        int index = -1;
        int i = 0;
        for (String columnName : dataColumnNames) {
            metaGUI.addItem(columnName);
            if (columnName.equals(filterColumnName)) {
                index = i;
            }
            i++;
        }
        if (filter == null) {
            metaGUI.setSelectedIndex(index);
        } else {
            metaGUI.setSelectedItem("".equals(filter) ? null : filter);
        }
        metaGUIIsActive = true;
        Debug.message("Animation", "[MonoValuedFilterDataStorage] UPDATE METAGUI \"" + filter + "\" \"" + filterColumnName + "\", index: " + index);
    }

    /**
     * True only when the listener is a SimpleDataDisplayLayer.
     */
    public boolean isOnTop() {
        return getDataStorageListener() instanceof SimpleDataDisplayLayer;
    }

    public JComponent getFilterExpressionPanel() {
        return filterExpressionPanel;
    }

    /**
     * The exporter is created on the first call only; later calls reuse it and ignore the new
     * folder and type until stopExport discards it. Its action moves the filter to the next value.
     */
    public void export(String folder, ImageExporter.ImageType type) {
        if (exporter == null) {
            exporter = new Exporter(folder, new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    incrFilterColumnValueIndex();
                }
            }, type);
        }
        exporter.start();
    }

    /**
     * Expects an earlier export call.
     */
    public void stopExport() {
        exporter.stopThread();
        exporter = null;
    }

    public String getFullName() {
        return getLayer().getName();
    }

    @Override
    public String getName() {
        return super.getName() + " [" + filterColumnName + "]";
    }

    /**
     * True when a non-empty column name is set, whether or not a value has been chosen.
     */
    public boolean isSet() {
        return getFilterColumnName() != null && !"".equals(getFilterColumnName());
    }

    public void updateValueLabel() {
        if (valueLabel != null) {
            valueLabel.setText(filterColumnValue);
        }
    }

    public void updateColumnLabel() {
        if (columnLabel != null) {
            columnLabel.setText(filterColumnName);
        }
    }

    public String getVariableValueAsString() {
        return getVariableValueAsString("=");
    }

    /**
     * Joins the column and value with the separator, for example column "year", value "1990" and
     * "=" give "year=1990".
     */
    public String getVariableValueAsString(String sep) {
        return filterColumnName + sep + filterColumnValue;
    }
}
