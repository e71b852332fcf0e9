package fr.lorvetor.openmap.dataStorage.expr;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.dataStorage.RemovableDataStorage;
import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;
import fr.lorvetor.openmap.dataStorage.expr.gui.ColumnPanel;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.DataTableStoragePanel;
import fr.lorvetor.openmap.dataStorage.gui.ExecuteControlPanel;
import fr.lorvetor.openmap.dataStorage.gui.MultiDataTableModel;
import fr.lorvetor.openmap.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * DataStorage based on another DataStorage to which it adds a new column, computed from an expression on the
 * DataStorage columns (the user can specify the expression). <br>
 * Data storages are cascaded: users can add a column, then filter lines, then add another column...
 */
public class AddColumnDataStorage extends RemovableDataStorage implements ExprDataStorage {
	/**
	 * Property key of the class of the underlying DataStorage.
	 */
	public final static String dataStorageClassPropertyString = "dataStorageClass";
	/**
	 * Property key scoping the properties of this DataStorage.
	 */
	public final static String addColumnDSPropertyString = "addColumnDS";
	/**
	 * The column (expression) on which the DataStorage is based.
	 */
	protected Column column;

	/**
	 * Accessor.
	 * 
	 * @return the column (expression) on which the DataStorage is based.
	 */
	public Column getColumn() {
		return column;
	}

