/*
 * Same read-only table model, but backed by a NetCDFDataStorage instead of a DataTable: the
 * superclass is given a null table and each of its methods is overridden to read from the storage,
 * so no inherited table call runs. Rows are the storage's elements, and a cell is found by taking
 * the row's DataObject and asking it for the value stored under the column's name. getTable yields
 * null, so code that needs a DataTable gets nothing from this model.
 */
package fr.lorvetor.openmap.dataStorage.gui;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataTable;
import fr.lorvetor.openmap.dataStorage.NetCDFDataStorage;

/**
 * A wrapper for fr.lorvetor.openmap.dataStorage.NetCDFDataStorage
 */
@SuppressWarnings(value="serial")
public class DataTableModelNetCDF extends DataTableModel {
    
    protected NetCDFDataStorage ds = null;

    public DataTableModelNetCDF(NetCDFDataStorage ds) {
        // The inherited table stays null; the null-guarded superclass counts never run since both
        // are overridden below.
        super(null);
	this.ds = ds;
    }

    @Override
    public int getRowCount() {
	// A null storage reports 0 rows and 0 columns, but the other accessors call the storage
	// directly.
	return ds == null ? 0 : ds.getCount();
    }

    @Override
    public int getColumnCount() {
	return ds == null ? 0 : ds.getColumnCount();
    }

    @Override
    public Object getValueAt(int row, int col) {
	// Cells are matched by name, not position: row 2, column 1 reads element 2 and returns its
	// data under the name of column 1; a missing element gives a null cell instead of an
	// exception.
	DataObject dobj = ds.getElementAt(row);
	String colName = ds.getColumnName(col);
	return dobj == null ? null : dobj.getData(colName);
    }

    @Override
    public String getColumnName(int column) {
	return ds.getColumnName(column);
    }

    @Override
    public String getRealColumnName(int column) {
	// Real and displayed names are the same for this storage.
	return getColumnName(column);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
	return false;
    }

    @Override
    public Class getColumnClass(int c) {
	try{
	    // A null value in row 0, a null element there, or a null storage all end in the caught
	    // NullPointerException, and String is reported.
	    return getValueAt(0, c).getClass();
	} catch (NullPointerException e){
	    return "".getClass();
	}
    }

    // methodes basees sur OMDataLocation
    @Override
    public int getOMColumnCount() {
	return ds.getOMColumnCount();
    }

    @Override
    public String getOMColumnName(int c) {
	return ds.getOMColumnName(c);
    }

    @Override
    public String getRealOMColumnName(int c) {
	// Delegates to getOMColumnName, so real and displayed OM names match.
	return getOMColumnName(c);
    }

    @Override
    public String[] getDataColumnNames() {
	String[] dataColumnNames = new String[getColumnCount()];
	for (int i = 0; i < getColumnCount(); i++) {
	    dataColumnNames[i] = getColumnName(i);
	}
	return dataColumnNames;
    }

    @Override
    public String[] getOMColumnNames() {
	String[] omColumnNames = new String[getOMColumnCount()];
	for (int i = 0; i < getOMColumnCount(); i++) {
	    omColumnNames[i] = getOMColumnName(i);
	}
	return omColumnNames;
    }

    @Override
    public int getIndexForColumnName(String name) {
	if (name == null) {
	    return -1;
	}
	// First match wins, so with duplicate names the lower index is returned; a null name or no
	// match gives -1.
	for (int col = 0; col < getColumnCount(); col++) {
	    if (name.equals(getColumnName(col))) {
		return col;
	    }
	}
	return -1;
    }

    @Override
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

    @Override
    public DataTable getTable() {
	// Always null; callers must use getDataObjectAt or getValueAt to reach the rows.
	return null;
    }
    
    @Override
    public Object[] getValues(String colName){
	int indexCol = getIndexForColumnName(colName);
	Object[] values =  new Object[getRowCount()];
	for(int row=0;row<getRowCount();row++){
	    // Goes through the overridden getValueAt, so each entry is looked up by column name on
	    // that row's DataObject.
	    values[row]=getValueAt(row,indexCol);
	}
	return values;
    }

    @Override
    public DataObject getDataObjectAt(int row) {
	// Rows map straight to storage elements, with no reordering.
	return ds.getElementAt(row);
    }
}
