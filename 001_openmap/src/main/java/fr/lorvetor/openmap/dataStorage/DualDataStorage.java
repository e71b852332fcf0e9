/*
 * Joins two data storages row by row. Rows come from the first storage, which the superclass
 * wraps, and each row's join-column value is looked up in the second storage, which is wrapped in
 * a HashedDataStorage keyed on its own join column. The merged table model lists the first
 * storage's data and OMData columns followed by the second's, renaming colliding names; the name
 * maps recorded there drive the merge in getElementAt. Setup only completes once both storages are
 * ready, and events pass on only when the second one is ready. Properties live under "ds0." and
 * "ds1." sub-prefixes, and a Swing palette lets the user pick the join column.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.DataTableStoragePanel;
import fr.lorvetor.openmap.dataStorage.gui.MultiDataTableModel;
import fr.lorvetor.openmap.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DualDataStorage extends RemovableDataStorage {

	public static final String ds0PropertyString = "ds0";
	public static final String ds1PropertyString = "ds1";
	public static final String dataStorageClassPropertyString = "dataStorageClass";
	public static final String joinColumnNamePropertyString = "joinColumnName";

	/**
	 * Suffix added to the second data storage column names that collide with
	 * the first one's
	 */
	private static final String DUPLICATE_SUFFIXE = "_2";
	/**
	 * the column name on which the join operation is done
	 */
	private String joinColumnName;

	/**
	 * Type of the join column in the first storage; getElementAt uses it to format the join value
	 * into the string key used for the lookup in the second storage.
	 */
	private DataType joinColumnType;

	/**
	 * The first storage is held by the superclass through getDataStorage; only the second one is
	 * kept here, wrapped for lookup by join value.
	 */
	private HashedDataStorage ds1;

	/**
	 * Maps each second-storage data column name to its name in the merged model, and the same for
	 * OMData columns. They stay null until newMultiDataTableModel runs.
	 */
	private HashMap<String, String> dataColumnNamesMapping;
	private HashMap<String, String> omColumnNamesMapping;

	public DualDataStorage(DataStorageListener dsl) {
		super(dsl, null);
		setIconName("testjoin.png");
	}

	/**
	 * Takes over ds0's listener: this object gets ds0's former listener, and ds0 then reports to
	 * this object, so ds0's events pass through dataStorageEvent. joinColumnName1 is used only as
	 * the lookup key of the second storage.
	 */
	public DualDataStorage(DataStorage ds0, String joinColumnName0,
			DataStorage ds1, String joinColumnName1) {
		super(ds0.getDataStorageListener(), ds0);

		ds0.setDataStorageListener(this);

		joinColumnName = joinColumnName0;

		this.ds1 = new HashedDataStorage(this, ds1, joinColumnName1);
		this.ds1.initialize();
	}

	@Override
	public boolean isReady() {
		// Needs the second wrapper to exist and be ready, as well as the superclass's own
		// readiness.
		return getDS1() != null && getDS1().isReady() && super.isReady();
	}

	@Override
	public void initialize() {

		// If either storage is missing or not ready, nothing happens and the storage stays
		// uninitialized.
		if (getDS0() != null && getDS0().isReady() && getDS1() != null
				&& getDS1().isReady()) {
			Debug.message("DataStorage", "[DualDataStorage] data ready ***");

			joinColumnType = getDS0().getDefaultDataTableModel().getColumnType(
					joinColumnName);

			// Rebuilds the merged model, replacing any model built lazily earlier. An existing
			// panel is given the new model rather than being recreated.
			dataTableModel = newMultiDataTableModel();

			if (dtsp == null) {
				dtsp = new DataTableStoragePanel(this, dataTableModel);
			} else {
				((DataTableStoragePanel) dtsp).setModel(dataTableModel);
			}

			setInitialized(true);
			fireDataStorageEvent();
			refreshGUI();
		}
	}

	public DataStorage getSecondDataStorage() {
		return getDS1() == null ? null : getDS1().getDataStorage();
	}

	/**
	 * Returns null when either storage has no model yet; getDefaultDataTableModel then tries again
	 * on its next call because it checks for null.
	 */
	private DataTableModel newMultiDataTableModel() {

		DataTableModel[] tableModels = { getDS0().getDefaultDataTableModel(),
				getDS1().getDefaultDataTableModel() };

		if (tableModels[0] == null || tableModels[1] == null)
			return null;

		int nbOMColumns = 0;
		int nbDataColumns = 0;

		// compute the array size for data columns names and types
		// and the array size for OMData columns names
		for (int i = 0; i < 2; i++) {
			// Example: first columns (id, name) and second columns (id, pop) give 4 slots, filled
			// as id, name, id_2, pop, with the mapping {id→id_2, pop→pop}.
			nbDataColumns += tableModels[i].getColumnCount();
			nbOMColumns += tableModels[i].getOMColumnCount();
		}

		String[] dataColumnNames = new String[nbDataColumns];
		DataType[] dataColumnTypes = new DataType[nbDataColumns];
		dataColumnNamesMapping = new HashMap<String, String>();

		// fill the data column arrays
		int x = 0;
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < tableModels[i].getColumnCount(); j++) {

				String dataColumnName = tableModels[i].getColumnName(j);
				DataType dataColumnType = tableModels[i].getColumnType(j);

				String mappedDataColumnName = dataColumnName;

				// for the data storage two, check if there are collision in
				// column names
				if (i == 1) {
					// Only the x names already placed are searched, so this covers the first
					// storage's names and any earlier names from the second storage.
					if (contains(dataColumnNames, x, dataColumnName)) {
						mappedDataColumnName = mappedDataColumnName
								+ DUPLICATE_SUFFIXE;
					}

					// Every second-storage column is recorded, even when not renamed, so
					// getElementAt copies all of them into the merged row.
					dataColumnNamesMapping.put(dataColumnName,
							mappedDataColumnName);
				}

				dataColumnNames[x] = mappedDataColumnName;
				dataColumnTypes[x] = dataColumnType;
				x++;
			}
		}

		// fill the OMData columns arrays
		String[] omColumnNames = new String[nbOMColumns];
		omColumnNamesMapping = new HashMap<String, String>();

		int x1 = 0;
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < tableModels[i].getOMColumnCount(); j++) {

				String omColumnName = tableModels[i].getOMColumnName(j);
				String mappedOmColumnName = omColumnName;

				// for the data storage two, check if there are collision in
				// column names
				if (i == 1) {
					if (contains(omColumnNames, x1, omColumnName)) {
						mappedOmColumnName = mappedOmColumnName
								+ DUPLICATE_SUFFIXE;
					}

					omColumnNamesMapping.put(omColumnName, mappedOmColumnName);
				}

				omColumnNames[x1++] = mappedOmColumnName;

			}
		}

		return new MultiDataTableModel(this, dataColumnNames, dataColumnTypes,
				omColumnNames);
	}

	/**
	 * Test if the first n elements of the array table contain the name
	 */
	private static boolean contains(String[] table, int n, String name) {
		for (int i = 0; i < n; i++)
			if (name.equals(table[i]))
				return true;

		return false;
	}

	/**
	 * Builds the model lazily if it has not been created yet.
	 */
	@Override
	public synchronized DataTableModel getDefaultDataTableModel() {
		if (dataTableModel == null) {
			Debug.message("DataStorage",
					"[DualDataStorage.getDefaultDataTableModel()] is null ");
			dataTableModel = newMultiDataTableModel();
		}

		return dataTableModel;
	}

	private JComboBox<String> joinColumnComboBox = new JComboBox<String>();
	/**
	 * True while the combo box is being refilled, so the listener ignores the selection events
	 * fired by removeAllItems and addItem.
	 */
	private boolean _inhibitSetJoinColumnName = false;

	/**
	 * to know if the event of selection is required internally (due to combo
	 * box updates) or by external user input ...
	 */
	protected boolean isSetJoinColumnNameInhibited() {
		return _inhibitSetJoinColumnName;
	}

	private void resetJoinColumnComboBox(String[] names) {
		// Clears the join column before refilling, so nothing is reselected afterwards.
		joinColumnName = "";
		setJoinColumnComboBox(names);
	}

	private void setJoinColumnComboBox(String[] names) {
		_inhibitSetJoinColumnName = true;
		joinColumnComboBox.removeAllItems();

		for (String s : names)
			joinColumnComboBox.addItem(s);

		_inhibitSetJoinColumnName = false;
		// The selection is cleared after the flag is lowered; the event this fires has index -1,
		// which the listener rejects through its index check.
		joinColumnComboBox.setSelectedIndex(-1);
	}

	private JLabel warningMessage = new JLabel();

	private JPanel palette;

	@Override
	protected JComponent getRemovableDataStorageGUI() {
		// The palette is built once. Later calls only refill the combo from the first storage's
		// columns and reselect the current join column by its index.
		if (palette != null) {

			if (this.getDS0() != null
					&& this.getDS0().getDefaultDataTableModel() != null) {
				setJoinColumnComboBox(getDS0().getDefaultDataTableModel()
						.getDataColumnNames());
				Debug.message("DataStorage",
						"[DualDataStorage:] set joinColumnComboBox to '"
								+ joinColumnName + "'");
				joinColumnComboBox.setSelectedIndex(getDS0()
						.getDefaultDataTableModel().getIndexForColumnName(
								joinColumnName));
			}

			return palette;
		}

		palette = new JPanel();

		palette.setLayout(new BoxLayout(palette, BoxLayout.Y_AXIS));

		JPanel box;
		JPanel joinColumnNamePanel;

		box = new JPanel();
		box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
		box.setBorder(BorderFactory.createTitledBorder(""));

		// With no second storage, the empty palette is returned early and the join-column controls
		// are never built.
		if (getDS1() == null) {
			warningMessage.setText("No 2d DataStorage");
			return palette;
		} else {
			box.add(getDS1().getGUI());
		}

		palette.add(box);

		palette.add(new JLabel(Util.loadIcon("vertical-equal.png")));

		/*
		 * column name to join on
		 */

		box = new JPanel();
		box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));

		if (getDS0() == null) {
			warningMessage.setText("No 1rst DataStorage");
			return palette;
		} else {
			box.setBorder(BorderFactory.createTitledBorder(""));

			joinColumnNamePanel = new JPanel();
			joinColumnNamePanel.add(new JLabel(i18n.get(this, "joinAttribute",
					"Join attribute ")));

			if (this.getDS0() != null
					&& this.getDS0().getDefaultDataTableModel() != null) {
				setJoinColumnComboBox(getDS0().getDefaultDataTableModel()
						.getDataColumnNames());
				Debug.message("DataStorage",
						"[DualDataStorage:] set joinColumnComboBox to '"
								+ joinColumnName + "'");
				joinColumnComboBox.setSelectedIndex(getDS0()
						.getDefaultDataTableModel().getIndexForColumnName(
								joinColumnName));
			}
			// Registered only once, because this branch runs only when the palette is first built.
			joinColumnComboBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (getDS0() != null
							&& getDS0().getDefaultDataTableModel() != null) {
						int index = ((JComboBox<?>) e.getSource())
								.getSelectedIndex();
						if (index >= 0 && !isSetJoinColumnNameInhibited()
								&& getDefaultDataTableModel() != null) {
							// The first storage's columns come first in the merged model, so the
							// combo index addresses the same column there and is mapped back to
							// its real name.
							setJoinColumnName(getDefaultDataTableModel()
									.getRealColumnName(index));
							warningMessage.setText("");
						}
					}
				}
			});

			joinColumnNamePanel.add(joinColumnComboBox);
		}

		box.add(joinColumnNamePanel);
		palette.add(box);

		return palette;
	}

	@Override
	public JComponent getDataGUI() {

		// The panel is created once; later calls return the same panel.
		if (dtsp == null) {
			// dataTableModel is built lazily by getDefaultDataTableModel
			dataTableModel = getDefaultDataTableModel();
			dtsp = new DataTableStoragePanel(this, dataTableModel);
		}

		return dtsp;
	}

	@Override
	public void setProperties(String prefix, Properties properties) {

		super.setProperties(prefix, properties);

		// Scoping adds a separator to a non-empty prefix. For example, "join" yields keys such as
		// "join.ds0.dataStorageClass".
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		String scopedPrefix = prefix + ds0PropertyString + ".";

		String datastorageClass = properties.getProperty(scopedPrefix
				+ dataStorageClassPropertyString);

		setDataStorage(Util.loadDataStorage(datastorageClass, scopedPrefix,
				properties, this));

		// The join column name is read from the ds0 scope and defaults to "" when absent.
		joinColumnName = properties.getProperty(scopedPrefix
				+ joinColumnNamePropertyString, "");

		scopedPrefix = prefix + ds1PropertyString + ".";

		datastorageClass = properties.getProperty(scopedPrefix
				+ dataStorageClassPropertyString);

		// The class named under ds1 must yield a HashedDataStorage, or the cast throws
		// ClassCastException.
		ds1 = (HashedDataStorage) Util.loadDataStorage(datastorageClass,
				scopedPrefix, properties, this);
	}

	@Override
	public Properties getProperties(Properties properties) {
		return getProperties("", properties);
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);

		if (getDS0() != null) {
			String scopedPrefix = prefix + ds0PropertyString + ".";

			properties.put(scopedPrefix + dataStorageClassPropertyString,
					getDS0().getClass().getCanonicalName());

			properties = getDS0().getProperties(scopedPrefix, properties);

			properties.put(scopedPrefix + joinColumnNamePropertyString,
					joinColumnName);
		}

		if (getDS1() != null) {
			String scopedPrefix = prefix + ds1PropertyString + ".";
			properties.put(scopedPrefix + dataStorageClassPropertyString,
					getDS1().getClass().getCanonicalName());
			properties = getDS1().getProperties(scopedPrefix, properties);
		}
		return properties;
	}

	@Override
	public DataObject getElementAt(int index) {
		// Takes the row from the first storage, formats its join value into a key, and looks that
		// key up in the second storage. When a match is found, every mapped column is added to the
		// first row's object under its merged name.
		DataObject obj = getDS0().getElementAt(index);

		// the join column in the First dataStorage
		Object joinColumnObjectValue = obj.getData(joinColumnName);
		if (joinColumnObjectValue == null) {
			// nothing to join on
			return obj;
		}

		String joinColumnValue = null;

		try {
			// If formatting throws, the value's toString is used as the key instead.
			joinColumnValue = joinColumnType.format(joinColumnObjectValue);
		} catch (Exception e) {
			joinColumnValue = joinColumnObjectValue.toString();
		}

		DataObject d = getDS1().getElementForJoinValue(joinColumnValue);

		// merge the 2 DataObjects if the second one is found.
		// the Object is returned as is otherwise
		if (d == null) {
			return obj;
		}

		// The mappings are null until the merged model is built; before that, rows are returned
		// unjoined.
		if (dataColumnNamesMapping == null || omColumnNamesMapping == null) {
			return obj;
		}

		for (Map.Entry<String, String> e : dataColumnNamesMapping.entrySet()) {
			obj.addData(e.getValue(), d.getData(e.getKey()));
		}

		for (Map.Entry<String, String> e : omColumnNamesMapping.entrySet()) {
			obj.addOMDataLocation(e.getValue(), d.getOMDataLocation(e.getKey()));
		}

		return obj;
	}

	/**
	 * Last row count already warned about. Starting at -1, it makes the mismatch warning print
	 * once per distinct count rather than on every call.
	 */
	private int countWarning = -1;

	@Override
	public int getCount() {

		if (getDS0() == null) {
			Debug.error("[DualDataStorage] ###Error null DataStorage");
			return 0;
		}

		int count = getDS0().getCount();

		// The second-storage checks run only while "DualDataStorage" debugging is on; only in that
		// mode does a null second storage make the count 0.
		if (Debug.debugging("DualDataStorage")) {
			if (getDS1() == null) {
				Debug.error("[DualDataStorage] ###Error null 2nd DataStorage");
				return 0;
			}

			if (count != getDS1().getCount() && countWarning != count) {
				countWarning = count;
				System.err
						.println(String
								.format("## Warning ##: [DualDataStorage] different row counts for 2nd data storage, founded: %d, expecting: %d",
										getDS1().getCount(), count));
			}
		}
		return count;
	}

	/**
	 * Goes through dataStorageEvent, so a refresh is dropped while the second storage is not
	 * ready.
	 */
	public void refresh() {
		dataStorageEvent(this);
	}

	/**
	 * Forwards the event only once the second data storage is ready.
	 */
	@Override
	public void dataStorageEvent(DataStorage source) {
		Debug.message("DataStorageEvent", classNameForDebug
				+ " dataStorageEvent <=== " + source);

		// Events that arrive before the second storage is ready are discarded, not queued.
		if (ds1 != null && ds1.isReady()) {
			super.dataStorageEvent(source);
		}
	}

	protected DataStorage getDS0() {
		return getDataStorage();
	}

	protected HashedDataStorage getDS1() {
		return ds1;
	}

	protected String getJoinColumnName() {
		return joinColumnName;
	}

	protected void setJoinColumnName(String s) {
		joinColumnName = s;
		Debug.message("DataStorage",
				"[DualDataStorage] setting joinColumnName to:" + s);
	}

	@Override
	public void setWarning(boolean b) {
		// Warnings are set only on the second storage; the first storage is not told.
		if (getDS1() != null)
			getDS1().setWarning(b);
	}

}
