package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.gui.DataAndSelectionModel;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.SelectionStoragePanel;
import fr.lorvetor.openmap.layer.isochroneLayer.IsochroneDataObject;
import fr.lorvetor.openmap.layer.preLayer.LorvetorLayerListener;
import fr.lorvetor.openmap.util.Util;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;

/**
 * DataStorage whose rows (those of the underlying DataStorage) can be put by
 * the user into selections. Each selection is made of sub-selections
 * (zones), each one with a name and a color; a row belongs to at most one
 * sub-selection of a selection.
 */
public class SelectionDataStorage extends RemovableDataStorageAdaptor {

	public final static String selectionDSPropertyString = "selectionDS";

	public final static String dataStorageClassPropertyString = "dataStorageClass";

	/** Default colors of the sub-selections */
	private static final Color[] DEFAULT_COLORS = { Color.RED, Color.BLUE, Color.GREEN, Color.ORANGE, Color.MAGENTA,
			Color.CYAN, Color.PINK, Color.YELLOW };

	private final List<String> selectionNames = new ArrayList<String>();

	private final List<SelectionMatrix> selections = new ArrayList<SelectionMatrix>();

	private final List<ArrayList<Color>> selectionColors = new ArrayList<ArrayList<Color>>();

	private int currentSelection = -1;

	/** The rows of the DataStorage followed by the columns of the current selection */
	private DataAndSelectionModel dataAndSelectionModel = null;

	/** The rows shown by dataAndSelectionModel */
	private DataTableModel dataModel = null;

	private SelectionStoragePanel selectionPanel = null;

	private LorvetorLayerListener lorvetorLayerListener = null;

	public SelectionDataStorage(DataStorageListener dsl) {
		this(dsl, null);
	}

