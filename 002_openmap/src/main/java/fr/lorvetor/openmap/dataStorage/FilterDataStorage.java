package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.gui.DataTableStoragePanel;
import fr.lorvetor.openmap.util.ValuesComparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * DataStorage that filter another DataStorage. This is an abstract class.
 * 
 */
public abstract class FilterDataStorage extends RemovableInformationDataStorage {

	/** The Panel containing the filter field */
	protected JPanel filterPanel = null;

	/** The filter column name */
	protected String filterColumnName = "";

	/** The panel containing the fields to put expression filters */
	protected JPanel filterExpressionPanel;

	/** The warning message */
	protected JLabel warningMessage = new JLabel();

	/** Comparator for filter name values */
	protected Comparator<String> comparator = new ValuesComparator();

	/** The key values */
	protected String[] keyValues = null;

	/**
	 * Return the key values
	 * 
	 * @return the keyValues
	 */
	public String[] getKeyValues() {
		return keyValues;
	}

	/**
	 * Return the key value at the specified index
	 * 
	 * @param i
	 *            The key position
	 * @return The value at this index
	 */
	public String getKeyValueAt(int i) {
		return keyValues[i];
	}

	/**
	 * Give the position for the key value at v. Return -1 if not found
	 * 
	 * @param v
	 *            The value to find
	 * @return the position of v or -1
	 */
	public int getIndexOfKeyValue(String v) {
		// keyValues must be sorted by comparator. With duplicates the first match is returned: for
		// ["a","b","b","c"] and "b" the result is 1.
		int low, hight, m;
		if (keyValues.length == 0)
			return -1;

		low = 0;
		hight = keyValues.length - 1;

		while (low < hight) {
			m = (low + hight) / 2;
			if (comparator.compare(keyValues[m], v) < 0)
				low = m + 1;
			else
				hight = m;
		}

		// When the loop ends low equals hight, so one comparison decides between a match and -1.
		return comparator.compare(keyValues[hight], v) == 0 ? hight : -1;
	}

	/**
	 * Construct a FilterDataStorage without underlying data storage
	 */
	public FilterDataStorage(DataStorageListener dsl) {
		// Without a storage, column names are not set until a storage is given and initialize
		// runs.
		super(dsl, null);
	}

