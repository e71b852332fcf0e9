package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;
import fr.lorvetor.openmap.dataStorage.dataTypes.DataTypeImportManager;
import fr.lorvetor.openmap.dataStorage.dataTypes.TUndefined;

import java.util.ArrayList;

/**
 * this class will contains all the data and models needed for table and properties to be
 * stored and passed as a single structure trough all the differents structures.
 *
 */
public class DataTable {

    /**
     * The column lists run in parallel: index i in names, aliases and types describes the same
     * column. dataObjects holds one entry per row.
     */
    private ArrayList<DataObject> dataObjects;
    private ArrayList<String> dataColumnNames;
    private ArrayList<String> omColumnNames;
    private ArrayList<String> dataColumnAliases;
    private ArrayList<DataType> dataColumnTypes;

    public enum BaseType {

        NUMERIC, INT, STRING, OBJECT, BOOLEAN, GEOM;
    }

    public DataTable() {
        dataObjects = new ArrayList<DataObject>();
        dataColumnNames = new ArrayList<String>();
        omColumnNames = new ArrayList<String>();
        dataColumnAliases = new ArrayList<String>();
        dataColumnTypes = new ArrayList<DataType>();
    }

    /**
     * Intialiaze the DataTable with the maximum of information.
     * @param dataObjects The array of DataObject.
     * @param dataColumnNames The array of String that contains the name of data columns.
     * @param omColumnNames The array of String that contains the name of omdl columns.
     * @param dataColumnAliases The array of string that contains the aliases (or user defined
     *                          names of columns names)
     */
    public DataTable(ArrayList<DataObject> dataObjects, ArrayList<String> dataColumnNames, ArrayList<String> omColumnNames, ArrayList<String> dataColumnAliases, ArrayList<DataType> dataColumnTypes) {
        // All lists are stored by reference, not copied. dataObjects must not be null, because its
        // size is logged.
        this.dataObjects = dataObjects;
        this.dataColumnNames = dataColumnNames;
        this.omColumnNames = omColumnNames;
        this.dataColumnAliases = dataColumnAliases;
        this.dataColumnTypes = dataColumnTypes;
        Debug.message("DataStorage", "[DataTable]setTable() " + dataColumnNames + " " + dataColumnTypes + " " + omColumnNames + " " + dataColumnAliases + " => " + dataObjects.size() + " objects loaded");
    }

    public DataTable(ArrayList<DataObject> dataObjects, DataTypeImportManager dataColTypes, ArrayList<String> dataColumnAliases) {
        this.dataObjects = dataObjects;
        this.dataColumnNames = dataColTypes.getDataColumnNames();
        this.omColumnNames = dataColTypes.getOmColumnNames();
        this.dataColumnTypes = dataColTypes.getDataColumnTypes();
        this.dataColumnAliases = dataColumnAliases;
    }

    /**
     * Intialiaze the DataTable without type information
     * @param dataObjects The array of DataObject.
     * @param dataColumnNames The array of String that contains the name of data columns.
     * @param omColumnNames The array of String that contains the name of omdl columns.
     * @param dataColumnAliases The array of string that contains the aliases (or user defined
     *                          names of columns names)
     */
    public DataTable(ArrayList<DataObject> dataObjects, ArrayList<String> dataColumnNames, ArrayList<String> omColumnNames, ArrayList<String> dataColumnAliases) {
        // Without types, dataColumnTypes stays null, and getDataColumnType then reports TUndefined
        // for every column.
        this.dataObjects = dataObjects;
        this.dataColumnNames = dataColumnNames;
        this.omColumnNames = omColumnNames;
        this.dataColumnAliases = dataColumnAliases;
    }

