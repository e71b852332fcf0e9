/*
 * Edits a set of cascading value filters over the columns of a CSV file and stores them as
 * properties. The file name, separator, header flag and column types come from four source editors
 * through addSource and refresh. setValue and reconstructFilters rebuild one FilterElement panel
 * per filter in filterBox, followed by a combo box that adds filters. refreshFilterCache reads the
 * file and counts each filter's values only over rows that pass every earlier filter. At most one
 * filter is edited at a time, tracked by activeFilter: Edit or Add claims it, and Set or Remove
 * releases it to -1.
 */
package fr.lorvetor.openmap.util.propertyEditor;

import au.com.bytecode.opencsv.CSVReader;

import com.bbn.openmap.I18n;
import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.Environment;
import fr.lorvetor.openmap.dataStorage.CSVFileDataStorage;
import fr.lorvetor.openmap.dataStorage.dataTypes.DataTypeImportManager;
import fr.lorvetor.openmap.util.LorvetorPropUtils;
import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * Object editor allowing the filter definition
 */
public class FilterPropertyEditor extends DependentPropertyEditor implements PropertyConsumer {

    /** Actual graphic filter panel */
    private Box filterBox;

    /**
     * Index of the active filter
     * (modification in progress, -1 if none)
     * Must be synchronized on
     */
    private Integer activeFilter = -1;

    /** Whether the filter value cache has been loaded */
    private boolean initializedFilters = false;

    /** List of column to creates filters */
    private String[] importColumnsNames;

    /**
     * Input file columns values (to do not open it twice)
     */
    private ArrayList<TreeSet<String>> filterCache;

    /**
     * Input file columns values occurrences (to do not open it twice)
     */
    private ArrayList<HashMap<String, Integer>> filterCacheOccurence;

    /** From where obtaining needed and used values */
    private final String[] sources = new String[]{"csv.info", "namesInRow1","CSVSeparator","attributesToLoad"};
    /**
     * Source editors recorded by addSource; refresh rereads their text to detect a change since
     * the values below were stored.
     */
    private PropertyEditor fileEditor = null;
    private PropertyEditor separatorEditor = null;
    private PropertyEditor colNameInHeaderEditor = null;
    private TypesPropertyEditor typeEditor = null;

    /* Property sources */
    private String file = null;
    /**
     * Only the first character of the unescaped separator is passed to the CSV reader, so it must
     * not be empty once a file is read.
     */
    private String separator = ",";
    private boolean colNameInHeader = true;
    /**
     * Column description from the types editor; while it is null, reconstructFilters does nothing.
     */
    private DataTypeImportManager tableTypes;

    /** Applied filters (used to fill panel and for saving) */
    private ArrayList<String> selectedColumns = new ArrayList<>();
    /**
     * Index i here matches index i of selectedColumns, the FilterElement at component i of
     * filterBox and, once loaded, index i of filterCache and filterCacheOccurence; every add or
     * remove keeps all of them aligned.
     */
    private ArrayList<TreeSet<String>> selectedValuesMap = new ArrayList<>();

    @Override
    public boolean supportsCustomEditor() {
        return true;
    }

    @Override
    public Component getCustomEditor() {
        // A new box replaces filterBox on each call, and reconstructFilters, the listeners and the
        // cache code all work on it, so this must run before a value is set while column types are
        // known.
        filterBox = Box.createHorizontalBox();
        return filterBox;
    }

