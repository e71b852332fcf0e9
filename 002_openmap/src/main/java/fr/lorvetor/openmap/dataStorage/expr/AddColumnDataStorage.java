/*
 * Wraps a source storage and shows its rows with one extra column whose values come from
 * evaluating the parsed expression on each row. computeColumn evaluates every row once into
 * columnToAdd. setColumnNames copies the source's column names and appends the new name to the
 * data list, or to the OM list when the expression is of geometry type. getElementAt then attaches
 * the precomputed value to each source row on request.
 */
package fr.lorvetor.openmap.dataStorage.expr;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.dataStorage.expr.gui.AddColumnPanel;
import fr.lorvetor.openmap.dataStorage.gui.DataTableStoragePanel;
import fr.lorvetor.openmap.util.Util;

import java.util.ArrayList;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JComponent;

/**
 * DataStorage with a new column whose cells are computed using an expression on others columns.
 */
public class AddColumnDataStorage extends ExprDataStorage {

	public static final String dataStorageClassPropertyString = "dataStorageClass";
	public static final String addColumnDSPropertyString = "addColumnDS";
	public static final String addedColumnNamePropertyString = "addedColumnName";
	/**
	 * indicate if the addedColumn is a data Column or a OMColumn
	 */
	protected boolean addedColumnIsData;
	/**
	 * the precompute column
	 */
	protected ArrayList<Object> columnToAdd;

	public AddColumnDataStorage(DataStorageListener dsl) {
		this(dsl, null);
	}

