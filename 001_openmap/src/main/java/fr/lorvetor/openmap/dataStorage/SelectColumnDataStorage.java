/*
 * Wraps another data storage and shows only a chosen, ordered subset of its data columns and
 * geometry (OM) columns, while rows and data objects come straight from the wrapped storage. The
 * two name lists are shared by reference with the SelectColumnDataTableModel built lazily in
 * getDefaultDataTableModel. They are also shared with the selection panels, whose listener
 * rewrites them in place, drops the cached model and fires a data storage event so the next call
 * rebuilds it. Properties nest the wrapped storage's own settings under a "ds." sub-prefix next to
 * the two delimited name lists.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.expr.gui.EditorPanel;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.DataTableStoragePanel;
import fr.lorvetor.openmap.gui.SelectAndReorderFromList;
import fr.lorvetor.openmap.util.LorvetorPropUtils;
import fr.lorvetor.openmap.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class SelectColumnDataStorage extends RemovableDataStorage {
	
	/**
	 * Sub-prefix for the wrapped storage's keys; with scoped prefix "sel." its class name is
	 * stored at "sel.ds.dataStorageClass".
	 */
	public final static String dsPropertyString = "ds";
	public final static String dataStorageClassPropertyString = "dataStorageClass";
	public final static String dataColumnNamesPropertyString = "dataColumnNames";
	public final static String omColumnNamesPropertyString = "omColumnNames";
	
	/**
	 * The same list object is handed to the table model and to the selection listener, and both
	 * change it in place.
	 */
	private ArrayList<String> dataColumnNames;
	private ArrayList<String> omColumnNames;

	public SelectColumnDataStorage(DataStorageListener dsl) {
		this(dsl, null, null, null);
	}
	
	public SelectColumnDataStorage(DataStorageListener dsl, DataStorage ds) {
		// Starts with every column of the wrapped storage selected, copied into fresh mutable
		// lists, or with empty lists when it has no model yet; ds must be non-null because it is
		// dereferenced here.
		this(dsl, ds, ((ds.getDefaultDataTableModel() == null)?new ArrayList<String>():new ArrayList<String>(Arrays.asList(ds.getDefaultDataTableModel().getDataColumnNames())))
					, ((ds.getDefaultDataTableModel() == null)?new ArrayList<String>():new ArrayList<String>(Arrays.asList(ds.getDefaultDataTableModel().getOMColumnNames()))));
	}
	
	public SelectColumnDataStorage(DataStorageListener dsl, DataStorage dataStorage, ArrayList<String> dataColumnNames, ArrayList<String> omColumnNames) {
		super(dsl, dataStorage);
		this.dataColumnNames = dataColumnNames;
		this.omColumnNames = omColumnNames;
		setIconName("selectColumn.png");
	}
	
	public SelectColumnDataStorage(DataStorage ds, ArrayList<String> dataColumnNames, ArrayList<String> omColumnNames) {
		this(ds.getDataStorageListener(), ds, dataColumnNames, omColumnNames);
	}

	@Override
	public boolean isReady() {
		// The model is built as a side effect once the wrapped storage is ready, but readiness
		// also needs a successful initialize.
		boolean ret = getDataStorage()!= null && getDataStorage().isReady();
		if(ret) {
			getDefaultDataTableModel();
		}
		return ret && getInitialized();
	}

	@Override
	public void initialize() {
		setInitialized(false);
		// Dropping the cached model forces a rebuild against the wrapped storage's current
		// columns; if that storage is not ready, the wrapper stays uninitialized and no event
		// fires.
		dataTableModel = null;
		if(getDataStorage()!= null && getDataStorage().isReady()) {
			getDefaultDataTableModel();
			refreshGUI();
			setInitialized(true);
			fireDataStorageEvent();
		}
	}
	
	@Override
	public DataTableModel getDefaultDataTableModel() {
		// Built lazily and cached until dataTableModel is cleared; an existing data panel is
		// rewired to the new model rather than recreated. Returns null while the wrapped storage
		// is absent or not ready.
		if(dataTableModel == null && getDataStorage()!= null && getDataStorage().isReady()) {
			Debug.message("DataStorage", "[SelectColumnDataStorage.getDefaultDataTableModel()] is null "+this);
			dataTableModel = new SelectColumnDataTableModel(getDataStorage().getDefaultDataTableModel(), dataColumnNames, omColumnNames);
			if(dtsp == null) {
				dtsp = new DataTableStoragePanel(this, dataTableModel);
			}
			else
				((DataTableStoragePanel) dtsp).setModel(dataTableModel);
		}
		return dataTableModel;
	}
	
	@Override
	public void refreshGUI() {
		Debug.message("DataStorage", "SelectColumnDataStorage.refreshGUI()");
		super.refreshGUI();
		// listsPanel exists only after getRemovableDataStorageGUI has run.
		if(listsPanel != null) {
			updateListsPanel();
		}
	}
	
	private JComponent createSelectPanel(List<String> allNames, List<String> selectedNames) {
		DefaultListModel<String> originalList = new DefaultListModel<String>();
		for(String name : allNames) {
			originalList.addElement(name);
		}
		// Only selected names still present in allNames are shown, in selected order; e.g. all [a,
		// b, c] with selected [c, x] gives the right-hand list [c].
		DefaultListModel<String> attributes = new DefaultListModel<String>();
		for(String selectedName : selectedNames) {
			if(allNames.contains(selectedName)) {
				attributes.addElement(selectedName);
			}
		}
		ActionListener listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Rewrites the caller's field list in place in the displayed order; clearing
				// dataTableModel makes the next getDefaultDataTableModel apply the new selection.
				selectedNames.clear();
				for( Enumeration e = attributes.elements(); e.hasMoreElements(); ) {
					selectedNames.add(e.nextElement().toString());
				}
				dataTableModel = null;
				setInitialized(true);
				fireDataStorageEvent();
			}
		};
		return new SelectAndReorderFromList(originalList, attributes, i18n.get(this, "original", "Original"), i18n.get(this, "selected", "Selected"), listener, false);
	}
	
	private JComponent listsPanel;
	
	private void updateListsPanel() {
		// Without the wrapped model there are no names to offer; otherwise the panel is emptied
		// and refilled with one selector for data columns and one for geometry columns.
		if(getDataStorage() == null || getDataStorage().getDefaultDataTableModel() == null) {
			return;
		}
		listsPanel.removeAll();
		listsPanel.add(new JLabel(i18n.get(EditorPanel.class, "dataColumns", "Data columns")));
		listsPanel.add(createSelectPanel(Arrays.asList(getDataStorage().getDefaultDataTableModel().getDataColumnNames()), dataColumnNames));
		listsPanel.add(new JLabel(i18n.get(EditorPanel.class, "geometryColumns", "Geometry columns")));
		listsPanel.add(createSelectPanel(Arrays.asList(getDataStorage().getDefaultDataTableModel().getOMColumnNames()), omColumnNames));
		listsPanel.updateUI();
	}
	
	private JComponent selectColumnPanel = null;
	@Override
	protected JComponent getRemovableDataStorageGUI() {
		// Built once; later column changes reach it through refreshGUI refilling listsPanel.
		if(selectColumnPanel != null) {
			return selectColumnPanel;
		}
		selectColumnPanel = Box.createVerticalBox();
		listsPanel = Box.createVerticalBox();
		selectColumnPanel.add(listsPanel);
		updateListsPanel();
		Debug.message("DataStorage", "SelectColumnDataStorage.getGUI() , ds = "+getDataStorage());
		return selectColumnPanel;
	}
	
	@Override
	public JComponent getDataGUI() {
		// Passes a null model when the wrapped storage is not ready; getDefaultDataTableModel
		// later sets the real one on this panel.
		if(dtsp == null) {
			dataTableModel = getDefaultDataTableModel();
			dtsp = new DataTableStoragePanel(this, dataTableModel);
		}
		return dtsp;
	}

	@Override
	public void setProperties(String prefix, Properties properties) {
		// Order matters: the wrapped storage is loaded from its class name under prefix+"ds."
		// first, then the name lists, then the superclass settings.
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		String dsPrefix = prefix+dsPropertyString+".";
		String dsClassName = (String)properties.getProperty(dsPrefix+dataStorageClassPropertyString);
		setDataStorage(Util.loadDataStorage(dsClassName, dsPrefix, properties, this));
		dataColumnNames = LorvetorPropUtils.arrayListFromProperties(properties, prefix+dataColumnNamesPropertyString, listDelim);
		omColumnNames = LorvetorPropUtils.arrayListFromProperties(properties, prefix+omColumnNamesPropertyString, listDelim);
		super.setProperties(prefix, properties);
	}

	@Override
	public Properties getProperties(Properties properties) {
		return getProperties("", properties);
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		// Mirrors setProperties; no "ds." keys are written when no storage is wrapped.
		properties = super.getProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		if(getDataStorage() != null) {
			String dsPrefix = prefix+dsPropertyString+".";
			properties.put(dsPrefix+dataStorageClassPropertyString, getDataStorage().getClass().getCanonicalName());
			properties = getDataStorage().getProperties(dsPrefix, properties);
		}
		
		LorvetorPropUtils.arrayListToPropertyString(properties, prefix+dataColumnNamesPropertyString, dataColumnNames, listDelim);
		LorvetorPropUtils.arrayListToPropertyString(properties, prefix+omColumnNamesPropertyString, omColumnNames, listDelim);
		return properties;
	}
	
	public DataObject getElementAt(int index) {
		// Unlike getCount, this has no null guard on the wrapped storage.
		return getDataStorage().getElementAt(index);
	}

	public int getCount() {
		if(getDataStorage() == null) {
			Debug.error("[SelectColumnDataStorage] ###Error null DataStorage");
			return 0;
		}
		return getDataStorage().getCount();
	}

	public void refresh() {
		dataStorageEvent(this);
	}	
}