    @Override
    public void setValue(Object value) {

        // Only string values are handled
        if (!(value instanceof String)) {
            return;
        }

        // Build the filter column list
        selectedColumns = new ArrayList<>();
        selectedValuesMap = new ArrayList<>();
        // An empty value leaves both lists empty, so only the add combo box is shown.
        if (!((String) value).isEmpty()) {
            // String.split drops trailing empty strings, so the trailing comma written by
            // getAsText adds no column; for example "A,B," gives the columns A and B.
            ArrayList<String> selectedColumnsEncoded = new ArrayList<>(Arrays.asList(((String) value).split(",")));
            for (String encodedCol : selectedColumnsEncoded) {
                selectedColumns.add(LorvetorPropUtils.perCentDecode(encodedCol));
            }

            // Complete the filter with values
            if (properties != null) {
                // Each column's values are read under prefix, a dot, the encoded column name and
                // the rank CSVFileDataStorage gives position i. The same name and rank suffix is
                // what getProperties writes.
                for (int i = 0; i < selectedColumns.size(); i++) {
                    String col = selectedColumns.get(i);
                    selectedValuesMap.add(new TreeSet<>(LorvetorPropUtils.arrayListFromProperties(properties, prefix + "." + LorvetorPropUtils.perCentEncode(col) + CSVFileDataStorage.getSelectedColumnRank(selectedColumns, i), ",")));
                }
            }
        }
        // Rebuilds the panels from the lists just decoded.
        reconstructFilters();
    }

    @Override
    public String getAsText() {

        // Save active value
        synchronized (activeFilter) {
            // If a filter is being edited, its Set button is clicked first, so a selection that
            // was never applied still goes into selectedValuesMap before saving.
            if (activeFilter != -1) {
                ((FilterElement) filterBox.getComponent(activeFilter)).applyButton.doClick();
            }
        }

        // Each encoded column name is followed by a comma; for example the columns A and B give
        // "A,B,".
        StringBuilder res = new StringBuilder();
        for (String c : selectedColumns) {
            res.append(LorvetorPropUtils.perCentEncode(c));
            res.append(",");
        }
        return res.toString();
    }

    @Override
    public String[] getSources() {
        return sources;
    }

    @Override
    public void addSource(String source, PropertyEditor prop) {
        // Each branch matches one entry of sources and stores the editor with its current value.
        // refresh can then compare these values against later text.
        if ("csv.info".equals(source)) {
            fileEditor = prop;
            file = fileEditor.getAsText();
        } else if ("namesInRow1".equals(source)) {
            colNameInHeaderEditor = prop;
            colNameInHeader = Util.isTrue(colNameInHeaderEditor.getAsText());
        } else if ("CSVSeparator".equals(source)) {
            separatorEditor = prop;
            separator = Util.unEscapePropertyString(separatorEditor.getAsText());
        } else if ("attributesToLoad".equals(source)) {
            // The attributesToLoad source must be a TypesPropertyEditor, or this cast throws.
            typeEditor = (TypesPropertyEditor) prop;
            tableTypes = typeEditor.getTableType();
        }
    }

    @Override
    public PropertyChangeListener getListener() {
        // Any change in a source editor triggers refresh, which rebuilds the filters only when a
        // compared value really differs.
        return new FilterChangeListener();
    }

