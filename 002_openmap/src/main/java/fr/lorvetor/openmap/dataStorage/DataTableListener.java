/*
 * Callback that setDataAt uses to report a changed cell's row, column name and value.
 */
package fr.lorvetor.openmap.dataStorage;

public interface DataTableListener {

    public void updateEvent(DataObject dObj, String columnname, Object value);
}
