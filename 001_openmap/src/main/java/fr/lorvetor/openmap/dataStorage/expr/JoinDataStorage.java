/*
 * Builds a table by joining two data storages: ds0 (the inherited getDataStorage) and ds1. For
 * every pair of rows it evaluates the join condition, and when the result is truthy it evaluates
 * each output Column into a new DataObject. initialize checks that both sources and all
 * expressions are ready and then launches a background worker, whose done() installs the result
 * and resets the table panel. The editing GUI is built lazily and cached, and column state changes
 * re-enable the validate button. setProperties and getProperties persist both sources, the
 * condition and the numbered columns with matching key forms.
 */
package fr.lorvetor.openmap.dataStorage.expr;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.dataStorage.DataTable;
import fr.lorvetor.openmap.dataStorage.RemovableInformationDataStorage;
import fr.lorvetor.openmap.dataStorage.SharedDataStorage;
import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;
import fr.lorvetor.openmap.dataStorage.expr.gui.ColumnPanel;
import fr.lorvetor.openmap.dataStorage.expr.gui.ColumnsPanel;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.ExecuteControlPanel;
import fr.lorvetor.openmap.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import javax.swing.Box;
import javax.swing.JComponent;

@SuppressWarnings("serial")
public class JoinDataStorage extends RemovableInformationDataStorage implements ExprDataStorage {

	/**
	 * These are key suffixes. The two sources are stored under prefix + "ds0." and prefix + "ds1."
	 * by plain concatenation, while the condition, count and columns use
	 * PropUtils.getScopedPropertyPrefix. setProperties and getProperties must keep building keys
	 * the same way.
	 */
	public static final String ds0PropertyString = "ds0";
	public static final String ds1PropertyString = "ds1";
	public static final String dataStorageClassPropertyString = "dataStorageClass";
	public static final String joinDSPropertyString = "joinDS";
	public static final String nbColumnsPropertyString = "nbColumns";
	public static final String columPropertyString = "column";

	public static final String joinConditionPropertyString = "joinCondition";

	/**
	 * ds1 starts as a SharedDataStorage wrapping this object, and setProperties replaces it with
	 * the loaded source.
	 */
	private DataStorage ds1 = new SharedDataStorage(this);
	/**
	 * Output columns, in the order in which each matched pair is evaluated into its DataObject.
	 */
	private List<Column> columns = new ArrayList<Column>();
	private JoinConditionColumn joinCondition = new JoinConditionColumn(this);
	
	/**
	 * The GUI is built once by getRemovableDataStorageGUI and then returned from cache.
	 */
	JComponent gui;

	ColumnPanel condPanel;
	ColumnsPanel columnsPanel;

	
	public JoinDataStorage(DataStorageListener dsl) {
		this(dsl, null);
	}
	
