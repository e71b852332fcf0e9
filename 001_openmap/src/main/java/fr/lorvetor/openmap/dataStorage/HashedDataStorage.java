/*
 * Wraps another DataStorage and builds a HashMap from each row's formatted join-column value to
 * its row index, so a row can be fetched by value. Alias entries are added to the same map and
 * point at their target's row. Row access and counts go straight to the wrapped storage. The map
 * is rebuilt by initialize, which runs when the join column changes through the GUI combo box or
 * when the wrapped storage fires an event. initialize builds the map only once a join column is
 * set and the wrapped storage is ready, and then fires its own event.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;
import fr.lorvetor.openmap.dataStorage.dataTypes.TString;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.util.LorvetorPropUtils;
import fr.lorvetor.openmap.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Indexes a DataStorage on its join column.<br>
 * With the index, getElementForJoinValue accepts a join value (or an alias)
 * and returns the corresponding DataObject.
 */
public class HashedDataStorage extends DataStorage implements DataStorageListener  {
		
	final public static  String joinColumnNamePropertyString = "joinColumnName";
	final public static  String dataStoragePropertyString = "ds";
	final public static  String dataStorageClassPropertyString = "dataStorageClass";
	final public static  String aliasesPropertyString = "aliases";

	@Override
	public void setProperties(String prefix, Properties props) {
		String basePrefix = PropUtils.getScopedPropertyPrefix(prefix);
		// The wrapped storage, the join column and the aliases are all read under "<prefix>.ds.",
		// while the superclass gets the unscoped base prefix.
		prefix = basePrefix + dataStoragePropertyString + ".";

		String dsClassName = props.getProperty(prefix + dataStorageClassPropertyString);

		// This object is passed as the listener, so the loaded storage's events reach
		// dataStorageEvent and trigger a rebuild of the index.
		dataStorage = Util.loadDataStorage(dsClassName, prefix, props, this);
		
		joinColumnName = props.getProperty(prefix + joinColumnNamePropertyString, "");
		// aliases are stored as a flat list of (alias, target) pairs
		ArrayList<String> aliasesTmp = 
				LorvetorPropUtils.arrayListFromProperties(props, prefix + aliasesPropertyString,listDelim);
		aliases = new HashMap<String, String>();
		// The list alternates alias and target, so entries are read in pairs. For
		// ["a","x","b","y"] this gives a->x and b->y. With an odd count the last element is
		// dropped, and a repeated alias keeps its last target.
		for (int i=0;i<aliasesTmp.size()/2; i++) {
			aliases.put(aliasesTmp.get(2*i), aliasesTmp.get(2*i + 1));
		}	
		
		super.setProperties(basePrefix, props);
	}



	@Override
	public Properties getProperties(Properties props) {
		return getProperties("", props);
	}

	@Override
	public Properties getProperties(String prefix, Properties props) {
		props = super.getProperties(prefix,props);
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		prefix += dataStoragePropertyString + ".";
		props.put(prefix + dataStorageClassPropertyString,dataStorage.getClass().getCanonicalName());
		props = dataStorage.getProperties(prefix, props);
		props.put(prefix + joinColumnNamePropertyString, getJoinColumnName());
		// The aliases are flattened back into the same alternating alias/target list that
		// setProperties reads. Pair order follows HashMap iteration.
		ArrayList<String> aliasesTmp = new ArrayList<String>();
		for ( String s: aliases.keySet()) {
			aliasesTmp.add(s);
			aliasesTmp.add(aliases.get(s));
		}
		LorvetorPropUtils.arrayListToPropertyString(props, prefix + aliasesPropertyString, aliasesTmp,listDelim);
		return props;
	}

	@Override
	public DataTableModel getDefaultDataTableModel() {
		return dataStorage != null ? dataStorage.getDefaultDataTableModel() : null;
	}

	@Override
	public boolean isReady() {
		// Being ready also requires the index, not just a ready wrapped storage.
		return dataStorage != null && dataStorage.isReady() && hashtable != null;
	}

	@Override
	public int getCount() {
		return dataStorage.getCount();
	}

	@Override
	public DataObject getElementAt(int i) {
		return dataStorage.getElementAt(i);
	}

	private DataStorage dataStorage = null;
	private String joinColumnName = "";