    /**
     * Action to do on source modification (to reload)
     */
    private class FilterChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            refresh();
        }
    }

    //**************************************************************************
    // Save my properties
    //**************************************************************************
    private Properties properties;

    /**
     * Leaves prefix unchanged, unlike the two-argument form.
     */
    public void setProperties(Properties props) {
        properties = props;
    }

    @Override
    public void setProperties(String propertyPrefix, Properties props) {
        prefix = propertyPrefix;
        properties = props;
    }

    @Override
    public Properties getProperties(Properties props) {
        // The key prefix is recomputed from the scoped form of the current property prefix each
        // time properties are saved.
        prefix = PropUtils.getScopedPropertyPrefix(getPropertyPrefix());

        // Save an edited value that still unapplied
        synchronized (activeFilter) {
            if (activeFilter != -1) {
                ((FilterElement) filterBox.getComponent(activeFilter)).applyButton.doClick();
            }
        }

        // One property is written per filter, its value being the encoded selected values, each
        // followed by a comma, in TreeSet order; for example {Lyon, Paris} on City gives
        // "Lyon,Paris,".
        for (int i = 0; i < selectedColumns.size(); i++) {
            StringBuilder valuesBuffer = new StringBuilder();
            for (String value : selectedValuesMap.get(i)) {
                valuesBuffer.append(LorvetorPropUtils.perCentEncode(value));
                valuesBuffer.append(",");
            }
            props.put(prefix + LorvetorPropUtils.perCentEncode(selectedColumns.get(i)) + CSVFileDataStorage.getSelectedColumnRank(selectedColumns, i), valuesBuffer.toString());
        }

        return props;
    }

    @Override
    public Properties getPropertyInfo(Properties props) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    String prefix = " ";

    @Override
    public void setPropertyPrefix(String propertyPrefix) {
        prefix = propertyPrefix;
    }

    @Override
    public String getPropertyPrefix() {
        return prefix;
    }

    //**************************************************************************
    // Compute colNames
    //**************************************************************************
    public void refresh() {

        // Values not initialized
        if (((fileEditor == null) || (fileEditor.getAsText() == null))
            || ((colNameInHeaderEditor == null) || (colNameInHeaderEditor.getAsText() == null))
            || ((separatorEditor == null) || (separatorEditor.getAsText() == null))
            || ((typeEditor == null) || (typeEditor.getAsText() == null))) {

            // Nothing can be compared or loaded until all four sources are registered and have
            // text.
            return;
        }

        // Nothing changed
        if (fileEditor.getAsText().equals(file)
            && Util.unEscapePropertyString(separatorEditor.getAsText()).equals(separator)
            && Util.isTrue(colNameInHeaderEditor.getAsText()) == colNameInHeader
            && typeEditor.getTableType() == tableTypes) {

            // The table types are compared by reference, so only a different DataTypeImportManager
            // object counts as a change.
            return;
        }

        // Save new values
        file = fileEditor.getAsText();
        // The new values are stored before rebuilding, so the next identical notification stops at
        // the check above.
        colNameInHeader = Util.isTrue(colNameInHeaderEditor.getAsText());
        separator = Util.unEscapePropertyString(separatorEditor.getAsText());
        tableTypes = typeEditor.getTableType();

        // Reconstruct Filters
        reconstructFilters();
    }

    /**
     * Reconstructs all filters (add/removed columns)
     */
    private void reconstructFilters() {

        // Nothing to do 
        if (tableTypes == null) {
            // Without column types there are no names for the add combo box, and filterBox is left
            // as it is.
            return;
        }

        // change the filter columns
        List<DataTypeImportManager.ColumnInfo> importColumns = tableTypes.getImportColumns();
        // Slot 0 is kept for the combo box placeholder, so column i of the import list lands at
        // index i + 1.
        String[] newImportColumnsNames = new String[importColumns.size() + 1];
        for (int i = 0; i < importColumns.size(); i++) {
            newImportColumnsNames[i + 1] = importColumns.get(i).name;
        }
        // The italic placeholder at index 0 is what AddFilterListener ignores.
        newImportColumnsNames[0] = "<html><em>" + Environment.getI18n().get(this, "addFilter", "Add Filter") + "</em></html>";
        importColumnsNames = newImportColumnsNames;

        // Reconstruct components
        // If some filters was removed, it is not an update (add filter can change col order)
        filterBox.removeAll();
        // All panels are recreated from selectedColumns and selectedValuesMap, with their indexes
        // 0..n-1 matching component positions.
        for (int i = 0; i < selectedColumns.size(); i++) {
            FilterElement filter = new FilterElement(selectedColumns.get(i), selectedValuesMap.get(i), i);
            filterBox.add(filter);
        }
        // With no filters there is nothing to load, so the cache counts as ready; otherwise it is
        // loaded lazily by the first Edit.
        initializedFilters = selectedColumns.size() == 0;

        // Recreate add button
        JComboBox filter = new JComboBox(importColumnsNames);
        // The combo box is always the last component, so the filter count is the component count
        // minus one.
        filter.setMaximumSize(new Dimension(200, 50));
        filter.setSelectedIndex(0);
        filter.addActionListener(new AddFilterListener(filter));
        filterBox.add(filter);
        filterBox.revalidate();

        // No active filter
        synchronized (activeFilter) {
            // Rebuilding drops any edit in progress and re-enables Edit, Remove and the combo box.
            activeFilter = -1;
            refreshVisibilityFilters();
        }
    }

    /**
     * Refreshes the content of the component filters
     */
    private void refreshFilters() {
        // Each FilterElement reads filterCache at its own index, so refreshFilterCache must have
        // run with every current filter counted.
        for (Component c : filterBox.getComponents()) {
            if (c instanceof FilterElement) {
                ((FilterElement) c).refreshContentList();
            }
        }
    }

    /**
     * Refresh the visibility of each filter
     */
    private void refreshVisibilityFilters() {
        for (Component c : filterBox.getComponents()) {
            if (c instanceof FilterElement) {
                ((FilterElement) c).refreshVisibility();
            }

            // update add filter box state
            else if (c instanceof JComboBox) {
                // New filters can be added only while no filter is being edited.
                c.setEnabled(activeFilter == -1);
            }
        }
    }

    /**
     * Refresh the filter cache
     */
    private void refreshFilterCache() {

        // Nothing to do
        if ((file == null) || separator == null) {
            // Without a file or separator the previous cache, possibly null, is kept.
            return;
        }

        // Open the input file
        Util.InputStreamAndLength inputStreamAndLength = Util.open(file, true, null);
        // If the file cannot be opened, the cache is left as it was.
        if (inputStreamAndLength.in == null) {
            return;
        }
        InputStreamReader inputStream = new InputStreamReader(inputStreamAndLength.in);
        // Only the first separator character is used, so a multi-character separator is cut to its
        // first character.
        CSVReader reader = new CSVReader(inputStream, separator.charAt(0));

        // Initialize
        int nbFilter = filterBox.getComponentCount() - 1;
        // The caches are rebuilt from scratch, with one TreeSet of distinct values and one
        // occurrence map per filter, in filter order.
        filterCache = new ArrayList<>();
        filterCacheOccurence = new ArrayList<>();
        // Each filter's column position in the row is looked up by name in the column types.
        int[] filterColumnIndex = new int[nbFilter];
        for (int i = 0; i < nbFilter; i++) {
            filterCache.add(new TreeSet<>());
            filterCacheOccurence.add(new HashMap<>());
            filterColumnIndex[i] = tableTypes.getColumnIndex(selectedColumns.get(i));
        }

        // Read the input file
        try {

            // Skip first line if needed
            if (colNameInHeader) {
                // With names in row 1, the header row is skipped so column names are not counted
                // as values.
                reader.readNext();
            }

            // Read data
            String[] line;
            while ((line = reader.readNext()) != null) {

                // Update the values list for each filter
                for (int i = 0; i < nbFilter; i++) {
                    // A row too short for the column counts as the empty string, which the
                    // renderer shows as Empty.
                    String elem = filterColumnIndex[i] < line.length ? line[filterColumnIndex[i]] : "";

                    // New value gets one occurrence, a known one is incremented
                    if (filterCache.get(i).add(elem)) {
                        // TreeSet.add returns false for a value already seen, so a known value's
                        // count goes up by one instead.
                        filterCacheOccurence.get(i).put(elem, 1);
                    } else {
                        filterCacheOccurence.get(i).put(elem, filterCacheOccurence.get(i).get(elem) + 1);
                    }

                    // Check the next filter value if selected
                    if (!selectedValuesMap.get(i).contains(elem)) {
                        // A row reaches filter i + 1 only if its value is selected in filter i.
                        // With filters Country {FR} and City, the row FR,Paris counts FR and
                        // Paris, while DE,Berlin counts only DE. A filter with nothing selected
                        // hides every row from the filters after it.
                        break;
                    }
                }
            }
            reader.close();
        } catch (IOException e) {
            // On a read error the caches keep whatever rows were counted before it.
            e.printStackTrace();
        }
    }

    //**************************************************************************
    // Filters graphic elements
    //**************************************************************************
    /**
     * Action to create a new filter
     */
    private class AddFilterListener implements ActionListener {

        private JComboBox filter;

        public AddFilterListener(JComboBox filter) {
            this.filter = filter;
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            // Not a filter
            if (filter.getSelectedIndex() == 0) {
                // Index 0 is the Add Filter placeholder, not a column.
                return;
            }

            // Only if no filter is editing the next filter
            int addIndex = filterBox.getComponentCount();
            // addIndex is the combo box's position plus one, so it matches no filter index;
            // claiming it blocks Edit, Remove and other adds while the new filter is built.
            synchronized (activeFilter) {
                if (activeFilter != -1) {
                    return;
                }
                // addIndex is held as a busy marker until the new filter is added.
                activeFilter = addIndex;
            }

            // Add The filter
            String name = (String) filter.getSelectedItem();
            // The new filter takes index addIndex - 1, the combo box's old position, which is the
            // next free filter index.
            FilterElement filterElement = new FilterElement(name, addIndex - 1);
            // The new panel is appended after the combo box. Re-adding the combo box then moves it
            // back to the end, because AWT removes a child from its container before adding it
            // again.
            filterBox.add(filterElement);
            selectedColumns.add(name);
            selectedValuesMap.add(new TreeSet<>());

            // Update the add filter box
            filterBox.add(filter);
            // Resets to the placeholder; any action event this causes is ignored by the index 0
            // check.
            filter.setSelectedIndex(0);

            // Refresh filters
            refreshFilterCache();
            // The cache now has an entry for the new filter, counted over rows passing all
            // existing filters, so every panel's list can be refilled.
            refreshFilters();
            filterBox.revalidate();

            // Edit the new filter
            synchronized (activeFilter) {
                // The new filter opens directly in edit mode, showing its full value list with the
                // Set button.
                activeFilter = addIndex - 1;
                refreshVisibilityFilters();
            }
        }
    }

    /**
     * Edit barre of a filter
     */
    private class FilterElement extends JPanel {

        /**
         * Position of this filter in filterBox and in the parallel lists; RemoveListener lowers it
         * when an earlier filter is removed.
         */
        int indexFilter;

        JLabel nameLabel;

        JButton editButton;
        JButton applyButton;
        JButton removeButton;

        /**
         * The full list holds the candidate values for selection during editing; the other list
         * shows the applied values outside editing.
         */
        JList<String> valuesListFull;
        JList<String> valuesListSelected;
        Box valuesListBox;

        JScrollPane valuesListPane;

        /**
         * A single renderer is shared by both lists, so applied values also show occurrence counts
         * once the cache is loaded.
         */
        OccurenceCellRenderer lcr;

        /**
         * A new filter starts with no applied values.
         */
        public FilterElement(String name, int index) {
            this(name, null, index);
        }

        public FilterElement(String name, Set<String> values, int index) {

            // indexFilter must equal the panel's component position, since the listeners remove
            // and look up panels by it.
            indexFilter = index;

            lcr = new OccurenceCellRenderer();
            setLayout(new BorderLayout());
            setName(name);

            // Head barre
            nameLabel = new JLabel(name);

            // Internationalization
            I18n i18n = Environment.getI18n();
            editButton = new JButton(i18n.get(FilterPropertyEditor.class, "edit", "Edit"));
            editButton.addActionListener(new EditListener());
            applyButton = new JButton(i18n.get(FilterPropertyEditor.class, "set", "Set"));
            applyButton.addActionListener(new ApplyListener());
            removeButton = new JButton(i18n.get(FilterPropertyEditor.class, "remove", "Remove"));
            removeButton.addActionListener(new RemoveListener());

            JPanel head = new JPanel();
            head.add(nameLabel);
            head.add(editButton);
            head.add(applyButton);
            head.add(removeButton);

            add(head, BorderLayout.NORTH);

            // Values panel
            if (values == null) {
                // values is copied into the list at construction; later changes go through
                // setListData in ApplyListener.
                valuesListSelected = new JList<>();
            } else {
                valuesListSelected = new JList<>(values.toArray(new String[0]));
            }
            valuesListSelected.setCellRenderer(lcr);
            // The prototype sets the row height, and the fixed width of 200 then overrides the
            // width taken from it.
            valuesListSelected.setPrototypeCellValue("123-45-6789");
            valuesListSelected.setFixedCellWidth(200);
            valuesListSelected.setEnabled(false);
            // Multiple intervals can be selected, so any subset of values can be chosen.
            valuesListFull = new JList<>();
            valuesListFull.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            valuesListFull.setCellRenderer(lcr);
            valuesListFull.setPrototypeCellValue("123-45-6789");
            valuesListFull.setFixedCellWidth(200);
            valuesListBox = Box.createVerticalBox();
            valuesListBox.add(valuesListSelected);
            valuesListBox.add(valuesListFull);
            // Both lists are stacked in one scrolled box; refreshVisibility shows only one of them
            // at a time.
            valuesListPane = new JScrollPane(valuesListBox);
            valuesListPane.setPreferredSize(new Dimension(200, 200));
            valuesListPane.setMaximumSize(new Dimension(200, 200));

            add(valuesListPane, BorderLayout.CENTER);
        }

        /**
         * Refresh the visibility of the filter attributes
         */
        public void refreshVisibility() {

            // Visibility
            boolean active = activeFilter == indexFilter;
            // The edited filter shows its selectable list and Set; the other filters show their
            // applied values and Edit.
            valuesListFull.setVisible(active);
            valuesListSelected.setVisible(!active);
            applyButton.setVisible(active);
            editButton.setVisible(!active);

            // Buttons enabled
            editButton.setEnabled(activeFilter == -1);
            // Remove works on the edited filter or when nothing is edited, but never on another
            // filter during an edit.
            removeButton.setEnabled((activeFilter == -1) || (activeFilter == indexFilter));

            revalidate();
        }

        /**
         * Action to edit a filter
         */
        public class EditListener implements ActionListener {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Only if no filter is editing the next filter
                synchronized (activeFilter) {
                    // Leaves at once if another filter is already being edited.
                    if (activeFilter != -1) {
                        return;
                    }
                    // This filter is claimed before any work, so other Edit, Remove or add actions
                    // are refused meanwhile.
                    activeFilter = indexFilter;
                }

                // Refresh value cache
                if (!initializedFilters) {
                    // The file is read only on the first Edit after a rebuild; later edits reuse
                    // the cache until Set or Remove refreshes it.
                    refreshFilterCache();
                    refreshFilters();
                    initializedFilters = true;
                }

                // Refresh the visibility
                refreshVisibilityFilters();
            }
        }

        /**
         * Action to remove a filter
         */
        public class RemoveListener implements ActionListener {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Only if this filter is editing or no filter is editing
                synchronized (activeFilter) {
                    // Leaves unless this filter is being edited or no filter is.
                    if ((activeFilter != indexFilter) && (activeFilter != -1)) {
                        return;
                    }
                    // The component count matches no filter index, so it marks the editor busy
                    // while the lists are being changed.
                    activeFilter = filterBox.getComponentCount();
                }

                // Remove the filter
                filterBox.remove(indexFilter);
                // The panel and the matching entries in both lists are removed at the same index
                // to keep them aligned.
                selectedColumns.remove(indexFilter);
                selectedValuesMap.remove(indexFilter);
                filterBox.revalidate();
                if (initializedFilters) {
                    // Cache entries exist only once the cache is loaded; removing them keeps the
                    // remaining filters' entries at matching indexes.
                    filterCache.remove(indexFilter);
                    filterCacheOccurence.remove(indexFilter);
                }

                // Update following filter index
                for (Component c : filterBox.getComponents()) {
                    // Later filters move down one place; for example, after removing filter 1 of
                    // 0, 1 and 2, the old filter 2 becomes 1.
                    if ((c instanceof FilterElement) && (((FilterElement) c).indexFilter > indexFilter)) {
                        ((FilterElement) c).indexFilter--;
                    }
                }

                // Refresh filter cache
                if (indexFilter < filterBox.getComponentCount() - 1) { // Not when the last filter was removed
                    // Filters after the removed one lose one condition and can see more rows, so
                    // they are recounted; for example, with 3 filters, removing filter 1 leaves 3
                    // components and 1 < 2 triggers it, but removing filter 2 does not.
                    refreshFilterCache();
                    refreshFilters();
                    initializedFilters = true;
                }

                // Unactive the filter
                synchronized (activeFilter) {
                    // Nothing is being edited after a removal, so all buttons and the combo box
                    // are re-enabled.
                    activeFilter = -1;
                    refreshVisibilityFilters();
                }
            }
        }

        /**
         * Action to apply a modified filter
         */
        public class ApplyListener implements ActionListener {

            @Override
            public void actionPerformed(ActionEvent event) {

                // Only if this filter is editing
                synchronized (activeFilter) {
                    // Leaves unless this filter is the one being edited.
                    if (activeFilter != indexFilter) {
                        return;
                    }
                }

                // Update current filter values if needed
                TreeSet<String> newFilter = getSelectedValues();
                // TreeSet equality compares contents, so an unchanged selection skips the rewrite
                // and the file read.
                if (!selectedValuesMap.get(indexFilter).equals(newFilter)) {
                    selectedValuesMap.set(indexFilter, newFilter);
                    valuesListSelected.setListData(newFilter.toArray(new String[0]));

                    // Refresh the next filters (apply the previous ones)
                    if (indexFilter < filterBox.getComponentCount() - 2) { // Not for the last filter
                        // Changing a filter changes the rows seen by the later filters, so the
                        // file is reread only if one exists; with n filters, the component count
                        // is n + 1 and the last index n - 1 fails the check.
                        refreshFilterCache();
                        refreshFilters();
                    }
                }

                // Unactive the filter
                synchronized (activeFilter) {
                    activeFilter = -1;
                    refreshVisibilityFilters();
                }
            }
        }

        /**
         * Refresh the content of the filter values
         */
        public void refreshContentList() {

            // Update list items
            TreeSet<String> union = new TreeSet<>(filterCache.get(indexFilter));
            // Applied values that no longer occur in the rows passing earlier filters are added
            // back, so they stay visible and selected.
            union.addAll(selectedValuesMap.get(indexFilter));
            String[] items = union.toArray(new String[0]);

            // Update selected items
            ArrayList<Integer> selectedIndexes = new ArrayList<>();
            // Positions are taken from the sorted union array, so they match the order setListData
            // will use.
            for (int i = 0; i < items.length; i++) {
                if (selectedValuesMap.get(indexFilter).contains(items[i])) {
                    selectedIndexes.add(i);
                }
            }
            int[] selectedIndexesArray = new int[selectedIndexes.size()];
            for (int i = 0; i < selectedIndexes.size(); i++) {
                selectedIndexesArray[i] = selectedIndexes.get(i);
            }

            // Apply the modification
            valuesListFull.setListData(items);
            // The list data is set before the selection, since setListData clears any earlier
            // selection.
            valuesListFull.setSelectedIndices(selectedIndexesArray);
            // The applied list is repainted so its cells pick up the new occurrence counts from
            // the renderer.
            valuesListSelected.repaint();
        }

        /**
         * Returns a fresh sorted, duplicate-free set, so callers can store it without sharing the
         * list's data.
         */
        public TreeSet<String> getSelectedValues() {
            return new TreeSet<>(valuesListFull.getSelectedValuesList());
        }

        /**
         * List Cell Renderer for display the number of occurrences of values
         */
        private class OccurenceCellRenderer implements ListCellRenderer<String> {

            protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();

            @Override
            public Component getListCellRendererComponent(JList list, String value, int index, boolean isSelected, boolean cellHasFocus) {
                // The value's text is used as is unless one of the rules below decorates it.
                String label = value;

                // In the full list, add occurrence info
                if (initializedFilters && (filterCache != null) && (indexFilter < filterCache.size()) && filterCache.get(indexFilter).contains(label)) {
                    // Once the cache is loaded and holds the value, its count is shown first in
                    // small type; for example, Paris seen 12 times shows as "(12) Paris", and an
                    // empty value with 3 rows shows as "(3) Empty".
                    label = "<html><small>(" + filterCacheOccurence.get(indexFilter).get(label) + ")</small> " + (label.isEmpty() ? "<em>Empty</em>" : label) + "</html>";
                }

                // add italic for empty values
                if (label.isEmpty()) {
                    // The empty string is not in the cache, so it would otherwise render as a
                    // blank row; it is shown as an italic Empty instead.
                    label = "<html><em>Empty</em></html>";
                }

                return defaultRenderer.getListCellRendererComponent(list, label, index, isSelected, cellHasFocus);
            }
        }
    }
}