	/**
	 * Constructor.
	 * 
	 * @param dsl
	 *            the DS listener
	 */
	public AddColumnDataStorage(DataStorageListener dsl) {
		this(dsl, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param dsl
	 *            the DS listener
	 * @param dataStorage
	 *            the DS data based
	 */
	public AddColumnDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
		super(dsl, dataStorage);
		column = new Column(this);
		setIconName("addcolumn2.png");// $NON-NLS-1$
		if (dataStorage != null) {
			// Appends "b" until the name no longer clashes with a parent column, e.g. "new" taken
			// gives "newb", then "newbb". Only done when a parent is given; the one-argument
			// constructor keeps the default name.
			while (dataStorage.isAnExistingColumnName(column.getName())) {
				column.setName(column.getName() + "b");// $NON-NLS-1$
			}
		}
	}

	/**
	 * Effective computing of the new column. Called by a worker.
	 */
	protected void computeColumn() {
		Debug.message("DataStorage", "AddColumnDataStorage computeColumn");// $NON-NLS-1$ $NON-NLS-2$
		final DataStorage ds = getDataStorage();
		int count = ds.getCount();
		// A failed parse clears columnToAdd so getElementAt adds nothing, and returns before the
		// progress bar is initialised.
		if (!column.parseExpr()) {
			columnToAdd = null;
			return;
		}
		workerProgressAndCancelInit(count);
		// Progress and cancellation are polled once every 10 rows rather than on every row; the
		// first check happens at i = 9.
		int nbLoop = 10, loop = nbLoop;
		// Index i of columnToAdd holds the value for row i of the parent storage.
		columnToAdd = new ArrayList<Object>(count);
		Util.resetMaxNumberFormatExceptionOutput();
		for (int i = 0; i < count; ++i) {
			if (--loop <= 0) {
				loop = nbLoop;
				// On cancel, columnToAdd keeps only the rows computed so far.
				if (workerProgressAndCancelTest(i)) {
					return;
				}
			}
			columnToAdd.add(column.eval(i));
		}
	}

	/**
	 * Initialize the DataStorage (launch a SwingWorker).
	 */
	@Override
	public void initialize() {
		// Column headers come from the parent's model; while the parent has none yet, no worker is
		// launched.
		if (!setColumnNamesAndTypes()) {
			Debug.message("DataStorage", classNameForDebug + " data not ready *") ;// $NON-NLS-1$ $NON-NLS-2$
			return;
		}
		launch(new AddColumnDataStorageWorker());
	}

	/**
	 * The SwingWorker to prefetch the DataStorage data.
	 */
	class AddColumnDataStorageWorker extends DataStorage.DataStorageWorker {

		/**
		 * Compute the data.
		 */
		@Override
		protected DataTableModel doInBackground() {
			// Clearing the model first makes isReady report false and getCount return 0 while the
			// column is recomputed.
			dataTableModel = null;
			try {
				computeColumn();
			} catch (Exception e) {
				e.printStackTrace();
				// Rethrown so that get() in done() sees the failure as an ExecutionException.
				throw e;
			}
			Debug.message("DataStorage", classNameForDebug + "  " + this + " data ready **");// $NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
			return newMultiDataTableModel();
		}

		@Override
		protected void done() {
			DataTableModel dtm = null;
			try {
				// If the computation threw, get() throws, the panel and GUI are not refreshed and
				// dataTableModel stays null.
				dtm = (DataTableModel) get();
				dataTableModel = dtm;
				resetDataTableStoragePanel(dataTableModel);
				refreshGUI();
				if (guiPanel != null) {
					guiPanel.setExpressionPanelState(true);
				}
			} catch (InterruptedException superE) {
			} catch (ExecutionException superE) {
			}
			// Runs whether or not get() succeeded.
			super.done();
		}
	}

	/**
	 * Sets or creates the appropriate tabular data panel component.
	 * 
	 * @param dataTableModel
	 *            The JTable model of data to show.
	 */
	protected void resetDataTableStoragePanel(DataTableModel dataTableModel) {
		// The panel is created once and afterwards only given the new model.
		if (dtsp == null) {
			dtsp = new DataTableStoragePanel(this, dataTableModel);
		} else {
			((DataTableStoragePanel) dtsp).setModel(dataTableModel);
		}
	}

	/**
	 * Tests if the model is ready.
	 * 
	 * @return true if and only if the model is ready.
	 */
	@Override
	public boolean isReady() {
		// Ready only when both this storage and its parent hold a model.
		return super.isReady()
				&& getDataStorage().getDefaultDataTableModel() != null
				&& getDefaultDataTableModel() != null;
	}

	@Override
	public String getName() {
		// The base name followed by the column name, or by nothing when no column exists yet.
		return super.getName()
				+ " "
				+ (column == null ? "" : column.getName());
	}

	// data table model things

	/**
	 * The header of data columns ("data"). Built from the parent DS model and the column.
	 */
	protected List<String> dataColumnNames = null;

	/**
	 * The header of OM columns ("location"). Built from the parent DS model and the column.
	 */
	protected List<String> omColumnNames = null;

	/**
	 * The data column types. Built from the parent DS model and the column.
	 */
	protected List<DataType> dataColumnTypes = null;

	/**
	 * Getter.
	 * 
	 * @return the Jtable data model
	 */
	@Override
	public DataTableModel getDefaultDataTableModel() {
		return dataTableModel;
	}

	/**
	 * Creates the final parsed data to be used by the cascading tables, graphs, etc.
	 * 
	 * @return The data model when it is ready. Null otherwise
	 */
	protected DataTableModel newMultiDataTableModel() {
		// Headers are rebuilt here because the parent's columns may have changed since
		// initialize().
		if (!setColumnNamesAndTypes()) {
			return null;
		} else {
			return new MultiDataTableModel(this, dataColumnNames
					.toArray(new String[dataColumnNames.size()]),
					dataColumnTypes.toArray(new DataType[dataColumnTypes
							.size()]), omColumnNames
							.toArray(new String[omColumnNames.size()]));
		}
	}

	/**
	 * Sets/resets the column's data column names and column types based on the parent DataStorage model.
	 */
	protected boolean setColumnNamesAndTypes() {
		// Set up datacolumn headers first
		if (getDataStorage() == null || getDataStorage().getDefaultDataTableModel() == null) {
			// False only when there is no parent model; the three lists then keep their previous
			// contents.
			return false;
		}
		String[] names = new String[0];
		DataType[] types = new DataType[0];
		if (getDataStorage() != null && getDataStorage().getDefaultDataTableModel() != null) {
			names = getDataStorage().getDefaultDataTableModel()
					.getDataColumnNames();
			types = getDataStorage().getDefaultDataTableModel()
					.getDataColumnsTypes();
		}
		// Fresh lists, so appending the new column never touches the parent's arrays.
		dataColumnNames = new ArrayList<String>(names.length);
		for (String n : names) {
			dataColumnNames.add(n);
		}
		dataColumnTypes = new ArrayList<DataType>(types.length);
		for (DataType t : types) {
			dataColumnTypes.add(t);
		}
		// Set up om column headers
		names = new String[0];
		if (getDataStorage() != null && getDataStorage().getDefaultDataTableModel() != null) {
			names = getDataStorage().getDefaultDataTableModel()
					.getOMColumnNames();
		}
		omColumnNames = new ArrayList<String>(names.length);
		for (String n : names) {
			omColumnNames.add(n);
		}

		// With no name, the headers equal the parent's and no type is added either.
		if (column.nameIsNullOrEmpty()) {
			return true;
		}
		// The type is appended for both data and location columns; only the name goes to the list
		// chosen by isData().
		dataColumnTypes.add(column.getType());
		if (column.isData()) {
			dataColumnNames.add(column.getName());
		} else {
			omColumnNames.add(column.getName());
		}

		return true;
	}

	protected ArrayList<Object> columnToAdd;

	/**
	 * Get the DataObject located at index.
	 * 
	 * @param index
	 * @return the data object
	 */
	@Override
	public DataObject getElementAt(int index) {
		// The computed value is added to the object returned by the parent, under the column name.
		DataObject data = getDataStorage().getElementAt(index);
		if (column.getName() != null && columnToAdd != null) {
			Object o = columnToAdd.get(index);
			if (o instanceof OMDataLocation) {
				data.addOMDataLocation(column.getName(), (OMDataLocation) o);
			} else {
				// Null results are stored as an empty string; OMDataLocation results go to the
				// location side instead.
				data.addData(column.getName(), o == null ? "" : o);
			}
		}
		return data;
	}

	@Override
	public int getCount() {
		// Reports 0 rows until the worker's done() has stored the model.
		return isReady()
		? getDataStorage().getCount() : 0;
	}

	/**
	 * Restart expr parsing.
	 */
	@Override
	public void validateColumn(Column col) {
		// Only this storage's own column triggers a recompute.
		if (col == column) {
			initialize();
		}
	}

	@Override
	public void columnChangedState(Column col) {
	}

	protected ColumnPanel guiPanel;

	@Override
	protected JComponent getRemovableDataStorageGUI() {
		if (guiPanel == null) {
			 executeControlPanel = new ExecuteControlPanel(this, 1);
			guiPanel = column.getGUI(executeControlPanel);
			guiPanel.setBorder(BorderFactory.createEmptyBorder());
		}
		// The expression panel's state follows the latest parse result on every call.
		guiPanel.setExpressionPanelState(column.exprIsOK());
		return guiPanel;
	}

	@Override
	public void refreshGUI() {
		super.refreshGUI();
		if (guiPanel != null) {
			guiPanel.refresh();
		}
	}

	@Override
	public void setProperties(String prefix, Properties properties) {
		String basePrefix = PropUtils.getScopedPropertyPrefix(prefix);
		// Keys are scoped under "addColumnDS.", e.g. prefix "layer" reads
		// "layer.addColumnDS.dataStorageClass".
		prefix = basePrefix + addColumnDSPropertyString + ".";// $NON-NLS-1$
		String dsClassName = properties.getProperty(prefix
				+ dataStorageClassPropertyString, "");// $NON-NLS-1$
		if ("".equals(dsClassName)) {
			// Without a parent class name nothing is loaded: not the parent, the column, or the
			// base properties.
			return;
		}
		setDataStorage(Util.loadDataStorage(dsClassName, prefix, properties, this));
		column.setProperties(prefix, properties);
		// The parent and the column read the scoped prefix, the base class the unscoped one,
		// matching getProperties.
		super.setProperties(basePrefix, properties);
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix)
				+ addColumnDSPropertyString + ".";// $NON-NLS-1$
		if (getDataStorage() != null) {
			// This class name is what setProperties reads back to rebuild the parent.
			properties.put(prefix + dataStorageClassPropertyString,
					getDataStorage().getClass().getCanonicalName());
			properties = getDataStorage().getProperties(prefix, properties);
		}
		properties = column.getProperties(prefix, properties);
		return properties;
	}
}
