package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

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

/**
 * A DataStorage implementation dual to manage two distinct data sources.
 * The second data storage is hashed on a join column.
 * For each row of ds0, a matching row is searched within ds1 to join it.
 * If a matching row is found, ds0 row is completed with ds1 row columns.
 * 
 * The DualDataStorage is the primary DataStorage,
 * its first DataStorage is the secondary one,
 * and its second DataStorage is the ternary one.
 * 
 * If both data storages share columns' names,
 * ds1's columns are supplemented by '_2' suffixe
 */
public class DualDataStorage
extends RemovableDataStorageAdaptor {

	// ============================
	// = Properties Initializer  =
	// ============================

	public final static String ds0PropertyString = "ds0";
	public final static String ds1PropertyString = "ds1";
	public final static String dataStorageClassPropertyString = "dataStorageClass";
	public final static String joinColumnNamePropertyString = "joinColumnName";

	// =================================
	// = Properties's instance fields  =
	// =================================

	private final static String DUPLICATE_SUFFIXE = "_2";

	private String joinColumnName;

	private HashedDataStorage ds1;
	private HashMap<String, String> dataColumnNamesMapping;
	private HashMap<String, String> omColumnNamesMapping;

	// =====================
	// = Constructor(s)   =
	// =====================

	/**
	 * Constructor
	 * 
	 * @param dsl DataStorageListener
	 */
	public DualDataStorage(DataStorageListener dsl) {
		// No inner storages yet; setProperties loads both later.
		super(dsl, null);
	}

	/**
	 * Constructor
	 * 
	 * @param dsl DataStorageListener
	 * @param ds0 Inner DataStorage
	 * @param joinColumnName0 name of the main column index shared by both inner DataStorage's rows
	 * @param ds1 Slave DataStorage
	 * @param joinColumnName1 name of the slave column index shared by both inner DataStorage's rows
	 */
	public DualDataStorage(DataStorageListener dsl, DataStorage ds0, String joinColumnName0, DataStorage ds1, String joinColumnName1) {
		super(dsl, ds0);
		this.joinColumnName = joinColumnName0;
		// Wraps the raw second storage so its rows can be found by joinColumnName1, with this
		// object as its listener.
		this.ds1 = new HashedDataStorage(this, ds1, joinColumnName1);
		ds0.setDataStorageListener(this);
	}

	/**
	 * Constructor
	 * 
	 * @param ds0 Inner DataStorage
	 * @param joinColumnName0 name of the main column index shared by both inner DataStorage's rows
	 * @param ds1 Slave DataStorage
	 * @param joinColumnName1 name of the slave column index shared by both inner DataStorage's rows
	 */
	public DualDataStorage(DataStorage ds0, String joinColumnName0, DataStorage ds1, String joinColumnName1) {
		// The listener is taken from ds0 before the delegated constructor points ds0's listener at
		// this object.
		this(ds0.getDataStorageListener(), ds0, joinColumnName0, ds1, joinColumnName1);
	}

	/**
	 * Constructor
	 * 
	 * @param dsl DataStorageListener
	 * @param ds0 Inner DataStorage
	 * @param joinColumnName0 name of the main column index shared by both inner DataStorage's rows
	 * @param ds1 Slave DataStorage
	 */
	public DualDataStorage(DataStorageListener dsl, DataStorage ds0, String joinColumnName0,  HashedDataStorage ds1) {
		super(dsl, ds0);
		this.joinColumnName = joinColumnName0;
		this.ds1 = ds1;
		ds0.setDataStorageListener(this);
		// ds1 is already hashed, so only its listener is re-pointed here.
		ds1.setDataStorageListener(this);
	}

	// ============
	// =    -     =
	// ============
	@Override
	public boolean isReady() {
		// When both storages are ready, this also builds the merged model as a side effect,
		// filling the column mappings getElementAt needs.
		boolean ret = 
				getDS0() != null && getDS0().isReady() &&
				getDS1() != null && getDS1().isReady();
		if (ret) {
			getDefaultDataTableModel();
		}
		return ret;
	}

	@Override
	public void initialize() {
		if (isReady()) {
			Debug.message("DataStorage", "[DualDataStorage] data ready ***");
			dataTableModel = newMultiDataTableModel();
			// Reuses an existing table panel by swapping its model, so a panel already handed out
			// by getDataGUI shows the new columns.
			if(this.dtsp==null){
				this.dtsp= new DataTableStoragePanel(this, dataTableModel);
			} else {
				(((DataTableStoragePanel)this.dtsp)).setModel(dataTableModel);
			}
			fireDataStorageEvent();
		}
	}

	/**
	 * Returns the second DataStorage of this DualDataStorage
	 * 
	 * @return the second DataStorage of this DualDataStorage
	 */
	public DataStorage getSecondDataStorage() {
		// Returns the wrapped storage inside the hashed one, not the HashedDataStorage itself;
		// null when no second storage is set.
		return getDS1() == null ? null : getDS1().getDataStorage();
	}

	/**
	 * Builds the merged table: all ds0 columns first, then all ds1 columns. A ds1 name already
	 * placed earlier in the array gets the "_2" suffix. For example, ds0 "id","name" and ds1
	 * "id","pop" give "id","name","id_2","pop". Only ds1 names go into the mappings that
	 * getElementAt uses to copy joined values.
	 */
	private DataTableModel newMultiDataTableModel(){
		DataTableModel[] tableModels = new DataTableModel[2];
		tableModels[0] = getDS0().getDefaultDataTableModel();
		tableModels[1] = getDS1().getDefaultDataTableModel();
		// Returns null without touching the mapping fields, so they keep whatever an earlier build
		// left, possibly null.
		if((tableModels[0]==null) || (tableModels[1] == null)){
			return null;
		}

		int nbDataColumns = 0;
		int nbOMColumns = 0;
		for (int i=0; i < 2; i++) {
			nbDataColumns += tableModels[i].getColumnCount();
			nbOMColumns += tableModels[i].getOMColumnCount();
		}

		String[] dataColumnNames = new String[nbDataColumns];
		dataColumnNamesMapping = new HashMap<String, String>();
		for (int x=0,i=0; i < 2; i++) {
			for (int j=0; j < tableModels[i].getColumnCount(); j++) {
				String dataColumnName = tableModels[i].getColumnName(j);
				String mappedDataColumnName;
				mappedDataColumnName = dataColumnName;
				if (i == 1) { // Check collision with first table model
					// Only the first x slots are filled. The check covers ds0 names and ds1 names
					// already placed, so it cannot read a null slot.
					if(contains(dataColumnNames, x, dataColumnName)){
						mappedDataColumnName += DUPLICATE_SUFFIXE;
					}
					dataColumnNamesMapping.put(dataColumnName, mappedDataColumnName);
				}
				dataColumnNames[x++] = mappedDataColumnName;

			}
		}
		String[] omColumnNames = new String[nbOMColumns];
		omColumnNamesMapping = new HashMap<String, String>();
		for (int x=0,i=0; i < 2; i++) {
			for (int j=0; j < tableModels[i].getOMColumnCount(); j++) {
				String omColumnName = tableModels[i].getOMColumnName(j);
				String mappedOmColumnName;
				mappedOmColumnName = omColumnName;
				if (i == 1) { // Check collision with first table model
					if(contains(omColumnNames, x, omColumnName)){
						mappedOmColumnName += DUPLICATE_SUFFIXE;
					}
					omColumnNamesMapping.put(omColumnName, mappedOmColumnName);
				}
				omColumnNames[x++] = mappedOmColumnName;

			}
		}

		return new MultiDataTableModel(this, dataColumnNames, omColumnNames);
	}

	/**
	 * Check if the array table contains the given name
	 * 
	 * @param table an array
	 * @param n number of elements to search into table
	 * @param name name to search in elements of table from offset 0 to n-1
	 * @return true if name is found in elements of table from offset 0 to n-1
	 */
	private static boolean contains(String[] table, int n, String name) {
		for (int i = 0; i < n; i++) {
			if(name.equals(table[i])) {
				return true;
			}
		}

		return false;
	}

	@Override
	public DataTableModel getDefaultDataTableModel() {
		if(dataTableModel == null) {
			Debug.message("DataStorage", "[DualDataStorage.getDefaultDataTableModel()] is null ");
			dataTableModel = newMultiDataTableModel();
		}
		return dataTableModel;
	}

	// =============
	// =    GUI    =
	// =============

	private JComboBox joinColumnComboBox = new JComboBox();
	private boolean _inhibitSetJoinColumnName = false;

	/**
	 * @return the _inhibitSetJoinColumnName
	 */
	protected boolean isSetJoinColumnNameInhibited() {
		return _inhibitSetJoinColumnName;
	}

	private void resetJoinColumnComboBox(String[] names){
		joinColumnName = "";
		setJoinColumnComboBox( names);
	}

	private void setJoinColumnComboBox(String[] names){
		// removeAllItems and addItem fire action events while the box is refilled. The flag makes
		// the listener ignore them so joinColumnName is not overwritten.
		_inhibitSetJoinColumnName = true;
		joinColumnComboBox.removeAllItems();
		for (String s: names) { joinColumnComboBox.addItem(s); }
		_inhibitSetJoinColumnName = false;
		// The flag is cleared first; the event from index -1 is dropped by the listener's index >=
		// 0 test.
		joinColumnComboBox.setSelectedIndex(-1);
	}

	private JLabel warningMessage = new JLabel();

	public void refreshGUI() {
		Debug.message("DataStorage", "DualDataStorage.refreshGUI() not implemented !!!");
	}

	@Override
	public JComponent getGUI() {
		Debug.message("DataStorage", "DualDataStorage.getGUI()");
		JPanel palette = new JPanel();
		palette.setLayout(new 	BoxLayout(palette, BoxLayout.Y_AXIS));
		JPanel box = new JPanel();
		box.setLayout(new 	BoxLayout(box, BoxLayout.Y_AXIS));
		box.setBorder(BorderFactory.createTitledBorder(""));

		if(getDS1() == null) {
			warningMessage.setText("No 2d DataStorage");
			return palette;
		}
		box.add(getDS1().getGUI());
		palette.add(box);

		palette.add(new JLabel(Util.loadIcon("vertical-equal.png")));

		box = new JPanel();
		box.setLayout(new 	BoxLayout(box, BoxLayout.Y_AXIS));
		if(getDS0() == null) {
			warningMessage.setText("No 1rst DataStorage");
			return palette;
		}
		box.setBorder(BorderFactory.createTitledBorder(""));

		JPanel joinColumnNamePanel = new JPanel();
		joinColumnNamePanel.add(new JLabel(i18n.get(DualDataStorage.this, "joinAttribute", "Join attribute ")));

		if(getDS0().getDefaultDataTableModel() != null){
			setJoinColumnComboBox(getDS0().getDefaultDataTableModel().getDataColumnNames());
			Debug.message("DataStorage", "[DualDataStorage:] set joinColumnComboBox to '"+joinColumnName+"'");
			// Selects the stored join column before the listener is attached, so this selection
			// does not call setJoinColumnName.
			joinColumnComboBox.setSelectedIndex(getDS0().getDefaultDataTableModel().getIndexForColumnName(joinColumnName));
		}

		joinColumnComboBox.addActionListener(new ActionListener( ) {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(getDS0().getDefaultDataTableModel() != null){
					int index = ((JComboBox)e.getSource()).getSelectedIndex( );
					if ((index >= 0) && (! isSetJoinColumnNameInhibited()) && getDefaultDataTableModel() != null) {
						// The combo box lists ds0 columns, and the merged model puts ds0 columns
						// first in the same order, so a combo index is also a merged-model index.
						setJoinColumnName(getDefaultDataTableModel().getRealColumnName(index));
						warningMessage.setText("");
					}
				}
			}
		} ); //  addActionListener

		joinColumnNamePanel.add(joinColumnComboBox);
		box.add(joinColumnNamePanel);

		box.add(getDS0().getGUI());
		palette.add(box);

		return palette;
	}

	@Override
	public JComponent getDataGUI(){
		if(this.dtsp==null){
			this.dataTableModel = getDefaultDataTableModel();
			this.dtsp = new DataTableStoragePanel(this,this.dataTableModel);
		}
		return this.dtsp;
	}

	// ========================
	// =   Properties   -     =
	// ========================
	@Override
	public void setProperties(String prefix, Properties properties) {
		super.setProperties(prefix, properties);
		// Keys read below look like "<prefix>.ds0.dataStorageClass", "<prefix>.ds0.joinColumnName"
		// and "<prefix>.ds1.dataStorageClass"; getProperties writes the same keys.
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		String ds0Prefix = prefix + ds0PropertyString + ".";
		String ds0ClassName = properties.getProperty(ds0Prefix + dataStorageClassPropertyString);
		setDataStorage(Util.loadDataStorage(ds0ClassName, ds0Prefix, properties, this));
		// The join column is stored under the ds0 prefix and defaults to "" when absent.
		joinColumnName = properties.getProperty(ds0Prefix + joinColumnNamePropertyString, "");

		String ds1Prefix = prefix + ds1PropertyString + ".";
		String ds1ClassName = properties.getProperty(ds1Prefix + dataStorageClassPropertyString);
		// The class loaded for ds1 must be a HashedDataStorage, or this cast throws
		// ClassCastException.
		ds1 = (HashedDataStorage)Util.loadDataStorage(ds1ClassName, ds1Prefix, properties, this);
	}

	@Override
	public Properties getProperties(Properties properties) {
		return getProperties("", properties);
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix);

		if(getDS0() != null) {
			String ds0Prefix = prefix + ds0PropertyString + ".";
			properties.put(ds0Prefix + dataStorageClassPropertyString, this.getDS0().getClass().getCanonicalName());
			properties = getDS0().getProperties(ds0Prefix, properties);

			// Written only when ds0 exists, matching where setProperties reads it.
			properties.put(ds0Prefix + joinColumnNamePropertyString, this.joinColumnName);
		}

		if(getDS1() != null) {
			String ds1Prefix = prefix + ds1PropertyString + ".";
			properties.put(ds1Prefix + dataStorageClassPropertyString, this.getDS1().getClass().getCanonicalName());
			properties = getDS1().getProperties(ds1Prefix, properties);
		}

		return properties;
	}

	// ===========================
	// =   DataObject Location   =
	// ===========================

	/**
	 * Get the row's an object for the given index.
	 * the DataObject table contains columns from both DataObject of matching rows.
	 * DataObject of secondary DataStorage have supplemented columns' names
	 * if their names match primary DataStorage's columns' names 
	 * @param index index of the big table
	 * @return a not null DataObject if and only if any object has been loaded at the given index
	 */
	@Override
	public DataObject getElementAt(int index) {
		DataObject obj = getDS0().getElementAt(index);
		if(obj == null) {
			return null;
		}
		// Extract mainColumn element
		Object joinColumnObjectValue = obj.getData(joinColumnName);
		if(joinColumnObjectValue == null) {
			return obj;
		}
		String joinColumnValue = obj.getData(joinColumnName).toString();
		DataObject d = getDS1().getElementForJoinValue(joinColumnValue);
		if(d == null) {
			return obj;
		}

		// Add columns
		if (dataColumnNamesMapping == null || omColumnNamesMapping == null) {
			return obj;
		}

		// Columns are added to the object ds0 returned; each ds1 value is stored under its
		// possibly suffixed name.
		for(Map.Entry<String, String> e: dataColumnNamesMapping.entrySet()){
			obj.addData(e.getValue(), d.getData(e.getKey()));
		}

		for(Map.Entry<String, String> e: omColumnNamesMapping.entrySet()){
			obj.addOMDataLocation(e.getValue(), d.getOMDataLocation(e.getKey()));
		}

		return obj;
	}

	private int countWarning = -1;
	/**
	 * Returns the size of the main DataStorage (equal to given DataStorage size)
	 * 
	 * @return the size of main DataStorage
	 */
	@Override
	public int getCount() {
		if (getDS0() == null){
			Debug.error("[DualDataStorage] ###Error null DataStorage");
			return 0;
		}
		int count = getDS0().getCount();
		// The ds1 row-count comparison only runs while "DualDataStorage" debugging is on. Outside
		// it, the ds0 count is returned even when ds1 is null.
		if (Debug.debugging("DualDataStorage")) {
			if(getDS1() == null){
				Debug.error("[DualDataStorage] ###Error null 2nd DataStorage");
				return 0;
			}
			if (count != getDS1().getCount() &&
					countWarning != count){
				// Remembering the count prints the warning once per distinct row count rather than
				// on every call.
				countWarning = count;
				System.err.println(String.format("## Warning ##: [DualDataStorage] different row counts for 2nd data storage, founded: %d, expecting: %d", getDS1().getCount(), count));
			}
		}
		return count;
	}

	public void refresh(){
		// Passing this as the source runs the same readiness check as an event from an inner
		// storage.
		dataStorageEvent(this); // Tell the coordinator that the table is ready
	}

	@Override
	public void dataStorageEvent(DataStorage source){
		Debug.message("DataStorage", classNameForDebug+" dataStorageEvent <== "+source);
		// Any event from either inner storage is ignored until both are ready; then the merged
		// model and table panel are rebuilt.
		if(this.getDataStorage() != null && this.getDataStorage().isReady() && this.ds1 != null && this.ds1.isReady()){
			Debug.message("DataStorage", classNameForDebug + " data ready ***");
			initialize();
		}
	}

	// ===================
	// =  Accessor(s)   -
	// ===================

	protected DataStorage getDS0() { return getDataStorage(); }
	protected HashedDataStorage getDS1() { return ds1; }

	protected String getJoinColumnName() { return joinColumnName; }
	protected void setJoinColumnName(String s){
		joinColumnName = s;
		Debug.message("DataStorage", "[DualDataStorage] setting joinColumnName to:"+s);
	}

	@Override
	public void setWarning(boolean b) {
		// propagate to secondary only
		if (this.getDS1() != null) {
			// The primary storage is not told.
			this.getDS1().setWarning(b);
		}
	}
}
