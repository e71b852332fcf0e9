/*
 * Panel whose table is always an EditableDataStorageTable, whatever kind of storage it shows, so
 * selecting a row highlights its map graphics.
 */
package fr.lorvetor.openmap.dataStorage.gui;

import fr.lorvetor.openmap.dataStorage.DataStorage;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * JPanel that implements a wrapper over a DataTable, always shown with an EditableDataStorageTable.
 */
public class EditableDataTableStoragePanel extends DataTableStoragePanel {

    public EditableDataTableStoragePanel(DataStorage ds, DataTableModel model) {
	super(ds, model);
	try {
	    setLayout(new BorderLayout());

	    // Replaces the table built by the superclass constructor; the tableView field, and with it
	    // getJTable and highlightInDataTable, now refer to this new table.
	    tableView = new EditableDataStorageTable(this);
	    tableView.setShowHorizontalLines(true);
	    tableView.setShowVerticalLines(true);
	    tableView.setIntercellSpacing(new Dimension(2, 2));
	    tableView.setRowSelectionAllowed(true);
	    tableView.setRowHeight(25);
	    tableView.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
	    JScrollPane sp = new JScrollPane(tableView);
	    add(sp, BorderLayout.CENTER);
	} catch (Exception e) {
	}
    }
}
