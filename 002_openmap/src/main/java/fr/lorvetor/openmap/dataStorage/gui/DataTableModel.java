/*
 * Read-only Swing table model over a DataTable: counts, cell values, column names and row
 * DataObjects are fetched from the wrapped table on each call, so the view follows the table's
 * current contents. Alongside the data columns it exposes a second set, the OM columns, with their
 * own count, names and name-to-index lookup. Of its accessors, only the row and column counts
 * check for a null table, reporting 0.
 */
package fr.lorvetor.openmap.dataStorage.gui;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataTable;

import javax.swing.table.AbstractTableModel;

/**
 * A wrapper for fr.lorvetor.openmap.dataStorage.DataTable
 */
@SuppressWarnings(value="serial")
public class DataTableModel extends AbstractTableModel {
    
    protected DataTable table = null;

    public DataTableModel(DataTable table) {
	this.table = table;
    }

    @Override
    public int getRowCount() {
	return table == null ? 0 : table.getRowCount();
    }

    @Override
    public int getColumnCount() {
	return table == null ? 0 : table.getColumnCount();
    }

    @Override
    public Object getValueAt(int row, int col) {
	return table.getDataAt(row, col);
    }

    @Override
    public String getColumnName(int column) {
	return table.getDataColumnName(column);
    }

    public String getRealColumnName(int column) {
	return table.getRealColumnName(column);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
	return false;
    }

    /**
     * Reports the class of the row-0 value; a null table or a null value in row 0 raises the
     * caught NullPointerException, and String is reported instead.
     */
    @Override
    public Class getColumnClass(int c) {
	try{
	    return getValueAt(0, c).getClass();
	} catch (NullPointerException e){
	    return "".getClass();
	}
    }

    /* methodes basees sur OMDataLocation */
    public int getOMColumnCount() {
	return table.getOMColumnCount();
    }

    public String getOMColumnName(int c) {
	return table.getOMColumnName(c);
    }

    /**
     * Returns the same name as getOMColumnName.
     */
    public String getRealOMColumnName(int c) {
	return table.getOMColumnName(c);
    }

    /**
     * Array length and loop bound both come from getColumnCount, so a subclass that overrides the
     * count and names is followed here too.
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

    /**
     * Linear scan that returns the first column whose name equals the argument, so with duplicate
     * names the lower index wins; a null name or no match gives -1.
     */
    public int getIndexForColumnName(String name) {
	if (name == null) {
	    return -1;
	}
	for (int col = 0; col < getColumnCount(); col++) {
	    if (name.equals(getColumnName(col))) {
		return col;
	    }
	}
	return -1;
    }

    public int getIndexForOMColumnName(String name) {
	if (name == null) {
	    return -1;
	}
	for (int col = 0; col < getOMColumnCount(); col++) {
	    if (name.equals(getOMColumnName(col))) {
		return col;
	    }
	}
	
	return -1;
    }

    public DataTable getTable() {
	return table;
    }
    
    /**
     * The column index is looked up once by name, then one entry per row is read through
     * getValueAt, so the array length equals getRowCount.
     */
    public Object[] getValues(String colName){
	int indexCol = getIndexForColumnName(colName);
	Object[] values =  new Object[getRowCount()];
	for(int row=0;row<getRowCount();row++){
	    values[row]=getValueAt(row,indexCol);
	}
	
	return values;
    }

    /**
     * Row index is passed straight to the table, unchecked.
     */
    public DataObject getDataObjectAt(int row) {
	return table.getDataObjectAt(row);
    }
}
