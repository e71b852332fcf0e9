/*
 * Table-model view that shows only the named data and OM columns of another DataTableModel, in the
 * order of the given lists. A cell read maps the view column to its name, then to the underlying
 * column index by a linear name search. Rows, row objects and the table pass through unchanged. At
 * construction, names missing from the underlying model are removed from the passed lists
 * themselves.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;

import java.util.ArrayList;

class SelectColumnDataTableModel extends DataTableModel {

    private DataTableModel dtm;
    private ArrayList<String> dataColumnNames;
    private ArrayList<String> omColumnNames;

    public SelectColumnDataTableModel(DataTableModel dtm,
	    ArrayList<String> dataColumnNames, ArrayList<String> omColumnNames) {
	super(null);
	this.dtm = dtm;
	this.dataColumnNames = dataColumnNames;
	this.omColumnNames = omColumnNames;
	// Pruning alters the caller's lists, so a selecting storage sees the same trimmed names.
	checkColumnNames(dtm.getDataColumnNames(), dataColumnNames);
	checkColumnNames(dtm.getOMColumnNames(), omColumnNames);
	Debug.message("DataStorage", "** SelectColumnDataTableModel "
		+ dataColumnNames + " " + omColumnNames);
    }

    /**
     * Remove from <code>selectedNames</code> each member that does not appear
     * in <code>names</code> array.
     */
    private void checkColumnNames(String[] names, ArrayList<String> selectedNames) {
	// Iterates over a copy because removing from the list during a for-each over it would throw
	// ConcurrentModificationException; duplicates of a missing name are each removed in turn.
	ArrayList<String> selectedNamesCopy = new ArrayList<String>(selectedNames);
	for (String n : selectedNamesCopy) {
	    boolean remove = true;
	    for (String nn : names) {
		if (nn.equals(n)) {
		    remove = false;
		    break;
		}
	    }
	    if (remove) {
		Debug.message("DataStorage", "[SelectColumnDataStorage : removing column " + n);
		selectedNames.remove(n);
	    }
	}
    }
    
    public int getRowCount() {
	return dtm.getRowCount();
    }

    public int getColumnCount() {
	// The view has exactly as many columns as selected names.
	return dataColumnNames.size();
    }

    public Object getValueAt(int row, int col) {
	// Map the selected column to its index in the underlying model.
	String colName = dataColumnNames.get(col);
	// With underlying columns [id,name,pop] and selection [pop,id], view column 0 is "pop", which
	// maps to underlying index 2.
	col = getDtmIndexForColumnName(colName);
	return dtm.getValueAt(row, col);
    }

    public String getColumnName(int column) {
	return dataColumnNames.get(column);
    }

    /**
     * Here the real name is the same as the displayed name.
     */
    public String getRealColumnName(int column) {
	return dataColumnNames.get(column);
    }

    public boolean isCellEditable(int row, int col) {
	return false;
    }

    public Class getColumnClass(int c) {
	try {
	    // The type is taken from row 0's value; a null value falls back to String.
	    return getValueAt(0, c).getClass();
	} catch (java.lang.NullPointerException e) {
	    return (new String()).getClass();
	}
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
	return dataColumnNames.toArray(new String[0]);
    }

    public String[] getOMColumnNames() {
	return omColumnNames.toArray(new String[0]);
    }
    
    /**
     * Returns -1 for null or an unknown name; the search is linear in the underlying column count.
     */
    public int getDtmIndexForColumnName(String name) {
	if (name == null) {
	    return -1;
	}
	for (int i = 0; i < dtm.getColumnCount(); i++) {
	    if (name.equals(dtm.getColumnName(i))) {
		return i;
	    }
	}
	return -1;
    }

    public int getDtmIndexForOMColumnName(String name) {
	if (name == null) {
	    return -1;
	}
	for (int i = 0; i < dtm.getOMColumnCount(); i++) {
	    if (name.equals(dtm.getOMColumnName(i))) {
		return i;
	    }
	}
	return -1;
    }

    public DataTable getTable() {
	return dtm.getTable();
    }

    public Object[] getValues(String colName) {
	int indexCol = getIndexForColumnName(colName);
	// Each row is read through this view's getValueAt, so the selected-column mapping applies.
	Object[] values = new Object[getRowCount()];
	for (int i = 0; i < getRowCount(); i++) {
	    values[i] = getValueAt(i, indexCol);
	}
	return values;
    }

    public DataObject getDataObjectAt(int row) {
	// Row objects come unchanged from the underlying model.
	return dtm.getDataObjectAt(row);
    }
}
