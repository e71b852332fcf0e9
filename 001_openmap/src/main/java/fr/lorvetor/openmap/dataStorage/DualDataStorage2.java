/*
 * Joins each row of a first data storage (ds0, held by the parent as its data storage) with the
 * matching row of a second storage, which is wrapped in a HashedDataStorage keyed on a chosen join
 * column. Once both are ready, initialize builds a combined column list, renaming second-storage
 * columns whose names clash by appending "_2", and keeps name mappings that getElementAt uses to
 * copy matched values onto each first-storage row. A Swing panel lets the user pick the second
 * storage class and the join column on each side, and give aliases to join values with no match.
 * Properties store both storages under "ds0." and "ds1." sub-prefixes.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.DataTableStoragePanel;
import fr.lorvetor.openmap.dataStorage.gui.MultiDataTableModel;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.propertyEditor.DataStoragePropertyEditor;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

public class DualDataStorage2 extends RemovableDataStorage implements DataStorageListener {

	public static final String ds0PropertyString = "ds0";
	public static final String ds1PropertyString = "ds1";
	public static final String dataStorageClassPropertyString = "dataStorageClass";
	public static final String joinColumnNamePropertyString = "joinColumnName";
	private static final String DUPLICATE_SUFFIXE = "_2"; // duplicate columns in second datastorage is renamed with this suffixe

	/**
	 * Column of ds0 whose formatted value is looked up in ds1; set to "" by setProperties when the
	 * property is absent.
	 */
	private String joinColumnName;

	/**
	 * Type of the ds0 join column, read in initialize; it formats join values into the string keys
	 * used for lookups.
	 */
	private DataType joinColumnType;

	private HashedDataStorage ds1; // hashed datastorage
	/**
	 * Set by the class chooser or, after loading properties, taken from ds1; a new ds1 is wrapped
	 * around it each time a ds1 join column is picked.
	 */
	private DataStorage ds1Raw; // raw datastorage

	private DataStorageListener dsl;
	
	/**
	 * Keys are ds1 column names and values their names in the combined model; only ds1 columns are
	 * entered, so getElementAt copies exactly those.
	 */
	private HashMap<String, String> dataColumnNamesMapping;
	private HashMap<String, String> omColumnNamesMapping;

    public DualDataStorage2(DataStorageListener dsl) {
    	super(dsl, null);
    	setIconName("testjoin.png");
    }

	public DualDataStorage2(DataStorageListener dsl, DataStorage ds0) {
		super(dsl, ds0);
	}

	@Override
    public boolean isReady() {
        // Ready only when both sources exist and are ready and the parent also reports ready.
        return getDS0() != null &&  getDS0().isReady() &&  getDS1() != null &&  getDS1().isReady() && super.isReady();
    }
	
    @Override
    public void initialize() { // doit être le dernier à s'initialiser
        // les dependances doivent avoir été initialisés
        if  (getDS0() == null ||  ! getDS0().isReady() ||  getDS1() == null ||  ! getDS1().isReady()) {
            return;
        }
        Debug.message("DataStorage", "[DualDataStorage] data ready ***");
        // Must be set before any join lookup, since both getElementAt and the statistics panel
        // format join values with it.
        joinColumnType = getDS0().getDefaultDataTableModel().getColumnType(joinColumnName);
        dataTableModel = newMultiDataTableModel();
		// An existing panel is kept and only its model is swapped, so the GUI already shown picks
		// up the new columns.
		if (dtsp == null) {
			dtsp = new DataTableStoragePanel(this, dataTableModel);
		} else {
			((DataTableStoragePanel) dtsp).setModel(dataTableModel);
		}
		setInitialized(true);
        // Fired after setInitialized(true), so listeners see this storage as initialized.
        fireDataStorageEvent();
    	refreshGUI();
    }
    
    /**
     * @return the second dataStorage
     */
    public DataStorage getSecondDataStorage() {
    	return getDS1() == null ? null : getDS1().getDataStorage();
    }

    /**
     * @return null si l'un des 2 dataStorage est null
     */
    private DataTableModel newMultiDataTableModel() {
    	if (getDS0() == null || getDS1() == null) {
    		return null;
    	}
    	DataTableModel[] tableModels = new DataTableModel[2];
    	tableModels[0] = getDS0().getDefaultDataTableModel();
    	tableModels[1] = getDS1().getDefaultDataTableModel();
    	if (tableModels[0] == null || tableModels[1] == null) {
    		return null;
    	}
    	int nbDataColumns = 0;
        int nbOMColumns = 0;
    	for (int i = 0; i < 2; i++) {
    		nbDataColumns += tableModels[i].getColumnCount();
    		nbOMColumns += tableModels[i].getOMColumnCount();
    	}
    	String[] dataColumnNames = new String[nbDataColumns];
    	DataType[] dataColumnTypes = new DataType[nbDataColumns];
    	//-----------------
    	dataColumnNamesMapping = new HashMap<>();
    	//-----------------
    	String dataColumnName, mappedDataColumnName;
    	DataType dataColumnType;
    	int x = 0;
    	for (int i = 0; i < 2; i++) {
    		for (int j = 0; j < tableModels[i].getColumnCount(); j++, x++) {
    			dataColumnName = tableModels[i].getColumnName(j);
    			dataColumnType = tableModels[i].getColumnType(j);
    			mappedDataColumnName = dataColumnName;
				// Only ds1 names can be renamed; ds0 names are kept as they are and never entered
				// in the mapping.
				if (i == 1) {
	    			// Checks only the x slots already filled, so a ds1 name clashes with ds0 names
	    			// and earlier ds1 names; e.g. ds0 "id","pop" and ds1 "id","area" give
	    			// "id","pop","id_2","area" and mapping {id→id_2, area→area}.
	    			if (contains(dataColumnNames, x, dataColumnName)) {
	    				mappedDataColumnName += DUPLICATE_SUFFIXE;
	    			}
	    			dataColumnNamesMapping .put(dataColumnName, mappedDataColumnName);
				}
    			dataColumnNames[x] = mappedDataColumnName;
    			dataColumnTypes[x] = dataColumnType;
    		}
    	}
    	//-----------------
    	String[] omColumnNames = new String[nbOMColumns];
    	omColumnNamesMapping = new HashMap<>();
    	//-----------------
    	String omColumnName, mappedOMColumnName;
    	// The OM columns get their own index from 0 and the same renaming rule; x is advanced in
    	// the assignment below, not in the loop header.
    	x = 0;
    	for (int i = 0; i < 2; i++) {
    		for (int j = 0; j < tableModels[i].getOMColumnCount(); j++) {
    			omColumnName = tableModels[i].getOMColumnName(j);
    			mappedOMColumnName = omColumnName;
				if (i == 1) {
	    			if (contains(omColumnNames, x, omColumnName)) {
	    				mappedOMColumnName += DUPLICATE_SUFFIXE;
	    			}
	    			omColumnNamesMapping.put(omColumnName, mappedOMColumnName);
				}
    			omColumnNames[x++] = mappedOMColumnName;
    		}
    	}
    	return new MultiDataTableModel(this, dataColumnNames, dataColumnTypes, omColumnNames);
    }

	/**
	 * Linear search over the first n entries; name must not be null, since equals is called on it.
	 */
	private static boolean contains(String[] table, int n, String name) {
    	for (int i = 0; i < n; i++) {
    		if (name.equals(table[i])) {
    			return true;
    		}
    	}
    	return false;
	}

    /**
     * renvoit null si l'un des ds0, ds1 est null
     */
   @Override
   public synchronized DataTableModel getDefaultDataTableModel() {
       // Built lazily; stays null and is retried on every call while either source or its model is
       // missing.
       if (dataTableModel == null) {
           Debug.message("DataStorage", "[DualDataStorage.getDefaultDataTableModel()] is null ");
           dataTableModel = newMultiDataTableModel(); // creates new data table Model
       }
       return dataTableModel;
   }

	private JComboBox<String> joinColumnComboBox = new JComboBox<String>();
	/**
	 * True only while setJoinColumnComboBox refills the combo box; exposed through
	 * isSetJoinColumnNameInhibited so item changes caused by the refill can be told apart from
	 * user choices.
	 */
	private boolean _inhibitSetJoinColumnName = false;

	protected boolean isSetJoinColumnNameInhibited() {
		return _inhibitSetJoinColumnName;
	}
    private void resetJoinColumnComboBox(String[] names) {
    	// The join column name is cleared before refilling, so no earlier choice survives the new
    	// item list.
    	joinColumnName = "";
    	setJoinColumnComboBox(names);
    }
	private void setJoinColumnComboBox(String[] names) { // ne pas confondre joinColumnComboBoxNames et joinColumnName
		_inhibitSetJoinColumnName = true;
		joinColumnComboBox.removeAllItems();
		for (String s : names) {
			joinColumnComboBox.addItem(s);
		}
		_inhibitSetJoinColumnName = false;
		// Deselection happens after the flag is cleared, so this change is not hidden behind it.
		joinColumnComboBox.setSelectedIndex(-1);
	}

	private JLabel warningMessage = new JLabel();
	private JPanel palette;

	private JPanel ds1GUIPanel;
	private JPanel resultsEdit;
	private JLabel ds1Name;
	private JLabel results;
	private JPanel ds0JoinColumn;
	private JPanel ds1JoinColumn;

	@Override
	protected JComponent getRemovableDataStorageGUI() {
		// Each call builds a new palette and new sub-panels, but ds1GUIPanel is reused, so its
		// expanded or collapsed state survives a rebuild.
		palette = new JPanel();
		palette.setLayout(new BoxLayout(palette, BoxLayout.Y_AXIS));

		JPanel box = new JPanel();
		box.setLayout(new BoxLayout(box, BoxLayout.X_AXIS));
		box.add(new JLabel("Second datastorage:"));

		{
			JComboBox<DataStoragePropertyEditor.DataStorageClass> dsClassNameComboBox = new JComboBox<DataStoragePropertyEditor.DataStorageClass>(DataStoragePropertyEditor.DataStorageClass.values());
			dsClassNameComboBox.setMaximumSize(dsClassNameComboBox.getPreferredSize());
			dsClassNameComboBox.setSelectedIndex(-1);
			// Preselects the class entry whose class name equals that of the current raw storage;
			// none stays selected if nothing matches.
			if (ds1Raw != null) {
				for (DataStoragePropertyEditor.DataStorageClass d : DataStoragePropertyEditor.DataStorageClass.values()) {
					if (ds1Raw.getClass().getName().equals(d.getClassName())) {
						dsClassNameComboBox.setSelectedItem(d);
					}
				}
			}
			dsClassNameComboBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					Object o = ((JComboBox<?>) e.getSource()).getSelectedItem();
					// A new raw storage replaces ds1Raw and its GUI is shown; ds1 itself is not
					// rebuilt until a join column is picked in the ds1 combo box.
					if (o != null) {
						createRawDS(((DataStoragePropertyEditor.DataStorageClass) o).getClassName());
					}
				}
			});
			box.add(dsClassNameComboBox);
		}
		ds1Name = new JLabel("Name");
		box.add(ds1Name);
		if (ds1GUIPanel == null) {
			ds1GUIPanel = new JPanel();
		}
		// The arrow reflects the panel's current visibility, down when shown and right when
		// hidden.
		final JLabel expand = new JLabel(Util.loadIcon(ds1GUIPanel.isVisible() ? "doubleArrowDown.png" : "doubleArrowRight.png"));
		expand.addMouseListener(new MouseAdapter() {
			@Override
            public void mouseClicked(MouseEvent e) {
				ds1GUIPanel.setVisible(! ds1GUIPanel.isVisible());
				expand.setIcon(Util.loadIcon(ds1GUIPanel.isVisible() ? "doubleArrowDown.png" : "doubleArrowRight.png"));
			}
		});
		box.add(expand);
		palette.add(box);
		if (ds1Raw != null) {
			// Cleared first so the raw storage GUI is not added a second time when the palette is
			// rebuilt.
			ds1GUIPanel.removeAll();
			ds1GUIPanel.add(ds1Raw.getGUI());
		}
		palette.add(ds1GUIPanel);
		palette.add(new JLabel("Columns:"));
		JPanel box2 = new JPanel();
		// Placeholder panels; updateRemovableDataStorageGUI replaces their content once the
		// matching source is ready.
		ds0JoinColumn = new JPanel();
		ds0JoinColumn.add(new JLabel("No 1st datastorage"));
		ds1JoinColumn = new JPanel();
		ds1JoinColumn.add(new JLabel("No 2nd datastorage"));
		box2.add(ds0JoinColumn);
		box2.add(ds1JoinColumn);
		palette.add(box2);
		JPanel box3 = new JPanel();
		box3.add(new JLabel("Results:"));
		results = new JLabel();
		box3.add(results);
		resultsEdit = new JPanel();
		palette.add(box3);
		palette.add(resultsEdit);
		updateRemovableDataStorageGUI();
		return palette;
	}

	/**
	 * Refreshes the join column choosers and the match statistics; called when the palette is
	 * built and from dataStorageEvent once the palette exists.
	 */
	private void updateRemovableDataStorageGUI() {
		if (getDS0() != null && getDS0().isReady()) {
			final JComboBox<String> ds0ComboBox = new JComboBox<String>(getDS0().getDefaultDataTableModel().getDataColumnNames());
			ds0ComboBox.setSelectedIndex(getDS0().getDefaultDataTableModel().getIndexForColumnName(getJoinColumnName()));
			ds0ComboBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
		  			int index = ((JComboBox<?>) e.getSource()).getSelectedIndex();
		  			if (index >= 0) {
		  				// Only the stored name changes here; joinColumnType and the combined model
		  				// are recomputed by initialize.
		  				setJoinColumnName(getDS0().getDefaultDataTableModel().getRealColumnName(index));
		  			}
				}
			});
			ds0JoinColumn.removeAll();
			ds0JoinColumn.add(ds0ComboBox);
			ds0JoinColumn.revalidate();
		}
		if (ds1Raw != null && ds1Raw.isReady()) {
			ds1Name.setText(ds1Raw.getName());
			final JComboBox<String> ds1ComboBox = new JComboBox<String>(ds1Raw.getDefaultDataTableModel().getDataColumnNames());
			ds1ComboBox.setSelectedIndex(ds1Raw.getDefaultDataTableModel().getIndexForColumnName(getDS1() == null ? null : getDS1().getJoinColumnName()));
			ds1ComboBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
		  			int index = ((JComboBox<?>) e.getSource()).getSelectedIndex();
		  			if (index >= 0) {
		  				// Replaces ds1 with a new HashedDataStorage over ds1Raw keyed on the
		  				// chosen column, then initializes it.
		  				createHashedDS(ds1Raw.getDefaultDataTableModel().getRealColumnName(index));
		  			}
				}
			});
			ds1JoinColumn.removeAll();
			ds1JoinColumn.add(ds1ComboBox);
			ds1JoinColumn.revalidate();
			if (getDS1() == null) {
				results.setText("");
			} else {
				// Walks every ds0 row, formats its join value the same way as getElementAt, and
				// sorts it into aliased, unmatched or matched; rows whose join value is null are
				// skipped.
				int count = getDS0().getCount();
				Set<String> aliases = getDS1().getAliasesKeys();
				int miss = 0;
				int alias = 0;
				String joinColumnValue = null;
				// join values without match in the second datastorage, with their frequency
				Map<String, Integer> missedElements = new HashMap<String, Integer>();
				for (int i = 0; i < count; i++) {
					DataObject obj = getDS0().getElementAt(i);
					Object joinColumnObjectValue = obj.getData(joinColumnName);
					if (joinColumnObjectValue != null) {
						try {
							joinColumnValue = joinColumnType.format(joinColumnObjectValue);
						} catch (Exception e) {
							joinColumnValue = joinColumnObjectValue.toString(); // comportement par défaut attendu
						}
						// Aliased values are counted and still listed so their alias stays
						// editable; e.g. values "A","B","B","C" with A matched and B aliased give
						// alias=2, miss=1 and list {B:2, C:1}.
						if (aliases.contains(joinColumnValue)) {
							alias++;
							missedElements.put(joinColumnValue, missedElements.get(joinColumnValue) == null ? 1 : missedElements.get(joinColumnValue) + 1);
						} else {
							DataObject d = getDS1().getElementForJoinValue(joinColumnValue);
							if (d == null) {
								miss++;
								missedElements.put(joinColumnValue, missedElements.get(joinColumnValue) == null ? 1 : missedElements.get(joinColumnValue) + 1);
							}
						}
					}
				}
				results.setText(miss + " not found  ;" + alias + " already exsting aliases");
				resultsEdit.removeAll();
				
				// The hashed keys of ds1 feed the alias editor's completion list.
				JScrollPane panel =  new JScrollPane(makeTable(missedElements, getDS1().getHashedKeys()));
				panel.setPreferredSize(new Dimension(395, 95));
				resultsEdit.add(panel);
				resultsEdit.revalidate();
			}
		} else {
			// Shown while no raw second storage is ready.
			ds1Name.setText(" @@@ ");
			ds1JoinColumn.removeAll();
			ds1JoinColumn.add(new JLabel("No datastorage validated"));
			ds1JoinColumn.revalidate();
		}
	}
	
	/**
	 * Builds the table of unmatched join values (first column) and their editable alias (second column).
	 */
	private JTable makeTable(Map<String, Integer> elem, Set<String> exists) {
		final String[] keys = elem.keySet().toArray(new String[0]);
		Arrays.sort(keys);
		final String[] aliasDest = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			String dest = getDS1().getAlias(keys[i]);
			if (dest != null) {
				aliasDest[i] = dest;
			}
		}
		TableModel model = new AbstractTableModel() {
			@Override
			public String getColumnName(int col) {
				return "toto";
			}

			@Override
			public int getRowCount() {
				return keys.length;
			}

			@Override
			public int getColumnCount() {
				return 2;
			}
			
			@Override
			public Object getValueAt(int row, int col) {
				return (col == 0) ? (elem.get(keys[row]) > 1 ? "<html>" + keys[row] + " <i><small>(" + elem.get(keys[row]) + ")</small></i></html>" : keys[row]) : aliasDest[row];
			}
			
			@Override
			public boolean isCellEditable(int row, int col) {
				return col == 1;
			}
			
			@Override
			public void setValueAt(Object value, int row, int col) {
				// The old alias is removed before the new one is added, so a value has at most one
				// alias; the local copy is updated even when addAlias fails, and the outcome is
				// only printed to standard output.
				String dest = value.toString();
				if (aliasDest[row] != null) {
					getDS1().removeAlias(keys[row]);
				}
				aliasDest[row] = dest;
				if (getDS1().addAlias(keys[row], dest)) {
					System.out.println("Success: " + dest);
				} else {
					System.out.println("Error: " + dest);
				}
				fireTableCellUpdated(row, col);
			}
		};
		// The editor offers the sorted ds1 keys with a blank first entry; AutoCompleteDecorator
		// makes typed text complete to those items.
		String[] compl = exists.toArray(new String[0]);
		Arrays.sort(compl);
		JComboBox<String> sol = new JComboBox<String>(compl);
        sol.insertItemAt("", 0);
        AutoCompleteDecorator.decorate(sol);
		JTable table = new JTable(model);
		table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(sol));
		return table;
	}

	private void createHashedDS(String joinDs2ColumnName) {
        ds1 = new HashedDataStorage(this,
                ds1Raw,
                joinDs2ColumnName);
        getDS1().initialize();
	}
	
	private void createRawDS(String name) {
		// Passes this object, a DataStorageListener, to the factory, then swaps the shown GUI for
		// the new storage's GUI.
		ds1Raw = Util.createDataStorage(name, DualDataStorage2.this);
		ds1GUIPanel.removeAll();
		ds1GUIPanel.add(ds1Raw.getGUI());
		ds1GUIPanel.revalidate();
	}
	
	@Override
    public JComponent getDataGUI() {
		// Created lazily; the model may still be null here if either source is not ready.
		if (dtsp == null) {
			dataTableModel = getDefaultDataTableModel();
			dtsp = new DataTableStoragePanel(this, dataTableModel);
		}
        return dtsp;
    }

    @Override
    public void setProperties(String prefix, Properties properties) {
        super.setProperties(prefix, properties);
        // Scoping adds a trailing "." to a non-empty prefix, so prefix "join" gives keys such as
        // "join.ds0.dataStorageClass", "join.ds0.joinColumnName" and "join.ds1.dataStorageClass".
        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        
        String ds0Prefix = prefix + ds0PropertyString + ".";
		String ds0ClassName = properties.getProperty(ds0Prefix + dataStorageClassPropertyString);
        setDataStorage(Util.loadDataStorage(ds0ClassName, ds0Prefix, properties, this));
        joinColumnName = properties.getProperty(ds0Prefix + joinColumnNamePropertyString, "");
        
        String ds1Prefix = prefix + ds1PropertyString + ".";
		String ds1ClassName = properties.getProperty(ds1Prefix + dataStorageClassPropertyString);
        // The stored class must be a HashedDataStorage for this cast; ds1Raw is then taken from
        // the storage it wraps.
        ds1 = (HashedDataStorage) Util.loadDataStorage(ds1ClassName, ds1Prefix, properties, this);
        ds1Raw = ds1 == null ? null : ds1.getDataStorage();
    }

    @Override
    public Properties getProperties(Properties properties) {
    	return getProperties("", properties);
    }

    @Override
    public Properties getProperties(String prefix, Properties properties) {
        // Keys are built by appending "ds0." or "ds1." straight to the given prefix; each source's
        // class name is written so setProperties can load it back through Util.loadDataStorage.
        properties = super.getProperties(prefix, properties);

        if (getDS0() != null) {
            String ds0Prefix = prefix + ds0PropertyString + ".";
        	properties.put(ds0Prefix + dataStorageClassPropertyString, getDS0().getClass().getCanonicalName());
            properties = getDS0().getProperties(ds0Prefix, properties);
            // The join column name is stored under the ds0 prefix, which is where setProperties
            // reads it from.
            properties.put(ds0Prefix + joinColumnNamePropertyString, joinColumnName);
        }

        if (getDS1() != null) {
            String ds1Prefix = prefix + ds1PropertyString + ".";
            properties.put(ds1Prefix + dataStorageClassPropertyString, getDS1().getClass().getCanonicalName());
            properties = getDS1().getProperties(ds1Prefix, properties);
        }

        return properties;
    }

    @Override
	public DataObject getElementAt(int index) {
        // Returns the ds0 row unchanged when its join value is null, when ds1 has no row for the
        // formatted value, or before the mappings are built; otherwise each ds1 value is added to
        // that row under its mapped name, e.g. ds1's "id" as "id_2".
        DataObject obj = getDS0().getElementAt(index);
        Object joinColumnObjectValue = obj.getData(joinColumnName);
        if (joinColumnObjectValue == null) {
        	return obj;
        }
        String joinColumnValue = null;
		try {
        	 // Falls back to toString when formatting throws, matching the key format used by the
        	 // statistics panel.
        	 joinColumnValue = joinColumnType.format(joinColumnObjectValue);
        } catch (Exception e) {
        	joinColumnValue = joinColumnObjectValue.toString(); // comportement par défaut attendu
        }
        DataObject d = getDS1().getElementForJoinValue(joinColumnValue);
        if (d == null) {
        	return obj;
        }
        // adds 2nd datastorage's columns to 1st datastorage's datatable model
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
	 * Last ds0 count for which a mismatch warning was printed, so the warning appears once per
	 * distinct count; -1 means none yet.
	 */
	private int countWarning = -1;

	@Override
	public int getCount() {
		if (getDS0() == null) {
			Debug.error("[DualDataStorage] ###Error null DataStorage");
			return 0;
		}
		int count = getDS0().getCount();
        // The ds1 checks run only when "DualDataStorage" debugging is on; only then does a missing
        // ds1 make the count 0, otherwise the ds0 count is returned as is.
        if (Debug.debugging("DualDataStorage")) {
        	if (getDS1() == null) {
        		Debug.error("[DualDataStorage] ###Error null 2nd DataStorage");
        		return 0;
        	}
        	if (count != getDS1().getCount() && countWarning != count) {
        		countWarning = count;
                System.err.println(String.format("## Warning ##: [DualDataStorage] different row counts for 2nd data storage, founded: %d, expecting: %d",
                        getDS1().getCount(), count));
        	}
        }
        return count;
	}


	public void refresh() {
    	// Goes through the same path as an event raised by a source, with this object as the
    	// source.
    	dataStorageEvent(this);
    }

    @Override
    public void dataStorageEvent(DataStorage source) {
        Debug.message("DataStorageEvent", classNameForDebug + " dataStorageEvent <=== " + source);
		// resultsEdit exists only after the palette has been built, so the panel is refreshed only
		// once it is shown.
		if (resultsEdit != null) {
			updateRemovableDataStorageGUI();
		}
		// Events reach the parent's handling only while ds1 is ready; before that only the panel
		// is refreshed.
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
		Debug.message("DataStorage", "[DualDataStorage] setting joinColumnName to:" + s);
	}

	@Override
    public void setWarning(boolean b) { 
		if (getDS1() != null) {
			getDS1().setWarning(b);
		}
    }

}
