/*
 * Holds a table of DataObject rows with parallel column-name lists: real names that key each row's
 * values, OM column names, and optional aliases used for display. Readers look rows and columns up
 * by position, and mostly answer null, zero or "Not defined" when a list is missing or too short.
 * setDataAt writes a cell under its real name, then passes the display name and the value to a
 * DataTableListener. The one-argument setTable swaps in new rows but keeps the current column
 * lists.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;

import java.util.ArrayList;

public class DataTable {

    /**
     * Rows of the table; a cell is read from a row with the column's real name as its key.
     */
    private ArrayList<DataObject> dataObjects;

    /**
     * Position i here is column i, and the string is the key given to DataObject getData and
     * addData.
     */
    private ArrayList<String> dataColumnNames;

    private ArrayList<String> omColumnNames;

    /**
     * Optional and parallel to dataColumnNames; an empty or shorter list leaves the real names in
     * use.
     */
    private ArrayList<String> dataColumnAliases;

    public DataTable() {
        dataObjects = new ArrayList<>();
        dataColumnNames = new ArrayList<>();
        omColumnNames = new ArrayList<>();
        dataColumnAliases = new ArrayList<>();
    }

    public DataTable(ArrayList<DataObject> dataObjects, //Data
            ArrayList<String> dataColumnNames, //Original data names
            ArrayList<String> omColumnNames, //Omdata names
            ArrayList<String> dataColumnAliases) { //Aliases names
        // The lists are kept as given, with no size check, unlike setTable.
        this.dataObjects = dataObjects;
        this.dataColumnNames = dataColumnNames;
        this.omColumnNames = omColumnNames;
        this.dataColumnAliases = dataColumnAliases;
    }

    public void setTable(ArrayList<DataObject> dataObjects, //Data
            ArrayList<String> dataColumnNames, //Column names
            ArrayList<String> omColumnNames, //OM column names
            ArrayList<String> dataColumnAliases) { //Aliases
        this.dataObjects = dataObjects;
        this.dataColumnNames = dataColumnNames;
        this.omColumnNames = omColumnNames;
        this.dataColumnAliases = dataColumnAliases;
        // A size mismatch is only logged and the lists are still installed; a null or empty alias
        // list counts as no aliases.
        if (dataColumnAliases != null && !dataColumnAliases.isEmpty() && dataColumnAliases.size() != dataColumnNames.size()) {
            Debug.error("[DataTable]setTable() **** Error **** Aliases list has a different size than column names list");
        }
        Debug.message("DataStorage", "[DataTable]setTable() "
                + dataColumnNames + " "
                + omColumnNames + " "
                + dataColumnAliases
                + " => " + dataObjects.size() + " objects loaded");
    }

    public void setTable(ArrayList<DataObject> dObjs) {
        Debug.message("DataStorage", "[DataTable]setTable() "
                + dObjs.size() + " "
                + dataColumnNames + " "
                + omColumnNames + " "
                + dataColumnAliases);
        // Only the rows change; the current column and alias lists go back through the
        // four-argument setTable, which logs and checks them again.
        setTable(dObjs, dataColumnNames, omColumnNames, dataColumnAliases);
    }

    public DataObject getDataObjectAt(int row) {
        // An out-of-range row throws IndexOutOfBoundsException here, whereas getDataAt turns it
        // into null.
        return dataObjects == null ? null : dataObjects.get(row);
    }

    public Object getDataAt(int row, int column) {
        try {
            if (dataObjects == null) {
                return null;
            }
            DataObject dataObject = dataObjects.get(row);
            if (dataObject == null) {
                return null;
            }
            Debug.message("DataTable", "[DataTable]getDataAt(row = "
                    + row + " , col = " + column + ")  columns size = " + dataColumnNames.size());
            // The lookup uses the real column name, never the alias; a bad row or column index is
            // caught below and gives null.
            String key = dataColumnNames.get(column);
            return dataObject.getData(key);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    public void setDataAt(int row, int col, Object val, DataTableListener dtl) {
        DataObject dObj = getDataObjectAt(row);
        String colName = getDataColumnName(col);
        // With aliases ["Pop"] and names ["population"], column 0 is stored under "population"
        // while the listener receives "Pop".
        dObj.addData(getRealColumnName(col), val);
        /**
         * Updating the graphical aspect: --> update the OMGraphic associated to
         * the row
         */
        dtl.updateEvent(dObj, colName, val);

    }

    public int getRowCount() {
        return dataObjects == null ? 0 : dataObjects.size();
    }

    public int getColumnCount() {
        return dataColumnNames == null ? 0 : dataColumnNames.size();
    }

    /**
     * Return column names selected for graphical
     * representation
     *
     * @param i
     * @return column name selected for graphical representation
     */
    public String getDataColumnName(int i) {
        //Return aliases if defined (to avoid problems with speial characters)
        if (dataColumnAliases != null && dataColumnAliases.size() > i) {
            return dataColumnAliases.get(i);
        }
        // An alias list shorter than i falls back to the real name, and past that to "Not
        // defined".
        return getRealColumnName(i);
    }

    /**
     * Return the original column names of the selected data (not aliases)
     * @param i
     * @return real column name selected for graphical representation
     */
    public String getRealColumnName(int i) {
        if (dataColumnNames != null && dataColumnNames.size() > i) {
            return dataColumnNames.get(i);
        }
        return "Not defined";
    }

    public int getColumnIndex(String columnName) {
        // Matches real names only, not aliases, and gives -1 when the name is absent.
        return dataColumnNames.indexOf(columnName);
    }

    public String getOMColumnName(int i) {
        if (i < 0) {
            return "Not defined";
        }
        if (omColumnNames != null && omColumnNames.size() > i) {
            return omColumnNames.get(i);
        }
        return "Not defined";
    }

    public int getOMColumnCount() {
        return omColumnNames.size();
    }

    public ArrayList<DataObject> getDataObjects() {
        // The live list is returned, so changes made through it alter this table.
        return dataObjects;
    }

}