	public JoinDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
		super(dsl, dataStorage);
		joinCondition.setName(i18n.get(this, "joinCondition", "Join Condition"));
		setIconName("generaljoin.png");
	}
	
	@Override
	public void initialize() {
		refreshGUI();
		// Each failed check logs and returns without launching the worker. A parse is attempted
		// only when an expression is not already OK.
		if (getDataStorage() == null || !getDataStorage().isReady()) { Debug.error("JoinDataStorage: ds0 not ready " + getDataStorage()); return; }
		if (ds1 == null || !ds1.isReady()) { Debug.error("JoinDataStorage: ds1 not ready " + ds1); return; }
		if (!joinCondition.exprIsOK() && !joinCondition.parseExpr()) { Debug.error("JoinDataStorage: join expr not ready"); return; }
		for (Column col : columns) if (!col.exprIsOK() && !col.parseExpr()) { Debug.error("JoinDataStorage: col not ready: " + col); return; }
		launch(new JoinDataStorageWorker());
	}
	
	class JoinDataStorageWorker extends DataStorageWorker {
		@SuppressWarnings("unused")
		protected DataTableModel doInBackground() {
			int count0 = getDataStorage().getCount(); // nombre d'objets ds0
			int count1 = ds1.getCount(); // nombre d'objets ds1
			ArrayList<DataObject> dataObjects = new ArrayList<DataObject>(); // la collection qui va contenir les données sous forme d'objets
			ArrayList<String> columnNames = new ArrayList<String>();	// toutes les colonnes
			ArrayList<String> omColumnNames = new ArrayList<String>();	// les colonnes géométriques
			ArrayList<DataType> dataColumnTypes = new ArrayList<DataType>();	// les colonnes de données
			for (Column col : columns) {
				col.setExpr(col.getExpr()); // pour parser à nouveau, sans doute inutile
				if (col.isData()) {
					columnNames.add(col.getName());
					dataColumnTypes.add(col.getType());
				}
				else omColumnNames.add(col.getName());
			}
			Util.resetMaxNumberFormatExceptionOutput();
			workerProgressAndCancelInit(count0);
			// Progress and cancellation are checked once every 10 outer rows. When
			// workerProgressAndCancelTest reports a cancel, the method returns null, which done()
			// treats like a cancellation.
			int nbLoop = 10;
			int loop = nbLoop;
			try {
			for (int i0 = 0; i0 < count0; i0++) {
				for (int i1 = 0; i1 < count1; i1++) {
					// The cost is count0 × count1 condition evaluations; for example, 1000 × 500
					// rows give 500000 evaluations.
					Object cond = joinCondition.eval(i0, i1);
					// The condition counts as true only for Boolean true or a non-zero Integer or
					// Double. Any other result, including null or a String, drops the pair.
					if ((cond instanceof Boolean && (Boolean)cond) || (cond instanceof Integer && (Integer)cond != 0) || (cond instanceof Double && (Double)cond != 0)) {
						DataObject data = new DataObject();
						for (Column col : columns) col.evalAnddAddToData(i0, i1, data);
						dataObjects.add(data);
					}
				}
				if (--loop <= 0) {
					loop = nbLoop;
					if (workerProgressAndCancelTest(i0)) return null;
				}

			}
			} catch (Exception e) { e.printStackTrace(); throw(e); }
			System.out.println("JoinDataStorage DataTable getCount " + dataObjects.size());
			// Only data columns get names and types in the table. Geometry columns are listed
			// separately, and the fourth list is passed empty.
			return new DataTableModel(new DataTable(dataObjects, columnNames, omColumnNames, new ArrayList<String>(), dataColumnTypes));
		}

		@Override
		protected void done() {
			try {
				// On cancel or a null result, the existing table is reset and wrapped so that
				// dataTableModel is never left null. Otherwise the new model's table becomes the
				// current table. If the worker threw, get() raises ExecutionException, the empty
				// catch swallows it, and the panel reset is skipped.
				if (!isCancelled()) dataTableModel = get();
				if (isCancelled() || dataTableModel == null) {
					if (dataTable != null) dataTable.resetTable();
					if (dataTableModel == null) dataTableModel = new DataTableModel(dataTable); 
				}
				else dataTable = dataTableModel.getTable();
				resetDataTableStoragePanel(dataTableModel); 
			} catch (InterruptedException | ExecutionException e) {
			}
			super.done();
		}
	}

	@Override
	public boolean isReady() {
		return ds1 != null && ds1.isReady() && super.isReady();
	}

	/**
	 * Column names are produced by the worker from the Column list, so nothing is set here.
	 */
	protected boolean setColumnNames() {
		return false;
	}

	@Override public DataTableModel getDefaultDataTableModel() { return dataTableModel; }
	
	@Override protected JComponent getRemovableDataStorageGUI() {
		// No GUI can be built until both sources exist, so the method returns null until then.
		if (getDS1() == null || getDataStorage() == null) return null;
		if (gui != null) return gui;
		gui = Box.createVerticalBox();
		gui.add(getDS1().getGUI());
		condPanel = joinCondition.getGUI(null);
		gui.add(condPanel);
		// At least one output column is guaranteed so that the columns panel has an editor to
		// show.
		if (columns.size() == 0) columns.add(new Column(this));
		columnsPanel = new ColumnsPanel(this);
		gui.add(columnsPanel);
		executeControlPanel = new ExecuteControlPanel(this);
		// This must run after executeControlPanel is created, because setValidateButtonEnabled
		// returns early while it is null.
		setValidateButtonEnabled();
		gui.add(executeControlPanel);
		return gui;
	}

	@Override public void refreshGUI() {
		super.refreshGUI();
		// Both panels stay null until the GUI has been built.
		if (condPanel != null) condPanel.refresh();
		if (columnsPanel != null) columnsPanel.refresh();
	}
	
	public void setValidateButtonEnabled() {
		if (executeControlPanel == null) return;
		boolean ok = joinCondition.exprIsOK();
		// The loop stops at the first column whose expression is not OK.
		for (int c = 0; ok && c < columns.size(); c++) ok &= columns.get(c).exprIsOK();
		executeControlPanel.validateSetEnabled(ok);
	}

	/**
	 * Order of restoration: ds0, ds1, the join condition, then nbColumns columns (default 0) read
	 * from keys like column0., column1., and finally the superclass with the scoped prefix. The
	 * column list is replaced, not merged.
	 */
	@Override public void setProperties(String prefix, Properties properties) {
		String basePrefix = PropUtils.getScopedPropertyPrefix(prefix);
		String ds0Prefix = prefix + ds0PropertyString + ".";
		String ds0ClassName = properties.getProperty(ds0Prefix + dataStorageClassPropertyString);
		setDataStorage(Util.loadDataStorage(ds0ClassName, ds0Prefix, properties, this));
		String ds1Prefix = prefix + ds1PropertyString + ".";
		String ds1ClassName = properties.getProperty(ds1Prefix + dataStorageClassPropertyString);
		ds1 = Util.loadDataStorage(ds1ClassName, ds1Prefix, properties, this);
		joinCondition.setProperties(basePrefix + joinConditionPropertyString, properties);
		int nbColumns = PropUtils.intFromProperties(properties, basePrefix + nbColumnsPropertyString, 0);
		columns = new ArrayList<Column>(nbColumns);
		for (int i = 0; i < nbColumns; i++) {
			Column col = new Column(this);
			col.setProperties(basePrefix + columPropertyString + i + ".", properties);
			columns.add(col);
		}
		super.setProperties(basePrefix, properties);
	}

	/**
	 * Mirrors setProperties, so that properties written here can be read back by it. A source that
	 * is null is simply not written.
	 */
	@Override public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		if (getDataStorage() != null) {
			String ds0Prefix = prefix + ds0PropertyString + ".";
			properties.put(ds0Prefix + dataStorageClassPropertyString, getDataStorage().getClass().getCanonicalName());
			properties = getDS0().getProperties(ds0Prefix, properties);
		}
		if (getDS1() != null) {
			String ds1Prefix = prefix + ds1PropertyString + ".";
			properties.put(ds1Prefix + dataStorageClassPropertyString, getDS1().getClass().getCanonicalName());
			properties = getDS1().getProperties(ds1Prefix, properties);
		}
		properties = joinCondition.getProperties(PropUtils.getScopedPropertyPrefix(prefix) + joinConditionPropertyString, properties);
		properties.put(PropUtils.getScopedPropertyPrefix(prefix) + nbColumnsPropertyString, String.valueOf(columns.size()));
		for (int i = 0; i < columns.size(); i++) {
			properties = columns.get(i).getProperties(PropUtils.getScopedPropertyPrefix(prefix) + columPropertyString + i + ".", properties);
		}
		return properties;
	}

	@Override public void dataStorageEvent(DataStorage source) {
		Debug.message("DataStorage", classNameForDebug + " dataStorageEvent <=== " + source);
		// Events are forwarded only while ds1 is ready, so a change arriving while ds1 is not
		// ready is dropped.
		if (ds1 != null && ds1.isReady()) super.dataStorageEvent(source);
	}

	/**
	 * @return the ds0
	 */
	protected DataStorage getDS0() {
		return getDataStorage();
	}

	/**
	 * @return the ds1
	 */
	protected DataStorage getDS1() {
		return ds1;
	}

	/**
	 * @return the columns
	 */
	public List<Column> getColumns() {
		return columns;
	}


	/**
	 * No per-column validation is done here, and readiness is checked in initialize instead.
	 */
	@Override
	public void validateColumn(Column col) { }


	@Override
	public void columnChangedState(Column col) {
		// Any column change re-evaluates whether every expression is OK before enabling
		// validation.
		setValidateButtonEnabled();
	}
}
