/*
 * Shows a selection storage's data-and-selection model in a JTable with a custom column header and
 * a right-click menu, and turns menu choices and model changes into calls on the
 * SelectionDataStorage and its enclosing panels. The menu either deselects the selected rows or
 * moves them to a numbered sub-zone; both paths map view rows to real model rows and then redraw
 * the layer graphics. Once setTableModeListener has been called, single-row model changes are
 * forwarded as data-change events to the enclosing selection panel. Several methods reach that
 * panel by walking fixed parent containers, so this panel must sit directly in a JTabbedPane
 * inside it.
 */
package fr.lorvetor.openmap.dataStorage.gui;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.SelectionDataStorage;
import fr.lorvetor.openmap.dataStorage.SelectionDataStorageListener;
import fr.lorvetor.openmap.dataStorage.SelectionMatrix;
import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * JPanel that includes a DataTable, attached to a SelectionDataStorage (and its DataStorage). This is where we handle listeners on both the DataStorage
 * lines and the tickboxes grid
 */
public class DataTableSelectionStoragePanel extends JPanel implements SelectionDataStorageListener, ActionListener, MouseListener, TableModelListener {

    private JTable tableView = null;
    private SelectionDataStorage selectionDataStorage = null;
    /**
     * Gate for the right-click menu, toggled by setMenuUsage; starts enabled.
     */
    private boolean menuMode = true;

    public DataTableSelectionStoragePanel(SelectionDataStorage selectionDataStorage) {
	// Uses the storage's own data-and-selection model as the table model.
	this(selectionDataStorage, selectionDataStorage.getDataAndSelectionModel());
    }

    public DataTableSelectionStoragePanel(SelectionDataStorage selectionDataStorage, TableModel model) {

	super();

	setDoubleBuffered(true);

	this.selectionDataStorage = selectionDataStorage;

	try {
	    setLayout(new BorderLayout());

	    // Anonymous subclass so the tooltip shows the text of the cell under the mouse pointer.
	    tableView = new JTable(model) {
		@Override
		public String getToolTipText(MouseEvent e) {
		    Object tip = null;
		    Point p = e.getPoint();
		    int rowIndex = rowAtPoint(p);
		    int colIndex = columnAtPoint(p);
		    convertColumnIndexToModel(colIndex);

		    // JTable.getValueAt takes view indexes and converts them itself; a null cell yields an
		    // empty tooltip rather than none.
		    tip = getValueAt(rowIndex, colIndex);

		    if (tip == null) {
			return "";
		    } else {
			return tip.toString();
		    }
		}
	    };

	    // Header Renderer
	    ColumnHeaderRenderer renderer = new ColumnHeaderRenderer(selectionDataStorage, selectionDataStorage.getDefaultDataTableModel()
		    .getColumnCount());

	    // Columns are rebuilt from the model whenever it reports a structure change, which
	    // fireUpdateColors and fireStructureChanged use to redraw the grid.
	    tableView.setAutoCreateColumnsFromModel(true);
	    JTableHeader tableHeader = new JTableHeader(tableView.getColumnModel());
	    tableHeader.setDefaultRenderer(renderer);
	    // With reordering off, view column positions stay equal to model column indexes, which
	    // setColumnSize and the header renderer see.
	    tableHeader.setReorderingAllowed(false);
	    
	    tableView.setTableHeader(tableHeader);
	    
	    tableView.setShowHorizontalLines(true);
	    tableView.setShowVerticalLines(true);
	    tableView.setIntercellSpacing(new Dimension(2, 2));
	    tableView.setRowSelectionAllowed(true);
	    tableView.setRowHeight(25);
	    tableView.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
	    tableView.addMouseListener(this); // for tableView rightClic menu !
	    JScrollPane sp = new JScrollPane(tableView);

	    add(sp);

	} catch (Exception e) {
	    System.err.println("===> [ " + Util.className(this) + " ] :  Error " + e.toString());
	    e.printStackTrace();
	}
    }

    public void setColumnSize(int column, int size) {
	if (tableView != null) {
	    tableView.getColumnModel().getColumn(column).setPreferredWidth(size);
	}
    }

    /**
     * Requires the table model to be a DataAndSelectionModel; any other model given to the
     * two-argument constructor makes the cast fail.
     */
    @Override
    public void fireStructureChanged() {
	((DataAndSelectionModel) tableView.getModel()).fireTableStructureChanged();
    }

    /**
     * Fires on the storage's own model, which is not necessarily the one shown if another model
     * was passed to the constructor.
     */
    public void fireTableDataChanged() {
	selectionDataStorage.getDataAndSelectionModel().fireTableDataChanged();
    }

    public JTable getJTable() {
	return tableView;
    }

    /************************************************************************************************************** 
     * RightClic Menu Management 
     * 
     */
    private final static String DELETE = "-1";