	protected void setJoinColumnName(String joinColumnName) {
		// The rebuild is skipped only when the name is unchanged and the index is already
		// initialized. Any other call clears the initialized flag and calls initialize.
		if ( joinColumnName != null 
				&& joinColumnName.equals(this.joinColumnName) 
				&& getInitialized() ) {
			Debug.message("DataStorage","[HashedDataStorage] skip reinit index for joinColumnName:" + joinColumnName + "##");
			return;
		}
		this.joinColumnName = joinColumnName;
		setInitialized(false);
		Debug.message(
				    "DataStorage","[HashedDataStorage] init index for joinColumnName:" + joinColumnName +"##");
		initialize();
	}

	private HashMap<String, Integer> hashtable = null;
	private HashMap<String, String> aliases = null;


	public HashedDataStorage(DataStorageListener dsl) {
		super(dsl);
	}

	public HashedDataStorage(DataStorageListener dsl, DataStorage dataStorage,	String joinColumnName) {
		super(dsl);
		this.dataStorage = dataStorage;
		this.joinColumnName = joinColumnName;
		this.aliases = new HashMap<String, String>();
	}

	public String getJoinColumnName() {
		return joinColumnName;
	}

	/**
	 * joinValue is the new key, and alias must already be a key in the index (a real value or an
	 * earlier alias). The new key gets the same row. The result is false, with nothing stored,
	 * when that key is not indexed.
	 */
	public boolean addAlias(String joinValue, String alias) {
		Integer tmp = hashtable.get(alias);
		if ( tmp == null ) {
			return false;
		}
		aliases.put(joinValue, alias);
		hashtable.put(joinValue,tmp);
		return true;
	}
	public void removeAlias(String joinValue) {
		if ( aliases.get(joinValue) == null ) {
			if (getWarning())
				Debug.error("HashedDataStorage: attempting to remove non existing alias " +joinValue);
			return;
		}
		// The alias is removed from both the persisted alias map and the index, so lookups by it
		// fail at once.
		aliases.remove(joinValue);
		hashtable.remove(joinValue);
	}
	
	public Set<String> getAliasesKeys() {
		return aliases.keySet() ;
	}
	
	public String getAlias(String k) {
		return aliases.get(k) ;
	}

	public Set<String> getHashedKeys() {
		if ( hashtable == null )
			return null; 
		// The result is a copy of the index keys with every alias key removed. It is null until
		// the index has been built.
		Set<String> keys = new HashSet<String>(hashtable.keySet());
		keys.removeAll(aliases.keySet());
		return keys;
	}

	public DataObject getElementForJoinValue(String s) {
		
		if ( hashtable == null)
			return null;
		// Aliases are already stored in the index, so one lookup resolves them. The key must match
		// dataType.format output, and rows with a null join value are stored under "".
		Integer index = hashtable.get(s);
		if (index == null) {
			if (getWarning())
				Debug.error("No record in " + dataStorage.getName() + " with " + joinColumnName + " = '" + s + "'");
			return null;
		}
		return dataStorage.getElementAt(index);
	}

	public DataStorage getDataStorage() {
		return dataStorage;
	}

	@Override
	public String getName() {
		return "HashedDataStorage " + joinColumnName;
	}
	
	@Override
	public void setWarning(boolean w) {
		super.setWarning(w);
		if ( dataStorage != null )
			dataStorage.setWarning(w);
	}

	private JComboBox<String> joinColumnComboBox = new JComboBox<String>();
	/**
	 * Set while the combo box is refilled, so the action events fired by removeAllItems and
	 * addItem do not change the join column.
	 */
	private boolean _inhibitSetJoinColumnName = false;
	protected boolean isSetJoinColumnNameInhibited() {
		return _inhibitSetJoinColumnName;
	}

	private void resetJoinColumnComboBox(String[] columnNames) {
		// Dropping the index makes isReady false until initialize rebuilds it.
		hashtable = null;
		setJoinColumnComboBox(columnNames);
	}
	
	private void setJoinColumnComboBox(String[] columnNames) {
		// refilling the combo box must not change the join column
		_inhibitSetJoinColumnName = true;
		joinColumnComboBox.removeAllItems();
		for ( String s : columnNames)
			joinColumnComboBox.addItem(s);
		
		_inhibitSetJoinColumnName = false;
		// indexOf gives -1 when the current join column is not among the names, which clears the
		// selection. The listener ignores index -1.
		joinColumnComboBox.setSelectedIndex(columnNames==null?-1:Arrays.asList(columnNames).indexOf(joinColumnName));

	}
	