    /**
     * Put the value in the different attributes of the data table.
     * @param dataObjects The array of DataObject.
     * @param dataColumnNames The array of String that contains the name of data columns.
     * @param omColumnNames The array of String that contains the name of omdl columns.
     * @param dataColumnAliases The array of string that contains the aliases (or user defined
     *                          names of columns names)
     */
    public void setTable(ArrayList<DataObject> dataObjects, ArrayList<String> dataColumnNames, ArrayList<String> omColumnNames, ArrayList<String> dataColumnAliases, ArrayList<DataType> dataColumnTypes) {
        this.dataObjects = dataObjects;
        this.dataColumnNames = dataColumnNames;
        this.omColumnNames = omColumnNames;
        this.dataColumnAliases = dataColumnAliases;
        this.dataColumnTypes = dataColumnTypes;
        // A size mismatch is only logged, not rejected. getDataColumnName then falls back to real
        // names past the end of the alias list. An empty alias list means no aliases.
        if (dataColumnAliases != null && !dataColumnAliases.isEmpty() && dataColumnAliases.size() != dataColumnNames.size()) {
            Debug.error("[DataTable]setTable() **** Error **** Aliases list has a different size than column names list");
        }
        Debug.message("DataStorage", "[DataTable]setTable() " + dataColumnNames + " " + dataColumnTypes + " " + omColumnNames + " " + dataColumnAliases + " => " + dataObjects.size() + " objects loaded");
    }

    /**
     * Put the value in the different attributes of the data table.
     * @param dataObjects The array of DataObject.
     * @param dataColumnNames The array of String that contains the name of data columns.
     * @param omColumnNames The array of String that contains the name of omdl columns.
     * @param dataColumnAliases The array of string that contains the aliases (or user defined
     *                          names of columns names)
     */
    public void setTable(ArrayList<DataObject> dataObjects, ArrayList<String> dataColumnNames, ArrayList<String> omColumnNames, ArrayList<String> dataColumnAliases) {
        this.dataObjects = dataObjects;
        this.dataColumnNames = dataColumnNames;
        this.omColumnNames = omColumnNames;
        this.dataColumnAliases = dataColumnAliases;
        if (dataColumnAliases != null && !dataColumnAliases.isEmpty() && dataColumnAliases.size() != dataColumnNames.size()) {
            Debug.error("[DataTable]setTable() **** Error **** Aliases list has a different size than column names list");
        }
        Debug.message("DataStorage", "[DataTable]setTable() " + dataColumnNames + " " + omColumnNames + " " + dataColumnAliases + " => " + dataObjects.size() + " objects loaded");
    }

    /**
     * Takes over dt's lists by reference, so both tables then share the same rows and columns.
     */
    public void setTable(DataTable dt) {
        if (dt != null) {
            this.dataObjects = dt.dataObjects;
            this.dataColumnNames = dt.dataColumnNames;
            this.omColumnNames = dt.omColumnNames;
            this.dataColumnAliases = dt.dataColumnAliases;
            this.dataColumnTypes = dt.dataColumnTypes;
        } else {
            // A null table empties the current row list in place. Any other holder of that same
            // list sees it emptied too.
            if (this.dataObjects != null) {
                this.dataObjects.clear();
            }
        }

    }

    /**
     * Replaces only the rows and keeps the current column names, aliases and types. dObjs must not
     * be null.
     */
    public void setTable(ArrayList<DataObject> dObjs) {
        Debug.message("DataStorage", "[DataTable]setTable() " + dObjs.size() + " " + dataColumnNames + " " + omColumnNames + " " + dataColumnAliases);
        setTable(dObjs, dataColumnNames, omColumnNames, dataColumnAliases, dataColumnTypes);
    }

    /**
     * Sets the data objects of this table to null.
     */
    public void resetTable() {
        // After this, getRowCount() is 0, and getDataObjectAt and getDataAt return null.
        this.dataObjects = null;
    }

    /**
     * Get the DataObject overing the row given in parameter.
     * @param row The row where the DataObject is.
     * @return The DataObject on the row.
     */
    public DataObject getDataObjectAt(int row) {
        // A row outside the list throws IndexOutOfBoundsException.
        return dataObjects == null ? null : dataObjects.get(row);
    }