	/**
	 * @param dsl
	 *            The DataStorageListener for updates
	 * @param dataStorage
	 *            The data storage to work on
	 */
	public FilterDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
		this(dsl, dataStorage, null);
	}

	/**
	 * @param dsl
	 *            The DataStorageListener for updates
	 * @param dataStorage
	 *            The data storage to work on
	 * @param filterColumnName
	 *            The column name to filter on
	 */
	public FilterDataStorage(DataStorageListener dsl, DataStorage dataStorage, String filterColumnName) {
		super(dsl, dataStorage);
		// These abstract hooks run during construction, before subclass field initialisers. A name
		// given here is checked only on the next setColumnNames.
		setColumnNames();
		setFilterColumnName(filterColumnName);
	}

	/** Says if the panel is correctly filled */
	public abstract boolean isReady();

	/**
	 * Update event
	 * 
	 * @param source
	 *            The DataStorage sending the event
	 */
	@Override
	public void dataStorageEvent(DataStorage source) {
		Debug.message("DataStorage", "[FilterDataStorage:] dataStorageEvent <== " + source);
		// Any change upstream rebuilds names, filter and table in full.
		initialize();
	}

	/**
	 * Rebuild the column names, the filtered table and the filter panel when
	 * ready
	 */
	@Override
	public void initialize() {
		// Nothing is rebuilt until the subclass reports its panel is filled.
		if (isReady()) {
			setColumnNames();
			// This reapplies the filter column after setColumnNames may have reset it.
			setFilterColumnName(filterColumnName);
			setTable();
			initFilterExpressionPanel();
		}
	}

	/** The column names and aliases */
	protected ArrayList<String> dataColumnNames = null;
	protected ArrayList<String> omColumnNames = null;

	/**
	 * Set the data and graphic column names from the underlying data storage,
	 * resetting filterColumnName if it is no longer valid
	 */
	protected void setColumnNames() {
		// Preconditions
		if (getDataStorage() == null)
			return;
		// Set data column names
		String[] names = getDataStorage().getDefaultDataTableModel().getDataColumnNames();

		// The filter column is kept only if it is still a data column; graphic columns are not
		// checked.
		boolean filterColumnNameIsValid = false;
		dataColumnNames = new ArrayList<String>(names.length);
		for (String n : names) {
			// Test if the filter column stay valid
			if (n.equals(this.filterColumnName))
				filterColumnNameIsValid = true;

			// Insert the name
			dataColumnNames.add(n);
		}

		// Reset filterColumnName if necessary
		if (!filterColumnNameIsValid) {
			warningMessage.setText(i18n.get(MonoValuedFilterDataStorage.class, "warning2", "Select a column name"));
			this.filterColumnName = "";
		}

		// Set graphic column names
		names = getDataStorage().getDefaultDataTableModel().getOMColumnNames();

		omColumnNames = new ArrayList<String>(names.length);
		for (String n : names)
			omColumnNames.add(n);

		// Reinit
		initFilterExpressionPanel();
	}

	/**
	 * Give a graphic panel to the FilterDataStorage
	 */
	@Override
	public JComponent getGUI() {

		// New panels are built on each call, and adding filterExpressionPanel moves it out of any
		// previous parent. initFilterExpressionPanel must have set filterExpressionPanel before
		// this call.
		filterPanel = new JPanel(new BorderLayout());
		filterPanel.add(filterExpressionPanel, "Center");

		// Add the panel and the table as listener
		Box panel = Box.createHorizontalBox();
		panel.add(filterPanel);
		Component dsGUI = getDataStorage().getGUI();
		panel.add(dsGUI);

		// Set transparent
		JPanel wrapPanel = new JPanel();
		wrapPanel.add(panel);
		// The gray background is set but not painted while the panel is non-opaque.
		wrapPanel.setBackground(Color.GRAY);
		wrapPanel.setOpaque(false);
		filterPanel.setBackground(Color.GRAY);
		filterPanel.setOpaque(false);
		filterExpressionPanel.setBackground(Color.GRAY);
		filterExpressionPanel.setOpaque(false);

		// Toggle visibility to apply the transparency
		filterPanel.setVisible(false);
		filterPanel.setVisible(true);

		return wrapPanel;
	}

	// ///////////////////////
	// Properties functions //
	// ///////////////////////

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		return super.getProperties(prefix, properties);
	}

	@Override
	public void setProperties(String prefix, Properties properties) {
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		super.setProperties(prefix, properties);
	}

	/********** The DataStorage part ****************/

	/**
	 * Construct the DataTable for listeners
	 * 
	 * @return true
	 */
	protected boolean setTable() {
		// When there is no filtered result, the table is cleared rather than left stale.
		ArrayList<DataObject> datas = getFilteredData();
		if (datas == null)
			datas = new ArrayList<DataObject>();

		// An underlying storage must be set when this runs.
		dataTable.setTable(datas, dataColumnNames, omColumnNames, getDataStorage().getDataAttributesNamesAliases());
		((DataTableStoragePanel) dtsp).fireStructureChanged();

		Debug.message("DataStorage", "[FilterDataStorage] " + this.filterColumnName + " [ " + datas.size()
				+ " ] send event to " + getDataStorageListener());
		fireDataStorageEvent();
		return true;
	}

	/**
	 * Get a filtered array of DataObject
	 */
	protected abstract ArrayList<DataObject> getFilteredData();

	/**
	 * initialize the filterExpressionPanel
	 */
	protected abstract void initFilterExpressionPanel();

	/**
	 * Set the filterColumnName with the name given
	 */
	protected abstract void setFilterColumnName(String filterColumnName);
}