	public SelectionDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
		super(dsl, dataStorage);
		setIconName("CreateSelection.png");
	}

	/**
	 * Fits the selections to the rows of the DataStorage (creating a first
	 * selection if there is none).
	 */
	@Override
	public void initialize() {
		// Without usable rows, nothing is touched and the storage is not marked initialized.
		if (getDataStorage() == null || !getDataStorage().isReady()
				|| getDataStorage().getDefaultDataTableModel() == null) {
			Debug.message("DataStorage", "[SelectionDataStorage] dataStorage not ready " + getDataStorage());
			return;
		}
		int count = getDataStorage().getCount();
		// Every selection must have one matrix row per storage row. Resizing keeps the values of
		// the rows that remain.
		for (SelectionMatrix m : selections) {
			if (m.getNbRows() != count) {
				m.setNbRows(count);
			}
		}
		if (selections.isEmpty()) {
			// The selection is added first because the next line reads index 0 of the selection
			// and color lists. Index 0 is only valid because the lists were empty.
			addSelection(getNextSelectionName(), newMatrix(count), new ArrayList<Color>());
			createSubSelection(selections.get(0), selectionColors.get(0), getNextSubSelectionName(0));
		}
		// Brings the current index back into range, for example -1 before the first initialize.
		if (currentSelection < 0 || currentSelection >= selections.size()) {
			currentSelection = 0;
		}
		DataTableModel dtm = getDataStorage().getDefaultDataTableModel();
		// A different table model (compared by identity) means new rows. Both panel references are
		// dropped so that getDataGUI builds a new panel on its next call.
		if (dataAndSelectionModel == null || dtm != dataModel) {
			// new rows: a new model, and a new panel to show it
			dataModel = dtm;
			dataAndSelectionModel = new DataAndSelectionModel(dtm, selections.get(currentSelection),
					selectionNames.get(currentSelection));
			selectionPanel = null;
			dtsp = null;
		} else {
			dataAndSelectionModel.setMatrix(selections.get(currentSelection), selectionNames.get(currentSelection));
			if (selectionPanel != null) {
				selectionPanel.fireStructureChanged();
			}
		}
		// Marked initialized before the event is fired, so listeners already see a ready storage.
		setInitialized(true);
		fireDataStorageEvent();
	}

	@Override
	public DataTableModel getDefaultDataTableModel() {
		return getDataStorage() == null ? null : getDataStorage().getDefaultDataTableModel();
	}

	/**
	 * @return the panel of the rows, selections and colors
	 */
	@Override
	public JComponent getDataGUI() {
		// Returns null while the storage is not ready; the panel is built only once it is.
		if (selectionPanel == null && isReady()) {
			selectionPanel = new SelectionStoragePanel(this);
			if (lorvetorLayerListener != null) {
				selectionPanel.addLorvetorListener(lorvetorLayerListener);
			}
			dtsp = selectionPanel;
		}
		return selectionPanel;
	}

	/**
	 * The layer is told (refreshGraphics) when the selections change in the
	 * GUI.
	 */
	public void addLorvetorListener(LorvetorLayerListener l) {
		// Kept so that a panel built later by getDataGUI also gets the listener.
		lorvetorLayerListener = l;
		if (selectionPanel != null) {
			selectionPanel.addLorvetorListener(l);
		}
	}

	// //////////////
	// The rows //
	// //////////////

	/**
	 * @return the value of the column for the row, as a String
	 */
	public String getRowValue(int row, String columnName) {
		Object o = getElementAt(row).getData(columnName);
		// A missing value gives an empty string, never null.
		return o == null ? "" : o.toString();
	}

	public Object getValueAt(int row, int col) {
		return getDefaultDataTableModel().getValueAt(row, col);
	}

	public DataAndSelectionModel getDataAndSelectionModel() {
		return dataAndSelectionModel;
	}

	// //////////////////
	// The selections //
	// //////////////////

	public int getSelectionsSize() {
		return selections.size();
	}

	public SelectionMatrix getSelectionMatrix(int selection) {
		return selections.get(selection);
	}

	public String getSelectionName(int selection) {
		return selectionNames.get(selection);
	}

	public int getCurrentSelection() {
		return currentSelection;
	}

	public String getCurrentSelectionName() {
		return selectionNames.get(currentSelection);
	}

	/**
	 * @return the number of sub-selections of the current selection
	 */
	public int getCurrentSelectionSize() {
		return selections.get(currentSelection).getNbCols();
	}

	/**
	 * Selections are made by hand: no isochrone information is attached to
	 * them.
	 * 
	 * @return null
	 */
	public IsochroneDataObject getCurrentSelectionInformation() {
		return null;
	}

	/**
	 * Makes the given selection the current one.
	 */
	public void setActiveSelection(int selection) {
		if (selection < 0 || selection >= selections.size()) {
			return;
		}
		currentSelection = selection;
		if (dataAndSelectionModel != null) {
			dataAndSelectionModel.setMatrix(selections.get(selection), selectionNames.get(selection));
		}
	}

	/**
	 * Makes the given selection the current one, and shows it in the GUI.
	 */
	public void setTabSelectedIndex(int selection) {
		setActiveSelection(selection);
		if (selectionPanel != null) {
			selectionPanel.setActiveSelection(selection);
		}
	}

	public boolean isTitleExists(String name) {
		return selectionNames.contains(name);
	}

	/**
	 * @return a name for a new selection, not used by another one
	 */
	public String getNextSelectionName() {
		String base = i18n.get(SelectionDataStorage.class, "selection", "Selection");
		// Numbering starts at the count plus one and skips names already taken. With one selection
		// and "Selection 2" already used, the result is "Selection 3".
		int n = selections.size() + 1;
		while (isTitleExists(base + " " + n)) {
			n++;
		}
		return base + " " + n;
	}

	/**
	 * @return a name for a new sub-selection of the current selection
	 */
	public String getNextSubSelectionName() {
		return getNextSubSelectionName(selections.get(currentSelection).getNbCols());
	}

	private String getNextSubSelectionName(int nbSubSelections) {
		// The number comes from the count alone and is not checked against existing names. With
		// two sub-selections the result is "Zone 3".
		return i18n.get(SelectionDataStorage.class, "subSelection", "Zone") + " " + (nbSubSelections + 1);
	}

	/**
	 * Adds a selection with one empty sub-selection, and makes it the current
	 * one.
	 */
	public void createNewEmptySelection(String name) {
		SelectionMatrix m = newMatrix(getCount());
		ArrayList<Color> colors = new ArrayList<Color>();
		createSubSelection(m, colors, getNextSubSelectionName(0));
		addSelection(name, m, colors);
		// The new selection is the last one, so it becomes the current selection.
		selectionsChanged(selections.size() - 1);
	}

	/**
	 * Adds a copy of the given selection, and makes it the current one.
	 */
	public void createSelectionCopy(int selection, String name) {
		// Both the matrix and the color list are copied, so editing the copy leaves the source
		// untouched.
		addSelection(name, selections.get(selection).copy(), new ArrayList<Color>(selectionColors.get(selection)));
		selectionsChanged(selections.size() - 1);
	}

	/**
	 * Removes the current selection. A new empty one is created if it was the
	 * last one.
	 */
	public void deleteCurrentSelection() {
		// The name, matrix and color lists are parallel and must be removed at the same index.
		selections.remove(currentSelection);
		selectionNames.remove(currentSelection);
		selectionColors.remove(currentSelection);
		// At least one selection is always kept, because most methods index with currentSelection.
		if (selections.isEmpty()) {
			SelectionMatrix m = newMatrix(getCount());
			ArrayList<Color> colors = new ArrayList<Color>();
			createSubSelection(m, colors, getNextSubSelectionName(0));
			addSelection(getNextSelectionName(), m, colors);
		}
		// Removing the last index moves to the new last one. With three selections and current 2
		// removed, current becomes 1. Otherwise the following selection takes the same index.
		selectionsChanged(Math.min(currentSelection, selections.size() - 1));
	}

	public void setCurrentSelectionName(String name) {
		selectionNames.set(currentSelection, name);
		if (dataAndSelectionModel != null) {
			dataAndSelectionModel.updateMatrixName(name);
		}
		if (selectionPanel != null) {
			selectionPanel.fireSelectionNameChanged(currentSelection, name);
		}
	}

	private SelectionMatrix newMatrix(int count) {
		return new SelectionMatrix(count);
	}

	private void addSelection(String name, SelectionMatrix m, ArrayList<Color> colors) {
		selectionNames.add(name);
		selections.add(m);
		selectionColors.add(colors);
	}

	private void selectionsChanged(int newCurrentSelection) {
		// The model is switched before the panel is rebuilt, so the panel shows the new current
		// selection.
		setActiveSelection(newCurrentSelection);
		if (selectionPanel != null) {
			selectionPanel.fireStructureChanged();
			selectionPanel.setActiveSelection(newCurrentSelection);
		}
		refreshLayer();
	}

	// //////////////////////
	// The sub-selections //
	// //////////////////////

	public void setCurrentSubSelection(int subSelection) {
		selections.get(currentSelection).setCurrentSubSelection(subSelection);
	}

	public String getSubSelectionName(int selection, int subSelection) {
		return selections.get(selection).getColumnName(subSelection);
	}

	public ArrayList<String> getSubSelectionNames(int selection) {
		SelectionMatrix m = selections.get(selection);
		ArrayList<String> names = new ArrayList<String>(m.getNbCols());
		for (int i = 0; i < m.getNbCols(); i++) {
			names.add(m.getColumnName(i));
		}
		return names;
	}

	public void setCurrentSelectionSubName(int subSelection, String name) {
		selections.get(currentSelection).setColumnName(subSelection, name);
		if (selectionPanel != null) {
			selectionPanel.fireSelectionSubNameChanged(currentSelection);
		}
	}

	/**
	 * Adds a sub-selection to the current selection.
	 */
	public void createSubSelection() {
		createSubSelection(getNextSubSelectionName());
	}

	/**
	 * Adds a sub-selection with the given name to the current selection.
	 */
	public void createSubSelection(String name) {
		SelectionMatrix m = selections.get(currentSelection);
		createSubSelection(m, selectionColors.get(currentSelection), name);
		if (dataAndSelectionModel != null) {
			dataAndSelectionModel.fireTableStructureChanged();
		}
		if (selectionPanel != null) {
			selectionPanel.fireStructureColumnAdd(currentSelection, m.getNbCols() - 1);
		}
	}

	private void createSubSelection(SelectionMatrix m, ArrayList<Color> colors, String name) {
		m.addColumn(name);
		// The color index is the new column's index, so addColumn must come first. Colors cycle
		// through the eight defaults: the ninth sub-selection gets red again.
		colors.add(DEFAULT_COLORS[(m.getNbCols() - 1) % DEFAULT_COLORS.length]);
	}

	/**
	 * Removes the current sub-selection of the current selection.
	 */
	public void deleteSubSelection() {
		SelectionMatrix m = selections.get(currentSelection);
		int subSelection = m.getCurrentSubSelection();
		// A selection always keeps at least one sub-selection; removing the last one does nothing.
		if (m.getNbCols() <= 1) {
			return;
		}
		// The column and its color are removed at the same index so the two stay aligned.
		m.removeColumn(subSelection);
		selectionColors.get(currentSelection).remove(subSelection);
		if (dataAndSelectionModel != null) {
			dataAndSelectionModel.fireTableStructureChanged();
		}
		if (selectionPanel != null) {
			selectionPanel.fireStructureColumnRemoved(currentSelection, subSelection);
		}
		refreshLayer();
	}

	// /////////////
	// Colors //
	// /////////////

	public ArrayList<Color> getSelectionColors(int selection) {
		return selectionColors.get(selection);
	}

	public Color getSubSelectionColor(int selection, int subSelection) {
		return selectionColors.get(selection).get(subSelection);
	}

	/**
	 * Sets the color of a sub-selection of the current selection.
	 */
	public void setSubSelectionColor(int subSelection, Color color) {
		selectionColors.get(currentSelection).set(subSelection, color);
	}

	/**
	 * @return the color of the current sub-selection
	 */
	public Color getCurrentColorSelection() {
		return getSubSelectionColor(currentSelection, selections.get(currentSelection).getCurrentSubSelection());
	}

	/**
	 * @return the color of the sub-selection holding the row in the current
	 *         selection, or null
	 */
	public Color getOMGraphicColor(int row) {
		// The index is -1 until initialize has created a selection.
		if (currentSelection < 0) {
			return null;
		}
		SelectionMatrix m = selections.get(currentSelection);
		// A row outside the matrix, such as one added after the last initialize, gets no color.
		if (row < 0 || row >= m.getNbRows()) {
			return null;
		}
		int col = m.getColumnOf(row);
		return col < 0 ? null : selectionColors.get(currentSelection).get(col);
	}

	public void fireUpdateColors() {
		if (selectionPanel != null) {
			selectionPanel.fireUpdateColors();
		}
	}

	// ////////////////////////////////
	// Rows in the sub-selections //
	// ////////////////////////////////

	/**
	 * Puts the row in the current sub-selection.
	 * 
	 * @return true if it was not in it
	 */
	public boolean selectIndexInModel(int row) {
		SelectionMatrix m = selections.get(currentSelection);
		int subSelection = m.getCurrentSubSelection();
		if (m.getValueAt(row, subSelection)) {
			return false;
		}
		setValue(Boolean.TRUE, row, subSelection);
		return true;
	}

	/**
	 * Takes the row out of its sub-selection.
	 * 
	 * @return true if it was in one
	 */
	public boolean deselectIndexInModel(int row) {
		int col = selections.get(currentSelection).getColumnOf(row);
		if (col < 0) {
			return false;
		}
		setValue(Boolean.FALSE, row, col);
		return true;
	}

	/**
	 * Moves the row to the given sub-selection of the current selection.
	 */
	public void moveIndexInModel(int row, int subSelection) {
		// Setting true clears the row in every other sub-selection, which makes this a move.
		setValue(Boolean.TRUE, row, subSelection);
	}

	/**
	 * Through the model, so that the panels showing the rows are told.
	 */
	private void setValue(Boolean b, int row, int subSelection) {
		if (dataAndSelectionModel != null) {
			// Model columns are the data columns followed by the sub-selections. With 5 data
			// columns, sub-selection 2 is model column 7.
			dataAndSelectionModel.setValueAt(b, row, dataAndSelectionModel.getDataColumnCount() + subSelection);
		} else {
			// Without a model the matrix is changed directly and no table listener is told.
			selections.get(currentSelection).setValueAt(b, row, subSelection);
		}
	}

	/**
	 * Puts all the rows in the current sub-selection.
	 */
	public void selectAllDefaultSelection() {
		setAllDefaultSelection(true);
	}

	/**
	 * Empties the current sub-selection.
	 */
	public void deselectAllDefaultSelection() {
		setAllDefaultSelection(false);
	}

	private void setAllDefaultSelection(boolean b) {
		SelectionMatrix m = selections.get(currentSelection);
		// Setting true also clears every other sub-selection, so every row moves into the current
		// one.
		m.setAll(m.getCurrentSubSelection(), b);
		if (dataAndSelectionModel != null) {
			dataAndSelectionModel.fireTableDataChanged();
		}
		if (selectionPanel != null) {
			selectionPanel.fireStructureChanged();
		}
	}

	private void refreshLayer() {
		if (lorvetorLayerListener != null) {
			lorvetorLayerListener.refreshGraphics();
		}
	}

	// ////////////////
	// Properties //
	// ////////////////

	@Override
	public void setProperties(String prefix, Properties properties) {
		// With prefix "layer", the inner keys start with "layer.selectionDS.", for example
		// "layer.selectionDS.dataStorageClass".
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		super.setProperties(prefix, properties);
		prefix = prefix + selectionDSPropertyString + ".";
		String dsClassName = properties.getProperty(prefix + dataStorageClassPropertyString, "");
		// Without a class name, the current storage is kept and initialize is not run.
		if ("".equals(dsClassName)) {
			return;
		}
		setDataStorage(Util.loadDataStorage(dsClassName, prefix, properties, this));
		initialize();
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		// Same key layout as setProperties, so the saved properties load back.
		prefix = PropUtils.getScopedPropertyPrefix(prefix) + selectionDSPropertyString + ".";
		if (getDataStorage() != null) {
			properties.put(prefix + dataStorageClassPropertyString, getDataStorage().getClass().getCanonicalName());
			properties = getDataStorage().getProperties(prefix, properties);
		}
		return properties;
	}
}