    /**
     * Return the information at the given row and column.
     * @param row The row where the search must wuold be done.
     * @param column The column in the row.
     * @return The data on the specified row and column.
     */
    public Object getDataAt(int row, int column) {

        // A row or column out of range gives null instead of an exception, and so does an empty
        // slot in the row list.
        try {
            if (dataObjects == null) {
                return null;
            }
            DataObject dataObject = dataObjects.get(row);
            if (dataObject == null) {
                return null;
            }
            Debug.message("DataTable", "[DataTable]getDataAt(row = " + row + " , col = " + column + ")  columns size = " + dataColumnNames.size());
            String key = dataColumnNames.get(column);
            return dataObject.getData(key);

        } catch (IndexOutOfBoundsException e) {
            return null;
        }

    }

    /**
     * Modifies the value on the given row and column, and notifies the change to the given listener.
     * @param row The row of the cell to change.
     * @param col The column of the cell to change.
     * @param val The new value of the cell.
     * @param dtl The listener that is listen for modifications.
     */
    public void setDataAt(int row, int col, Object val, DataTableListener dtl) {
        // The row must exist. The value is stored under the real column name, not the alias. A
        // column past the last name is stored under the key "Not defined", and a negative column
        // throws before anything changes.
        DataObject dObj = getDataObjectAt(row);
        String colName = getRealColumnName(col);
        dObj.addData(colName, val);
        // The listener is called after the value is stored, so it sees the new value in dObj.
        dtl.updateEvent(dObj, colName, val);

    }

    /**
     * The numbers of row in this table.
     * @return The numbers of DataObjects in this table.
     */
    public int getRowCount() {
        return dataObjects == null ? 0 : dataObjects.size();
    }

    /**
     * The number of "Data" column in this table.
     * @return teh number of columns containing real data in this table.
     */
    public int getColumnCount() {
        return dataColumnNames == null ? 0 : dataColumnNames.size();
    }

    /**
     * The user defined name of the column in this table.
     * @param i The number of the column whose name is searched.
     * @return The user defined name found at i, or a default name if not found.
     */
    public String getDataColumnName(int i) {
        // The alias is used when one exists at i. Otherwise the real name is used, or "Not
        // defined" when i is past the names too.
        return (dataColumnAliases != null && dataColumnAliases.size() > i) ? dataColumnAliases.get(i) : getRealColumnName(i);
    }

    public DataType getDataColumnType(int i) {
        // Columns without a known type report TUndefined, never null.
        return (dataColumnTypes != null && dataColumnTypes.size() > i) ? dataColumnTypes.get(i) : TUndefined.tUndefined;
    }

    /**
     * The real name of the column in this table.
     * @param i The number of the column whose name is searched.
     * @return The real name found at i, or a default name if not found.
     */
    public String getRealColumnName(int i) {
        if (i < 0) throw new ArrayIndexOutOfBoundsException(i); // as ArrayList.get(-1) did up to Java 8: the callers catch it
        // An index past the end gives "Not defined" instead of throwing. For example, with 3
        // names, i = 5 returns "Not defined".
        return (dataColumnNames != null && dataColumnNames.size() > i) ? dataColumnNames.get(i) : "Not defined";
    }

    public int getColumnIndex(String columnName) {
        // Returns -1 when no column has this exact name.
        return dataColumnNames.indexOf(columnName);
    }

    /**
     * The user defined name of the geometry objects contained in this table.
     * @param i The number of the geometry whose name is searched.
     * @return The user defined name found at i, or a default name if not found.
     */
    public String getOMColumnName(int i) {
        // A negative or too-large index gives "Not defined", never an exception.
        return (i >= 0 && omColumnNames != null && omColumnNames.size() > i) ? omColumnNames.get(i) : "Not defined";
    }

    public int getOMColumnCount() {
        return omColumnNames.size();
    }

    public ArrayList<DataObject> getDataObjects() {
        return dataObjects;
    }

    @Override
    public String toString() {
        return "DataTable " + dataColumnNames + ", " + omColumnNames + "," + dataColumnTypes;
    }
}
