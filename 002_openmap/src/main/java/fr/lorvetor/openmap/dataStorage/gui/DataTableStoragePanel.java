package fr.lorvetor.openmap.dataStorage.gui;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.EditableDataStorage;
import fr.lorvetor.openmap.dataStorage.SelectionDataStorageListener;
import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;

/**
 * JPanel that implements a wrapper over a DataTable.
 */
public class DataTableStoragePanel extends JPanel implements SelectionDataStorageListener {

    protected JTable tableView = null;
    protected DataTableModel model = null;
    protected DataStorage dataStorage;

    public DataTableStoragePanel(DataStorage ds, DataTableModel model) {
	dataStorage = ds;
	setDoubleBuffered(true);
	// Must be set before the table is built, since EditableDataStorageTable reads the model back
	// through getModel().
	this.model = model;
	try {
	    setLayout(new BorderLayout());

	    // An editable storage gets a table that highlights the map graphics of the selected row.
	    tableView = ds instanceof EditableDataStorage ? new EditableDataStorageTable(this) : new DataStorageTable(this);
	    tableView.setShowHorizontalLines(true);
	    tableView.setShowVerticalLines(true);
	    tableView.setIntercellSpacing(new Dimension(2, 2));
	    tableView.setRowSelectionAllowed(true);
	    tableView.setRowHeight(25);
	    tableView.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
	    JScrollPane sp = new JScrollPane(tableView);
	    add(sp, BorderLayout.CENTER);
	} catch (Exception e) {
	    System.err.println("===> [ " + Util.className(this) + " ] :  Error " + e.toString());
	    e.printStackTrace();
	}
    }

    /**
     * The field and the table model are replaced together, then a structure change is fired so the
     * columns are rebuilt.
     */
    public void setModel(DataTableModel model) {
	this.model = model;
	tableView.setModel(model);
	Debug.message(DataStorage.class.getSimpleName(), "[" + DataStorage.class.getSimpleName() + "]*** setModel " + Util.className(model));
	fireStructureChanged();
    }

    @Override
    public void fireStructureChanged() {
	Debug.message(DataStorage.class.getSimpleName(), "[" + DataStorage.class.getSimpleName() + "]*** fireStructureChanged " + Util.className(model));
	model.fireTableStructureChanged();
    }

    public JTable getJTable() {
	return tableView;
    }

    public DataTableModel getModel() {
	return model;
    }

    /**
     * Highlight a row in the Datatable motives model: - select this row - scrollToRowIndex !
     */
    public void highlightInDataTable(int index) {
	// Selects exactly this one row; an index outside the table makes JTable throw
	// IllegalArgumentException.
	tableView.setRowSelectionInterval(index, index);
	scrollToRowIndex(index);
	// Forces the table to repaint with the new selection.
	tableView.updateUI();
    }

    private void scrollToRowIndex(int index) {
	// Assumes the table sits directly in the JScrollPane's viewport, as the constructor arranges.
	JViewport viewport = (JViewport) tableView.getParent();
	// This rectangle is relative to the table where the
	// northwest corner of cell (0,0) is always (0,0).
	Rectangle rect = tableView.getCellRect(index, 0, true);
	// The location of the view relative to the table
	Point pt = viewport.getViewPosition();
	// Translate the cell location so that it is relative
	// to the view, assuming the northwest corner of the
	// view is (0,0)
	rect.setLocation(rect.x - pt.x, rect.y - pt.y);
	// Scroll the area into view.
	viewport.scrollRectToVisible(rect);
    }

    public DataStorage getDataStorage() {
	return dataStorage;
    }
}
