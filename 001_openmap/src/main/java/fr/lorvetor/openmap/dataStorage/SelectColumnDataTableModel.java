/*
 * Presents a wrapped table model through chosen lists of data and geometry column names,
 * translating each visible column index to the wrapped model's index by matching names. Rows, row
 * count, data objects and the table pass straight through. The constructor prunes both name lists
 * to names the wrapped model has, changing the caller's lists in place.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;
import fr.lorvetor.openmap.dataStorage.dataTypes.TUndefined;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;

import java.util.ArrayList;

class SelectColumnDataTableModel extends DataTableModel {

	private DataTableModel dtm;
	private ArrayList<String> dataColumnNames;
	private ArrayList<String> omColumnNames;
	
	public SelectColumnDataTableModel(DataTableModel dtm, ArrayList<String> dataColumnNames, ArrayList<String> omColumnNames) {
		// Holds no table of its own; getTable delegates to the wrapped model.
		super((DataTable)null);
		this.dtm = dtm;
		this.dataColumnNames = dataColumnNames;
		this.omColumnNames = omColumnNames;
		if(dtm != null) {
			checkColumnNames(dtm.getDataColumnNames(), dataColumnNames);
			checkColumnNames(dtm.getOMColumnNames(), omColumnNames);
		}
		Debug.message("DataStorage", "** SelectColumnDataTableModel "+dataColumnNames+" "+omColumnNames);
	}
	
	// Drops from selectedNames every name that is not among the available names
	private void checkColumnNames(String[] names, ArrayList<String> selectedNames) {
		// Iterates a copy so names can be removed from the original list without a
		// ConcurrentModificationException.
		ArrayList<String> selectedNamesCopy = new ArrayList<String>(selectedNames);
		for(String n : selectedNamesCopy) {
			boolean remove = true;
			for(String nn : names) {
				if(nn.equals(n)) {
					remove = false;
					break;
				}
			}
			if(remove) {
				System.out.println("[SelectColumnDataStorage : removing column "+n);
				Debug.message("DataStorage", "[SelectColumnDataStorage : removing column "+n);
				selectedNames.remove(n);
			}
		}
	}

	/**
	 * Maps a visible index to a wrapped index by name; e.g. selected [c, a] over wrapped columns
	 * [a, b, c] turns 0 into 2. Yields -1 when the name is missing.
	 */
	private int convertColumnIndex(int col) {
		String colName = dataColumnNames.get(col);
		return getDtmIndexForColumnName(colName);
	}
	
	public int getRowCount() {
		return dtm == null? 0 : dtm.getRowCount();
	}

	public int getColumnCount() {
		return dataColumnNames.size();
	}

	public Object getValueAt(int row, int col) {
		// Columns past the selection read as null rather than throwing.
		if(col>= dataColumnNames.size()) {
			return null;
		}
		return dtm.getValueAt(row, convertColumnIndex(col));
	}

	public String getColumnName(int column) {
		return dataColumnNames.get(column);
	}

	public String getRealColumnName(int column) {
		return dataColumnNames.get(column);
	}
	
	public DataType getColumnType(int column) {
		// Without a wrapped model every column is typed TUndefined.
		return dtm == null? TUndefined.tUndefined : dtm.getColumnType(convertColumnIndex(column));
	}

	public int getOMColumnCount() {
		return omColumnNames.size();
	}

	public String getOMColumnName(int c) {
		return omColumnNames.get(c);
	}

	public String getRealOMColumnName(int c) {
		return omColumnNames.get(c);
	}
	
	public String[] getDataColumnNames() {
		return dataColumnNames.toArray(new String[dataColumnNames.size()]);
	}

	public String[] getOMColumnNames() {
		return omColumnNames.toArray(new String[omColumnNames.size()]);
	}
	
	public int getDtmIndexForColumnName(String name) {
		if(name == null) {
			return -1;
		}
		
		// Linear search by name, so every remapped cell read scans the wrapped columns.
		for(int i = 0 ; i< dtm.getColumnCount() ; i++) {
			if(name.equals(dtm.getColumnName(i)))
				return i;
		}
		return -1;
	}	

	public int getDtmIndexForOMColumnName(String name) {
		if(name == null) {
			return -1;
		}
		
		for(int i = 0 ; i< dtm.getOMColumnCount() ; i++) {
			if(name.equals(dtm.getOMColumnName(i)))
				return i;
		}
		return -1;
	}	
	
	public DataTable getTable() {
		return dtm.getTable();
	}

	public Object[] getValues(String colName) {
		// colName is resolved by the inherited getIndexForColumnName, then read row by row through
		// getValueAt, which remaps it to the wrapped model.
		int indexCol = getIndexForColumnName(colName);
		Object[] values = new Object[getRowCount()];
		for(int i=0 ; i<getRowCount() ; i++) {
			values[i] = getValueAt(i, indexCol);
		}
		return values;
	}

	@Override
	public DataObject getDataObjectAt(int row) {
		return dtm.getDataObjectAt(row);
	}

}
