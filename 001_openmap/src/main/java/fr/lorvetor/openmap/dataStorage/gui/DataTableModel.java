package fr.lorvetor.openmap.dataStorage.gui;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataTable;
import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;
import fr.lorvetor.openmap.dataStorage.dataTypes.TUndefined;

import java.util.Arrays;

import javax.swing.table.AbstractTableModel;

/**
 * Swing table model that reads rows and columns from a DataTable. It also exposes the OpenMap
 * columns, which hold the map locations of each row but are not table columns. Only the row and
 * column counts and getColumnType allow a null table.
 */
public class DataTableModel extends AbstractTableModel {
	protected DataTable table = null;

	public DataTableModel(DataTable t) {
		table = t;
		Debug.message("DataStorage", "new DataTableModel(" + t + ")");
	}

	public int getRowCount() {
		return (table == null) ? 0 : table.getRowCount();
	}

	public int getColumnCount() {
		return (table == null) ? 0 : table.getColumnCount();
	}

	public Object getValueAt(int row, int col) {
		return table.getDataAt(row, col);
	}

	/**
	 * Get the name of the column at <code> column </code> index.
	 */
	public String getColumnName(int column) {
		return table.getDataColumnName(column);
	}

	/**
	 * Get the type of the column at <code> column </code> index.
	 */
	public DataType getColumnType(int column) {
		// With no table every column is TUndefined, so getColumnClass always has a class to
		// return.
		return (table == null) ? new TUndefined() : table
				.getDataColumnType(column);
	}

	/**
	 * Get the type of the column at <code> name </code> column's name.
	 */
	public DataType getColumnType(String name) {
		// A null or unknown name passes index -1 on to getColumnType.
		return getColumnType(getIndexForColumnName(name));
	}

	/**
	 * Get the original name of column at <code> column </code> index (The name
	 * that represent the column as in the DataStorage, the name with which the
	 * data will be retrieved). It might be the same as the one
	 * <code> getColumnName(int column) </code> return.
	 */
	public String getRealColumnName(int column) {
		return table.getRealColumnName(column);
	}

	public boolean isCellEditable(int row, int col) {
		// Every cell is read-only through this model, whatever cell editors the table registers.
		return false;
	}
	
	/**
	 * The column class is the DataType subclass. This is the key the tables use to register
	 * renderers and editors.
	 */
	public Class getColumnClass(int c) {
		return getColumnType(c).getClass();
    }

	/**
	 * Get the number of associated OpenMap column
	 */
	public int getOMColumnCount() {
		return table.getOMColumnCount();
	}

	/**
	 * Get the name of the OpenMap column at <code> column </code> index.
	 */
	public String getOMColumnName(int c) {
		return table.getOMColumnName(c);
	}

	/**
	 * Get the original name of OpenMap column at <code> column </code> index
	 * (The name that represent the OM column as in the DataStorage, the name
	 * with which the OMDataLocation will be retrieved). It might be the same as
	 * the one <code> getOMColumnName(int column) </code> return.
	 */
	public String getRealOMColumnName(int c) {
		// Uses the same DataTable call as getOMColumnName, so the real and shown OM names are
		// always equal here.
		return table.getOMColumnName(c);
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

	/**
	 * Get all columns types
	 */
	public DataType[] getDataColumnsTypes() {
		DataType[] dataColumnTypes = new DataType[getColumnCount()];
		for (int i = 0; i < getColumnCount(); i++) {
			dataColumnTypes[i] = getColumnType(i);
		}
		return dataColumnTypes;
	}

	public String[] getOMColumnNames() {
		String[] omColumnNames = new String[getOMColumnCount()];
		for (int i = 0; i < getOMColumnCount(); i++) {
			omColumnNames[i] = getOMColumnName(i);
		}

		return omColumnNames;
	}

	/**
	 * Linear search over the shown names. With duplicate names the first match wins; a null name
	 * or no match gives -1.
	 */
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
		return table;
	}

	public Object[] getValues(String colName) {
		// An unknown name makes every row read column -1.
		int indexCol = getIndexForColumnName(colName);
		Object[] values = new Object[getRowCount()];
		for (int i = 0; i < getRowCount(); i++) {
			values[i] = getValueAt(i, indexCol);
		}
		return values;
	}

	public DataObject getDataObjectAt(int row) {
		return table.getDataObjectAt(row);
	}
	
	
	public String toString() {
		return "DataTableModel " + Arrays.asList(this.getDataColumnNames()) + " " 
				+  Arrays.asList(this.getOMColumnNames())
				+ " " + Arrays.asList(this.getDataColumnsTypes())
				;
	
	}

}
