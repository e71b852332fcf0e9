package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Wraps a DataStorage and indexes its elements by the value of a join column.
 */

public class HashedDataStorage extends DataStorage implements DataStorageListener {
	
	public final static String joinColumnNamePropertyString = "joinColumnName";
	public final static String dataStoragePropertyString = "ds";
	public final static String dataStorageClassPropertyString = "dataStorageClass";
	private DataStorage dataStorage = null;
	private String joinColumnName = "";
	protected void setJoinColumnName(String s) {
		// Re-setting the same name skips rebuilding the index. A null or empty name makes
		// createHashtable build nothing.
		if(s!=null && s.equals(joinColumnName)) {
			Debug.message("DataStorage", "[HashedDataStorage] skip reinit index for joinColumnName:" + s + "##" );			
			return;
		}
		joinColumnName = s;
		Debug.message("DataStorage", "[HashedDataStorage] init index for joinColumnName:" + s + "##" );			
		// Uses the dataStorage field, so callers must assign it first, as the constructor does.
		createHashtable(dataStorage);
	}
	/**
	 * hashtable maps each value of the join column to the index of its element in the DataStorage
	 */
	private HashMap<String, Integer> hashtable = null;

	public HashedDataStorage(DataStorageListener dsl) {
		// No wrapped storage here: isReady() stays false until setProperties loads one.
		super(dsl);
	}

	public HashedDataStorage(DataStorageListener dsl, DataStorage dataStorage, String joinColumnName) {
		super(dsl);
		this.dataStorage = dataStorage;
		setJoinColumnName(joinColumnName);
	}

	/**
	 * Set properties.  
	 */
	public void setProperties(String prefix, Properties properties) {
		// The wrapped storage and the join column live under the extra "ds." scope. getProperties
		// uses the same one.
		prefix = PropUtils.getScopedPropertyPrefix(prefix) + dataStoragePropertyString + ".";

		// creation of the dataStorage
        String dsClassName = properties.getProperty(prefix + dataStorageClassPropertyString); 
		dataStorage = Util.loadDataStorage(dsClassName, prefix, properties, this);

		// load dependant dataStorage properties
        dataStorage.setProperties(prefix, properties);
		
		// Set last, so the hashtable is built from the storage just loaded and configured.
		setJoinColumnName(properties.getProperty(prefix + joinColumnNamePropertyString, ""));
	}
	
	/**
	 * Get properties. Get the properties of the dependant DataStorage 
	 * 
	 * @param properties previous properties not to loose them
	 * @return properties attributed to dataStorage
	 */
	public Properties getProperties(Properties properties) {
		return getProperties("", properties);
	}
	
