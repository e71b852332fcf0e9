/*
 * Base for storages that build a filtered table from a source storage. A subclass supplies the
 * filtered rows, the filter editor panel and the column setter. This class copies the source's
 * column names and types, pushes the rows into dataTable and notifies the listener.
 * setColumnNamesAndTypes should run before setTable, because setTable passes the lists it fills.
 * keyValues is a cache filled elsewhere and searched in the comparator's order.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;
import fr.lorvetor.openmap.dataStorage.gui.DataTableStoragePanel;
import fr.lorvetor.openmap.util.ValuesComparator;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class FilterDataStorage extends RemovableInformationDataStorage {

	protected JPanel filterPanel = null;
	protected String filterColumnName;
	protected JPanel filterExpressionPanel;
	/**
	 * Order used by getIndexOfKeyValue; keyValues must be sorted by this same comparator, or the
	 * search can miss values that are present.
	 */
	protected Comparator<String> comparator = new ValuesComparator();
	protected String[] keyValues = null;// just a cache
	
	public String[] getKeyValues() {
		 return keyValues;
	 }

	 public String getKeyValueAt(int i) {
		 return keyValues[i];
	 }

	 // binary search in the sorted key values, -1 when not found
	 public int getIndexOfKeyValue(String v) {
		 // Lower-bound search: hight ends on the first entry not less than v, then one equality
		 // check decides. Example with three keys, keyValues[0] less than v and keyValues[1] equal
		 // to it: m=1 is not less so hight=1, m=0 is less so low=1, and 1 is returned.
		 if (keyValues.length ==0) return -1;
		 
		 int low = 0;
		 int hight = keyValues.length-1;
		 while (low < hight) {
			 int m = (low+hight)/2;
			 if (comparator.compare(keyValues[m], v) < 0) {
				 low = m+1;
			 } else {
				 hight = m;
			 }
		 }
		 return (comparator.compare(keyValues[hight], v) == 0 ? hight: -1);
	 }
	 
	public FilterDataStorage(DataStorageListener dsl) {
		super(dsl, null);
	}

	public FilterDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
		this(dsl, dataStorage, null);
	}

	/**
	 * filterColumnName is stored before initialize() runs, so initialization code already sees it.
	 * The shorter constructors pass null as the column, and the one-argument form makes no call to
	 * initialize here.
	 */
	public FilterDataStorage(DataStorageListener dsl, DataStorage dataStorage, String filterColumnName) {
		super(dsl, dataStorage);
		this.filterColumnName = filterColumnName;
		initialize();
	}

	protected ArrayList<String> dataColumnNames = null;
	protected ArrayList<String> omColumnNames = null;
	protected ArrayList<DataType> dataColumnTypes = null;

	/**
	 * Rebuilds the three column lists from the source's default table model; with no model they
	 * become empty. With no source storage it returns early and leaves the lists as they were.
	 */
	protected void setColumnNamesAndTypes() {
		if (getDataStorage() == null)
			return;
		
		String[] names = new String[0];
		DataType[] types = new DataType[0];
		if (getDataStorage() != null && getDataStorage().getDefaultDataTableModel() != null) {
			names = getDataStorage().getDefaultDataTableModel().getDataColumnNames();
			types = getDataStorage().getDefaultDataTableModel().getDataColumnsTypes();
		}

		dataColumnNames = new ArrayList<String>(names.length);
		boolean filterColumnNameIsValid = false;
		for (String n : names) {
			if (n.equals(filterColumnName)) filterColumnNameIsValid = true;
			dataColumnNames.add(n);
		}
		// A filter column absent from the source's data columns is dropped to null, so getName
		// then shows "[null]".
		if (!filterColumnNameIsValid) filterColumnName = null;
		dataColumnTypes = new ArrayList<DataType>(types.length);
		for (DataType t : types)
			dataColumnTypes.add(t);
		names = new String[0];
		if (getDataStorage() != null && getDataStorage().getDefaultDataTableModel() != null) {
			names = getDataStorage().getDefaultDataTableModel().getOMColumnNames();
		}

		omColumnNames = new ArrayList<String>(names.length);
		for (String n : names)
			omColumnNames.add(n);
	}

	@Override
	protected JComponent getRemovableDataStorageGUI() {
		// Built only once; initFilterExpressionPanel must assign filterExpressionPanel before it
		// is read on the next lines.
		if (filterPanel == null) {
			initFilterExpressionPanel();
			filterPanel = new JPanel(new BorderLayout());
			filterPanel.add(getFilterExpressionPanel(), BorderLayout.CENTER);
		}
		return filterPanel;
	}

	@Override
	public String getName() {
		return super.getName() + " [" + filterColumnName + "]";
	}

	public JComponent getFilterExpressionPanel() {
		return filterExpressionPanel;
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		return super.getProperties(prefix, properties);
	}

	@Override
	public void setProperties(String prefix, Properties properties) {
		// The scoped prefix, not the raw one, is handed to super.
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		super.setProperties(prefix, properties);
	}

	protected boolean setTable() {
		// Null filtered data gives an empty table. The storage is marked initialized before the
		// event fires, so listeners see it ready. Always returns true.
		ArrayList<DataObject> datas = getFilteredData();
		if (datas == null)
			datas = new ArrayList<DataObject>();
		dataTable.setTable(datas, dataColumnNames, omColumnNames, //
				getDataStorage().getDataAttributesNamesAliases(), dataColumnTypes);
		((DataTableStoragePanel) dtsp).fireStructureChanged();

		Debug.message("DataStorage", "[FilterDataStorage] " + filterColumnName + " [ " + datas.size()
				+ " ] send event to " + getDataStorageListener());

		setInitialized(true);
		fireDataStorageEvent();

		return true;
	}

	protected abstract ArrayList<DataObject> getFilteredData();

	protected abstract void initFilterExpressionPanel();

	protected abstract void setFilterColumnName(String filterColumnName);
}
