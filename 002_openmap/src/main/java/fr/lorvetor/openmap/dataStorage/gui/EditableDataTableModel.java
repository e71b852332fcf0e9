package fr.lorvetor.openmap.dataStorage.gui;

import fr.lorvetor.openmap.dataStorage.DataTable;
import fr.lorvetor.openmap.dataStorage.DataTableListener;

/**
 * A DataTableModel whose data cells can be edited: a new value is set in the
 * DataTable, which notifies the DataTableListener (the edited DataStorage).
 */
@SuppressWarnings(value="serial")
public class EditableDataTableModel extends DataTableModel {

    protected DataTableListener listener;

    /**
     * @param listener notified of each edited value
     * @param table the edited table
     */
    public EditableDataTableModel(DataTableListener listener, DataTable table) {
        super(table);
        this.listener = listener;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Every cell is editable; no row or column is read-only.
        return true;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // The listener goes to the DataTable so the edited DataStorage is notified; the cell event
        // is fired afterwards, so the view rereads the stored value.
        table.setDataAt(row, col, value, listener);
        fireTableCellUpdated(row, col);
    }
}
