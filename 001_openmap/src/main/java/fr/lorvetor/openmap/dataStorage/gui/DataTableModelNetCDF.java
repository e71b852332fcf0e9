package fr.lorvetor.openmap.dataStorage.gui;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataTable;
import fr.lorvetor.openmap.dataStorage.NetCDFDataStorage;

/**
 * Model that reads rows directly from a NetCDFDataStorage instead of a DataTable. Column types
 * fall back to TUndefined through the parent's null-table branch.
 */
public class DataTableModelNetCDF extends DataTableModel {
	protected NetCDFDataStorage ds = null;

	public DataTableModelNetCDF(NetCDFDataStorage ds) {
		// The parent's table stays null, which is why getTable returns null.
		super(null);
		this.ds = ds;
	}

	public int getRowCount() {
		// A null storage gives an empty model. The other methods need a non-null storage.
		return (ds == null) ? 0 : ds.getCount();
	}

	public int getColumnCount() {
		return (ds == null) ? 0 : ds.getColumnCount();
	}

	public Object getValueAt(int row, int col) {
		DataObject dobj = ds.getElementAt(row);

		// A row with no element shows as an empty cell.
		if (dobj == null)
			return null;

		// Data is looked up by column name, not by index.
		return dobj.getData(ds.getColumnName(col));
	}

	/**
	 * Get the name of the column at <code> column </code> index.
	 */
	public String getColumnName(int column) {
		return ds.getColumnName(column);
	}

	/**
	 * Get the original name of column at <code> column </code> index (The name
	 * that represent the column as in the DataStorage, the name with which the
	 * data will be retrieved). It might be the same as the one
	 * <code> getColumnName(int column) </code> return.
	 */
	public String getRealColumnName(int column) {
		// Shown and real names are the same for this storage.
		return getColumnName(column);
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}

	/**
	 * Get the number of associated OpenMap column
	 */
	public int getOMColumnCount() {
		return ds.getOMColumnCount();
	}

	/**
	 * Get the name of the OpenMap column at <code> column </code> index.
	 */
	public String getOMColumnName(int c) {
		return ds.getOMColumnName(c);
	}

	/**
	 * Get the original name of OpenMap column at <code> column </code> index
	 * (The name that represent the OM column as in the DataStorage, the name
	 * with which the OMDataLocation will be retrieved). It might be the same as
	 * the one <code> getOMColumnName(int column) </code> return.
	 */
	public String getRealOMColumnName(int c) {
		return getOMColumnName(c);
	}

	/**
	 * Get all columns names
	 */
	public String[] getDataColumnNames() {
		String[] dataColumnNames = new String[getColumnCount()];
		for (int i = 0; i < getColumnCount(); i++) {
			dataColumnNames[i] = getColumnName(i);
		}

		return dataColumnNames;
	}

	public String[] getOMColumnNames() {
		String[] omColumnNames = new String[getOMColumnCount()];
		for (int i = 0; i < getOMColumnCount(); i++) {
			omColumnNames[i] = getOMColumnName(i);
		}

		return omColumnNames;
	}

	public int getIndexForColumnName(String name) {
		if (name == null)
			return -1;

		for (int i = 0; i < getColumnCount(); i++) {
			if (name.equals(getColumnName(i)))
				return i;
		}
		return -1;
	}

	public int getIndexForOMColumnName(String name) {
		if (name == null)
			return -1;

		for (int i = 0; i < getOMColumnCount(); i++) {
			if (name.equals(getOMColumnName(i)))
				return i;
		}

		return -1;
	}

	public DataTable getTable() {
		// No DataTable backs this model, so callers must handle null.
		return null;
	}

	public Object[] getValues(String colName) {
		int indexCol = getIndexForColumnName(colName);
		Object[] values = new Object[getRowCount()];
		for (int i = 0; i < getRowCount(); i++) {
			values[i] = getValueAt(i, indexCol);
		}
		return values;
	}

	public DataObject getDataObjectAt(int row) {
		return ds.getElementAt(row);
	}

}