    /**
     * Builds a fresh menu for each right-click: a deselect item with command "-1", then one item
     * per sub-selection whose command is its zero-based index; with three sub-selections, items
     * labelled 1 to 3 carry "0" to "2". The grandparent must be a SelectionColumnMatrixPanel.
     */
    private JPopupMenu getPopup() {
	JPopupMenu pm = new JPopupMenu();
	JMenuItem addNewMenu = new JMenuItem("Enlever la sélection");
	addNewMenu.setActionCommand(DELETE);
	addNewMenu.addActionListener(this);
	pm.add(addNewMenu);
	pm.addSeparator();
	SelectionColumnMatrixPanel selectionPanel = ((SelectionColumnMatrixPanel) ((JTabbedPane) getParent()).getParent());
	for (int i = 0; i < selectionPanel.getSubSelectionsSize(); i++) {
	    JMenuItem zoneItem = new JMenuItem("Envoyer vers la sous-zone " + (i + 1));
	    zoneItem.setActionCommand("" + i); 
	    zoneItem.addActionListener(this);
	    pm.add(zoneItem);
	}

	return pm;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	// The "-1" command deselects every selected row between the lowest and highest selected index.
	if (e.getActionCommand().equals(DELETE)) { // CLear DataTableSelectionStoragePanel (set as not selected)
	    ListSelectionModel lsm = tableView.getSelectionModel();
	    int minIndex = lsm.getMinSelectionIndex();
	    int maxIndex = lsm.getMaxSelectionIndex();
	    deleteRow(lsm, minIndex, maxIndex); // Delete all selected rows
	} else {
	    // Any other command from a menu item is a zone index: "1" becomes sub-zone index 1,
	    // labelled 2 in the menu.
	    if (e.getSource().getClass() == JMenuItem.class) { // RightClic Menu >> Move 1 group to subZone
		ListSelectionModel lsm = tableView.getSelectionModel();
		int minIndex = lsm.getMinSelectionIndex();
		int maxIndex = lsm.getMaxSelectionIndex();
		moveRowToSubZone(lsm, minIndex, maxIndex, Integer.parseInt(e.getActionCommand())); // Move all selected row to subzone X
	    }
	}
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
	if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON3 && menuMode) {
	    ListSelectionModel lsm = tableView.getSelectionModel();
	    // The popup opens only for button 3 while the menu is enabled, and only when some row is
	    // selected and the lowest selected row lies before the last two table rows: with 10 rows,
	    // a selection starting at row 7 opens it, one starting at row 8 does not.
	    if (!lsm.isSelectionEmpty() && lsm.getMinSelectionIndex() < tableView.getRowCount() - 2) {
		getPopup().show(tableView, e.getX(), e.getY());
	    }
	}
    }

    /************************************************************************************************************** 
     * End of RightClic Menu Management 
     * 
     */

    /**
     * Activelly called to force repaint of the control colors grid: cell colors are being modified
     */
    public void fireUpdateColors() {
	// A structure change rather than a data change, so columns and header renderer are rebuilt and
	// pick up the modified cell colours.
	selectionDataStorage.getDataAndSelectionModel().fireTableStructureChanged();
    }

    /**
     * Can activate/desactivate the RightClic menu.
     */
    public void setMenuUsage(boolean state) {
	menuMode = state;
    }

    public void setSelectionMode(int mode) {
	tableView.setSelectionMode(mode);
    }

    /**
     * Must be called for tableChanged to run; the constructor does not register this listener.
     */
    public void setTableModeListener() {
	tableView.getModel().addTableModelListener(this);
    }

    @Override
    public void tableChanged(TableModelEvent e) {
	// The panel must sit in a JTabbedPane whose parent is a SelectionStoragePanel; events arriving
	// while that panel is hidden are ignored.
	SelectionStoragePanel selectionPanel = ((SelectionStoragePanel) ((JTabbedPane) getParent()).getParent());		
	if (!selectionPanel.isShowing()) {
	    Debug.message(Util.className(this), "SelectionStoragePanel is not showing --> abort");
	    return;
	}

	// only single-row events are handled
	if (e.getFirstRow() != e.getLastRow() || e.getFirstRow() == -1)
	{
	    // A first row of -1 marks a header or structure event and is skipped like any multi-row
	    // change.
	    return;
	}

	int firstRow = e.getFirstRow();
	Debug.message(Util.className(this), "firstRow = " + firstRow);
	
	// Read from the matrix of the storage's current selection, so changes are reported against
	// that selection only.
	SelectionMatrix matrix = selectionDataStorage.getSelectionMatrix(selectionDataStorage.getCurrentSelection());
	Vector<Integer> modified = matrix.getLastModifiedRow();
	if (modified != null && modified.size() != -1) {
	    // then fire a selection
	    Debug.message(Util.className(this), "selectionPanel zone " + selectionDataStorage.getCurrentSelection() + " = " + selectionPanel.toString());
	    Debug.message(Util.className(this), "selectionPanel isShowing = " + selectionPanel.isShowing());
	    Debug.message(Util.className(this), "selectionPanel width = " + selectionPanel.getWidth());
	    // Entries are matched by position i: 1 fires fireDataChanged with true, -1 with false, any
	    // other value fires nothing; for [0, 1, -1] it fires for i=1 with true and i=2 with false.
	    for (int i = 0; i < modified.size(); i++) {
	        Debug.message(Util.className(this), " i = " + i + " --  currentSelection = " + selectionDataStorage.getCurrentSelection() + " -- e.getFirstRow() = " + e.getFirstRow()); 
	        if (modified.get(i) == 1) {
	            selectionPanel.getSelections().fireDataChanged(selectionDataStorage.getCurrentSelection(), i, e.getFirstRow(), true);
	        }
	        if (modified.get(i) == -1) {
	            selectionPanel.getSelections().fireDataChanged(selectionDataStorage.getCurrentSelection(), i, e.getFirstRow(), false);
	        }
	    }
	}
	// The layer graphics are redrawn after every handled single-row event, even when no entry
	// fired.
	if (selectionPanel.getLorvetorLayerListener() != null) {
	    selectionPanel.getLorvetorLayerListener().refreshGraphics();
	}
    }

    /**
     * Deselects in the storage every selected row between minIndex and maxIndex, then redraws.
     * Requires the parent chain JTabbedPane, SelectionColumnMatrixPanel, CustomTabbedPane,
     * SelectionMatrixPanel and a SelectionColumnMatrixModel as table model; any other arrangement
     * throws ClassCastException.
     */
    private void deleteRow(ListSelectionModel lsm, int minIndex, int maxIndex) {

        Debug.message(Util.className(this), this + "indexmin : " + minIndex + ", indexmax : " + maxIndex);
        SelectionColumnMatrixModel model = (SelectionColumnMatrixModel) tableView.getModel();
        JTabbedPane tabbedpane = (JTabbedPane) this.getParent();
        SelectionColumnMatrixPanel panel = (SelectionColumnMatrixPanel) tabbedpane.getParent();
        CustomTabbedPane custompane = (CustomTabbedPane) panel.getParent();
        SelectionMatrixPanel thepanel = (SelectionMatrixPanel) custompane.getParent();
        
       	Vector<Integer> liste = new Vector<Integer> ();
        for (int i = minIndex; i <= maxIndex; i++) {
	    if (lsm.isSelectedIndex(i)) {
	        // View rows at or beyond getRealRowCount are skipped, so only rows backed by real data
	        // are mapped through getRealRow to model indexes; with an empty selection both bounds
	        // are -1 and nothing is collected.
	        if (i < model.getRealRowCount()) {
		    liste.add(model.getRealRow(i));
	        }
	    }
	}
        // All model indexes are collected before the first deselect call, so the selection is read
        // in one pass before the storage is changed.
        for(int j=0;j<liste.size();j++){
        	selectionDataStorage.deselectIndexInModel(liste.get(j));
        }
        if(thepanel.getLorvetorLayerListener() !=null){
        	thepanel.getLorvetorLayerListener().refreshGraphics();
        }
    }

    /**
     * Same row collection and parent-chain requirement as deleteRow, but each real row is moved
     * into sub-zone newZone in the storage before the same graphics refresh.
     */
    private void moveRowToSubZone(ListSelectionModel lsm, int minIndex, int maxIndex, int newZone) {
        
        SelectionColumnMatrixModel model = (SelectionColumnMatrixModel) tableView.getModel();
        JTabbedPane tabbedpane = (JTabbedPane) this.getParent();
        SelectionColumnMatrixPanel panel = (SelectionColumnMatrixPanel) tabbedpane.getParent();
        CustomTabbedPane custompane = (CustomTabbedPane) panel.getParent();
        SelectionMatrixPanel thepanel = (SelectionMatrixPanel) custompane.getParent();

      	Vector<Integer> liste = new Vector<Integer> ();	
      	for (int i = minIndex; i <= maxIndex; i++) {
	    if (lsm.isSelectedIndex(i)) {
	        if (i < model.getRealRowCount()) {
		    liste.add(model.getRealRow(i));
	        }
	    }
	}
        for(int j=0;j<liste.size();j++){
            selectionDataStorage.moveIndexInModel(liste.get(j),newZone);
        }

        if(thepanel.getLorvetorLayerListener() !=null){
            thepanel.getLorvetorLayerListener().refreshGraphics();
        }	
    }

    public void fireSelectionChanged() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