	private JLabel warningMessage = new JLabel();
	@Override
	public JComponent getGUI() {
		Box hashPanel = Box.createVerticalBox();
		if ( (joinColumnName == null ) || "".equals(joinColumnName))
			warningMessage.setText(
					"<html>You <font color='red'>must</font> set the Join attribute</html>");
		hashPanel.add(warningMessage);
		Box panel = Box.createVerticalBox();
		panel.add(dataStorage.getGUI());
		JPanel joinColumnNamePanel = new JPanel();
		joinColumnNamePanel.add(
				new JLabel(i18n.get(DualDataStorage.class, "joinAttribute", "Join attribute ")));
		if (getDefaultDataTableModel() != null) {
			setJoinColumnComboBox(getDefaultDataTableModel().getDataColumnNames());
			Debug.message("DataStorage","[HashedDataStorage:] set joinColumnComboBox to " + joinColumnName);
			joinColumnComboBox.setSelectedIndex(getDefaultDataTableModel().getIndexForColumnName(joinColumnName));
		}

		joinColumnComboBox.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						if ( getDefaultDataTableModel() != null) {
							int index = ((JComboBox<String> )e.getSource()).getSelectedIndex();
							// Negative indexes, meaning no selection, and events fired while
							// refilling are ignored.
							if ( index >= 0 && !isSetJoinColumnNameInhibited()) {
								setJoinColumnName(
										getDefaultDataTableModel().getRealColumnName(index));
								warningMessage.setText("");
							} 
						}
					}
				});
		joinColumnNamePanel.add(joinColumnComboBox);
		hashPanel.add(joinColumnNamePanel);
		panel.add(hashPanel);
		JPanel wrapPanel = new JPanel();
		wrapPanel.add(panel);
		return wrapPanel;
	}
	
	@Override
	public void dataStorageEvent(DataStorage ds) {
		Debug.message("DataStorage","[HashedDataStorage:] dataStorageEvent <== " + ds);
		// The index is cleared and the combo refilled before the storage that fired the event is
		// adopted and the index is rebuilt.
		if (getDefaultDataTableModel() != null) {
			resetJoinColumnComboBox(getDefaultDataTableModel().getDataColumnNames());
		}
		this.dataStorage = ds;
		Debug.message("DataStorage","[HashedDataStorage] receive a dataStorageEvent from "+ dataStorage);
		initialize();
	}

	@Override
	public void initialize() {
		// The index is built only when a join column is set and the wrapped storage reports ready.
		// Otherwise it returns without touching the existing map or the initialized flag.
		if ( (joinColumnName == null ) || "".equals(joinColumnName)) {
			Debug.message("DataStorage","[HashedDataStorage:] joinColumnName unset, skip hashtable creation");
			return;
		}
		if ( dataStorage == null || !dataStorage.isReady() ) {
			Debug.message("DataStorage","[HashedDataStorage:] dataStorage " + dataStorage + " not ready, skip hashtable creation");
			return;
		}

		hashtable = new HashMap<String, Integer>(dataStorage.getCount());
		DataType dataType = dataStorage.getDefaultDataTableModel().getColumnType(joinColumnName);
		// Columns with no declared type are formatted as strings.
		if ( dataType == null)
			dataType = TString.tString;
		for ( int i =  0; i < dataStorage.getCount(); ++i ) {
			Object o = dataStorage.getElementAt(i).getData(joinColumnName);
			// If several rows share a value, the last one wins. For rows with values "A", "B",
			// "A", "A" maps to 2 and "B" to 1.
			hashtable.put(o==null?"":dataType.format(o), 
					i
					);
		}
		// Aliases are resolved after all rows are indexed, so each one takes its target's final
		// row. An alias whose target is absent is logged and left out.
		for (String s : aliases.keySet() ) {
			Integer tmp = hashtable.get(aliases.get(s));
			if ( tmp == null ) {
				Debug.error("[HashedDataStorage:] invalid alias " + s + " -> " + aliases.get(s));
				continue;
			}
			hashtable.put(s, tmp);
		}
		Debug.message("DataStorage","[HashedDataStorage:] hashtable created");
		// The initialized flag is set before listeners are notified, so they see a ready index.
		setInitialized(true);
		fireDataStorageEvent();
	} 

}