	public AddColumnDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
		super(dsl, dataStorage);
		this.addedColumnName = i18n.get(this, "newName", "new");
		// Appends b until the name is free: new, then newb, then newbb if both of those exist.
		if (dataStorage != null) {// we need to choose a name that doesn't already exists
			while (dataStorage.isAnExistingColumnName(this.addedColumnName)) {
				this.addedColumnName += "b";
			}
		}
	}

	/**
	 * Returns null without touching columnToAdd when no expression has been parsed. The list is
	 * filled in row order, so index i holds the value for source row i, and its size is the source
	 * count at that moment.
	 */
	protected String computeColumn() {
		if (treeExpr == null) {
			return null;
		}
		DataStorage ds = getDataStorage();
		int count = ds.getCount();
		columnToAdd = new ArrayList<Object>(count);
		Function function = new Function(treeExpr, this);
		Util.resetMaxNumberFormatExceptionOutput();
		for (int i = 0; i < count; i++) {
			DataObject data = ds.getElementAt(i);
			columnToAdd.add(function.eval(data));
		}
		Util.resetMaxNumberFormatExceptionOutput();
		// Only a GEOMETRY expression makes an OM column; any other type gives a data column.
		addedColumnIsData = Function.TreeType.getType(treeExpr) != Function.TreeType.GEOMETRY;
		return addedColumnName;
	}

	@Override
	public void initialize() {
		// setColumnNames recomputes the column here, and newMultiDataTableModel below calls it
		// again before building the model from the cached names.
		if (!setColumnNames()) {
			Debug.message("DataStorage", classNameForDebug + " data not ready *");
			return;
		}
		Debug.message("DataStorage", classNameForDebug + " " + this + " data ready **");
		dataTableModel = newMultiDataTableModel();
		// An existing panel is given the new model, so a view already showing it updates in place.
		if (dtsp == null) {
			dtsp = new DataTableStoragePanel(this, dataTableModel);
		} else {
			((DataTableStoragePanel) dtsp).setModel(dataTableModel);
		}
		refreshGUI();
		fireDataStorageEvent();
	}

	@Override
	public boolean isReady() {
		// Also needs the source's default table model, which setColumnNames reads the column names
		// from.
		return super.isReady() && getDataStorage().getDefaultDataTableModel() != null;
	}

	/**
	 * Name of the added column, also appended to the storage name in getName.
	 */
	String addedColumnName = null;
	AddColumnPanel gui;

	@Override
	public String getName() {
		return name + " " + addedColumnName;
	}

	@Override
	protected boolean setColumnNames() {
		if (getDataStorage() == null || getDataStorage().getDefaultDataTableModel() == null) {
			return false;
		}
		// computeColumn returns the current name, which is sanitized here; with no expression it
		// returns null and the name stays unchanged.
		setAddedColumnName(computeColumn());
		String[] names = getDataStorage().getDefaultDataTableModel().getDataColumnNames();
		this.dataColumnNames = new ArrayList<String>(names.length);
		for (String n : names) {
			this.dataColumnNames.add(n);
		}
		names = getDataStorage().getDefaultDataTableModel().getOMColumnNames();
		this.omColumnNames = new ArrayList<String>(names.length);
		for (String n : names) {
			this.omColumnNames.add(n);
		}
		// An empty name adds no column, even when values were computed.
		if (addedColumnName != null && !"".equals(addedColumnName)) {
			if (addedColumnIsData) {
				this.dataColumnNames.add(addedColumnName);
			} else {
				this.omColumnNames.add(addedColumnName);
			}
		}

		return true;
	}

	@Override
	public DataObject getElementAt(int index) {
		DataObject data = getDataStorage().getElementAt(index);
		// Rows may be requested before initialize, so the column is computed lazily, and null is
		// returned while no expression is parsed.
		if (columnToAdd == null) {// we can't calculate elements
			setColumnNames();
			if (columnToAdd == null) {
				return null;
			}
		}
		// The value is attached to the object the source returned. A null result is stored as an
		// empty string, and an OMDataLocation is added as a location rather than as data.
		if (addedColumnName != null) {
			Object o = columnToAdd.get(index);
			if (o instanceof OMDataLocation) {
				data.addOMDataLocation(addedColumnName, (OMDataLocation) o);
			} else {
				data.addData(addedColumnName, o == null ? "" : o);
			}
		}
		return data;
	}

	@Override
	public int getCount() {
		return getDataStorage().getCount();
	}

	public String setAddedColumnName(String s) {
		// a leading digit and every char other than letters, digits
		// and '/' are replaced by '_'
		if (s == null) {
			return "";
		}
		// Only one leading digit is replaced: 2nd col becomes _nd_col, and 12x becomes _2x.
		this.addedColumnName = s.replaceAll("^[0-9]", "_").replaceAll("[^a-zA-Z0-9/]", "_");
		return this.addedColumnName;
	}

	public String getAddedColumnName() {
		return addedColumnName;
	}

	@Override
	public JComponent getGUI() {
		if (gui == null) {
			gui = new AddColumnPanel(this);
		}
		// The expression state is refreshed on each call, and a new Box wrapping the panel and the
		// source's GUI is built each time.
		gui.setExpressionPanelState(exprIsOK());
		Box b = Box.createVerticalBox();
		b.add(gui);
		b.add(getDataStorage().getGUI());
		return b;
	}

	protected void refreshGUI() {
		if (gui != null) {
			gui.refresh();
		}
	}

	@Override
	public void setProperties(String prefix, Properties properties) {
		String prefOld = prefix;
		prefix = PropUtils.getScopedPropertyPrefix(prefix) + addColumnDSPropertyString + ".";

		String dsClassName = properties.getProperty(prefix
				+ dataStorageClassPropertyString, "");
		// The name is read, defaulting to new, before the source class check, so it applies even
		// when no source is configured.
		this.setAddedColumnName(properties.getProperty(prefix + addedColumnNamePropertyString, "new"));
		if (dsClassName.equals("")) {
			return;
		}
		// The source must be set before super.setProperties, because setExpr there builds the
		// lexer from getDefaultDataTableModel, which needs the source's column names.
		setDataStorage(Util.loadDataStorage(dsClassName, prefix, properties, this));
		super.setProperties(prefOld, properties);
		initialize();
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix) + addColumnDSPropertyString + ".";

		properties.put(prefix + addedColumnNamePropertyString, this.addedColumnName);

		if (getDataStorage() != null) {
			properties.put(prefix + dataStorageClassPropertyString, getDataStorage().getClass().getCanonicalName());
			properties = getDataStorage().getProperties(prefix, properties);
		}
		return properties;
	}
}