	public Properties getProperties(String prefix, Properties properties) {
		// Own properties use the outer prefix. Everything after this uses the "ds." scope.
		properties = super.getProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix) + dataStoragePropertyString + ".";
		properties.put(prefix + dataStorageClassPropertyString, dataStorage.getClass().getCanonicalName());
		properties = dataStorage.getProperties(prefix, properties);
		properties.put(prefix + joinColumnNamePropertyString, getJoinColumnName());
		return properties;
	}
	
	public DataTableModel getDefaultDataTableModel() {
		return dataStorage != null ? this.dataStorage.getDefaultDataTableModel() : null;
	}
	
	public boolean isReady() {
		// Also false until the hashtable exists, e.g. while no join column is chosen.
		return dataStorage != null && dataStorage.isReady() && hashtable != null;
	}

	public int getCount() {
		return dataStorage.getCount();
	}
	
	public DataObject getElementAt(int i) {
		return dataStorage.getElementAt(i);
	}

	/** 
	 * joinColumnComboBox shows the possible fields to join the table
	 */
	private JComboBox joinColumnComboBox = new JComboBox();

	/**
	 * Boolean to inhibit setJoinColumnName
	 */
	private boolean _inhibitSetJoinColumnName = false;
	/**
	 * @return _inhibitSetJoinColumnName
	 */
	protected boolean isSetJoinColumnNameInhibited() {
		return _inhibitSetJoinColumnName;
	}
	
	/**
	 * reset joinColumnComboBox to attributes
	 * @param names
	 */
	private void resetJoinColumnComboBox(String[] names) {
		// Dropping the index makes isReady() false until createHashtable rebuilds it.
		hashtable = null;
		setJoinColumnComboBox(names);
	}
	
	/**
	 * set joinColumnComboBox to attributes
	 * @param names
	 */
	private void setJoinColumnComboBox(String[] names) {
		
		// Filling the combo box fires action events. The flag makes the listener ignore them so
		// the join column is not changed.
		_inhibitSetJoinColumnName = true;
		joinColumnComboBox.removeAllItems();
		for(String s: names) {
			joinColumnComboBox.addItem(s);
		}
		_inhibitSetJoinColumnName = false;
		// Runs after the flag is cleared. Reselecting the current name leaves the index alone, and
		// -1 is ignored by the listener.
		joinColumnComboBox.setSelectedIndex(names ==null? -1 
				: Arrays.asList(names).indexOf(joinColumnName));
	}

	private JLabel warningMessage = new JLabel();

	@Override
	public JComponent getGUI() {
		//	Area for Hash
		Box hashPanel = Box.createVerticalBox();

		// Cleared by the listener once a join attribute is chosen.
		if(joinColumnName == null || "".equals(joinColumnName)) warningMessage.setText("<html>You <font color='red'>must</font> set the Join attribute</html>");
		hashPanel.add(warningMessage);
		
		Box panel = Box.createVerticalBox();
		
		panel.add(dataStorage.getGUI());
		
		JPanel joinColumnNamePanel = new JPanel();
		joinColumnNamePanel.add(new JLabel(i18n.get(DualDataStorage.class, "joinAttribute", "Join attribute ")));
		if(getDefaultDataTableModel()!=null) {
			setJoinColumnComboBox(getDefaultDataTableModel().getDataColumnNames());
			Debug.message("DataStorage", "[HashedDataStorage:] set joinColumnComboBox to " + joinColumnName);
			joinColumnComboBox.setSelectedIndex(getDefaultDataTableModel().
					getIndexForColumnName(joinColumnName));
		}
		joinColumnComboBox.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			if(getDefaultDataTableModel() != null) {
    				int index = ((JComboBox)e.getSource()).getSelectedIndex();
    				if(index>=0 && !isSetJoinColumnNameInhibited()) {
	    				setJoinColumnName(getDefaultDataTableModel().
	    						getRealColumnName(index));
	    				warningMessage.setText("");
    				}
    			}
			}
		});
		
		joinColumnNamePanel.add(joinColumnComboBox);
							
		hashPanel.add(joinColumnNamePanel);
		panel.add(hashPanel);

		// empty panel not to have buttons centered
		JPanel wrapPanel = new JPanel();
		wrapPanel.add(panel);
		return wrapPanel; 
	}
	
	/**
	 * Called when the wrapped storage changes: the combo box is refilled and the index is rebuilt
	 * from the source.
	 */
	public void dataStorageEvent(DataStorage source) {
		Debug.message("DataStorage", "[HashedDataStorage:] dataStorageEvent <== " + source);
		if(getDefaultDataTableModel()!=null) {
			resetJoinColumnComboBox(getDefaultDataTableModel().getDataColumnNames());
		}
		createHashtable(source);
	}

	/** 
	 * Create the hashtable object 
	 * @return true if the hashtable is created false if dataStorage or joinColumnName not set or ready
	 * */
	public boolean createHashtable(DataStorage dataStorage) {
		if(joinColumnName==null || "".equals(joinColumnName)) {
			Debug.message("DataStorage", "[HashedDataStorage:] joinColumnName unset, skip hashtable creation");
			return false;
		}
		if(dataStorage == null || !dataStorage.isReady()) {
			Debug.message("DataStorage", "[HashedDataStorage:] dataStorage " + dataStorage + "not ready, skip hashtable creation");
			return false;
		}
		// Sized to the row count.
		hashtable = new HashMap<String, Integer>(dataStorage.getCount());
		Object data;
		for(int i=0; i<dataStorage.getCount(); i++) {
			data = dataStorage.getElementAt(i).getData(joinColumnName);
			// A null join value is keyed as "". For duplicate values the last row index wins.
			hashtable.put(data==null ? "": data.toString(), i);
		}
		Debug.message("DataStorage", "[HashedDataStorage:] hashtable created");
		// Fired only when an index was actually built.
		fireDataStorageEvent();
		return true;
	}
	
	/**
	 * @return the joinColumnName
	 */
	public String getJoinColumnName() {
		return joinColumnName;
	}

	
	/**
	 * Accesses the element whose join column has the given value
	 * 
	 * @param joinValue the value of the join column
	 * @return the matching DataObject, or null if there is none
	 */
	public DataObject getElementForJoinValue(String joinValue) {
		// Null until an index has been built.
		if(hashtable == null) return null;
		Integer index = hashtable.get(joinValue);
		if(index == null) {
			// Logged only when warnings are on.
			if(getWarning()) Debug.error("No record in " + dataStorage.getName() + " with " + joinColumnName
					+ " = '" + joinValue + "'");
			return null;
		} else {
			return dataStorage.getElementAt(index);
		}
	}
	
	/**
	 * @return the wrapped dataStorage
	 */
	public DataStorage getDataStorage() {
		return dataStorage;
	}

	@Override
	public void setWarning(boolean warning) {
		super.setWarning(warning);
		// Keeps the wrapped storage's warning setting in step.
		if(dataStorage!=null) dataStorage.setWarning(warning);
	}
	
}
