/*
 * Wraps another DataStorage and shows only a chosen, ordered subset of its data columns and OM
 * columns. The chosen names live in two lists that are shared by reference with each
 * SelectColumnDataTableModel built from them and with the Swing selection panels. Editing a panel
 * rewrites a list, drops the cached table model and fires a storage event, so the next
 * getDefaultDataTableModel call rebuilds the view. Row count and row objects come straight from
 * the wrapped storage. Settings round-trip through properties, and the wrapped storage's class and
 * properties are kept under a "ds." sub-prefix.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.expr.gui.AddColumnPanel;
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

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class SelectColumnDataStorage extends RemovableDataStorageAdaptor {
    public final static String dsPropertyString = "ds";
    public final static String dataStorageClassPropertyString = "dataStorageClass";
    public final static String dataColumnNamesPropertyString = "dataColumnNames";
    public final static String omColumnNamesPropertyString = "omColumnNames";

    private ArrayList<String> dataColumnNames;
    private ArrayList<String> omColumnNames;
    private JComponent listsPanel;

    /**
     * Both name lists stay null here until setProperties fills them.
     */
    public SelectColumnDataStorage(DataStorageListener dsl) {
	super(dsl, null);
    }

    public SelectColumnDataStorage(DataStorageListener dsl, DataStorage ds) {
	super(dsl, ds);
	// Copies the wrapped model's names, so at first every column is selected in its original
	// order.
	dataColumnNames = new ArrayList<String>(Arrays.asList(ds
		.getDefaultDataTableModel().getDataColumnNames()));
	omColumnNames = new ArrayList<String>(Arrays.asList(ds
		.getDefaultDataTableModel().getOMColumnNames()));
    }

    public SelectColumnDataStorage(DataStorageListener dsl, DataStorage ds,
	    ArrayList<String> dataColumnNames, ArrayList<String> omColumnNames) {
	super(dsl, ds);
	// The lists are kept by reference, so later selection changes and pruning by the table model
	// alter the caller's lists.
	this.dataColumnNames = dataColumnNames;
	this.omColumnNames = omColumnNames;
    }

    public SelectColumnDataStorage(DataStorage ds,
	    ArrayList<String> dataColumnNames, ArrayList<String> omColumnNames) {
	this(ds.getDataStorageListener(), ds, dataColumnNames, omColumnNames);
    }

    public boolean isReady() {
	// Readiness depends only on the wrapped storage; when it is ready, the cached model (and its
	// panel) is built as a side effect.
	boolean ret = getDataStorage() != null && getDataStorage().isReady();
	if (ret) {
	    getDefaultDataTableModel();
	}
	return ret;
    }

    public void initialize() {
	// Clearing the cache makes isReady rebuild the model against the wrapped storage's current
	// columns.
	dataTableModel = null;

	if (isReady()) {
	    refreshGUI();
	    fireDataStorageEvent();
	}
    }

    @Override
    public DataTableModel getDefaultDataTableModel() {
	if (dataTableModel == null) {
	    Debug
		    .message(
			    "DataStorage",
			    "[SelectColumnDataStorage.getDefaultDataTableModel()] is null "
				    + this);
	    // Building the model removes, in place, any selected name the wrapped model no longer has,
	    // so dataColumnNames and omColumnNames are pruned here. An existing panel is reused and
	    // given the new model.
	    dataTableModel = new SelectColumnDataTableModel(getDataStorage()
		    .getDefaultDataTableModel(), dataColumnNames, omColumnNames);
	    if (dtsp == null) {
		dtsp = new DataTableStoragePanel(this, dataTableModel);
	    } else {
		((DataTableStoragePanel) dtsp).setModel(dataTableModel);
	    }
	}
	return dataTableModel;
    }

    public void refreshGUI() {
	Debug.message("DataStorage", "SelectColumnDataStorage.refreshGUI()");
	updateListsPanel();
    }

    private JComponent createSelectPanel(List<String> allNames,
	    List<String> selectedNames) {
	// The left list holds every wrapped column. The right list keeps only selected names still
	// present, in selected order: with all [a,b,c] and selected [c,x,a], it becomes [c,a].
	DefaultListModel originalList = new DefaultListModel();
	for (String a : allNames) {
	    originalList.addElement(a);
	}

	final DefaultListModel attributes = new DefaultListModel();
	for (String a : selectedNames) {
	    if (allNames.contains(a))
		attributes.addElement(a);
	}

	ActionListener listener = new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
		// Rewrites the shared list in right-list order; the next getDefaultDataTableModel call
		// then sees the new selection because the cache was cleared.
		selectedNames.clear();
		for (Enumeration e = attributes.elements(); e.hasMoreElements();) {
		    selectedNames.add(e.nextElement().toString());
		}
		dataTableModel = null;
		fireDataStorageEvent();
	    }
	};

	JComponent res = new SelectAndReorderFromList(originalList, attributes,
		i18n.get(this, "original", "Original"), i18n.get(this,
			"selected", "Selected"), listener, false);
	return res;
    }

    private void updateListsPanel() {
	// The panel exists only after getGUI, so earlier calls do nothing.
	if (listsPanel == null) {
	    return;
	}
	// Rebuilt from scratch each time so both lists reflect the wrapped storage's current columns.
	listsPanel.removeAll();
	listsPanel.add(new JLabel(i18n.get(AddColumnPanel.class,
		"dataColumns", "Data columns")));
	listsPanel.add(createSelectPanel(Arrays.asList(getDataStorage()
		.getDefaultDataTableModel().getDataColumnNames()),
		dataColumnNames));
	listsPanel.add(new JLabel(i18n.get(AddColumnPanel.class,
		"geometryColumns", "Geometry columns")));
	listsPanel.add(createSelectPanel(Arrays.asList(getDataStorage()
		.getDefaultDataTableModel().getOMColumnNames()),
		omColumnNames));
	listsPanel.updateUI();
    }

    private JComponent selectColumnPanel = null;

    public JComponent getGUI() {
	if (selectColumnPanel != null) {
	    return selectColumnPanel;
	}
	// Built once and cached; the wrapped storage's own GUI is placed below the selection lists.
	selectColumnPanel = Box.createVerticalBox();
	listsPanel = Box.createVerticalBox();
	selectColumnPanel.add(listsPanel);
	updateListsPanel();
	Debug.message("DataStorage",
		"SelectColumnDataStorage.getGUI() , ds = " + getDataStorage());
	selectColumnPanel.add(getDataStorage().getGUI());
	selectColumnPanel.setBorder(BorderFactory.createTitledBorder(i18n.get(
		this, "name", "Select Columns")));
	return selectColumnPanel;
    }

    public JComponent getDataGUI() {
	if (dtsp == null) {
	    dataTableModel = getDefaultDataTableModel();
	    dtsp = new DataTableStoragePanel(this, dataTableModel);
	}
	return dtsp;
    }

    public void setProperties(String prefix, Properties properties) {
	super.setProperties(prefix, properties);
	prefix = PropUtils.getScopedPropertyPrefix(prefix);
	// With prefix "sel", the class name is read from "sel.ds.dataStorageClass" and the wrapped
	// storage is configured from keys under "sel.ds.".
	String dsPrefix = prefix + dsPropertyString + ".";
	String dsClassName = properties.getProperty(dsPrefix
		+ dataStorageClassPropertyString);
	setDataStorage(Util
		.loadDataStorage(dsClassName, dsPrefix, properties, this));
	// Both lists are split on listDelim and replace any lists passed to a constructor.
	dataColumnNames = LorvetorPropUtils
		.arrayListFromProperties(properties, prefix
			+ dataColumnNamesPropertyString, listDelim);
	omColumnNames = LorvetorPropUtils
		.arrayListFromProperties(properties, prefix
			+ omColumnNamesPropertyString, listDelim);
    }

    public Properties getProperties(Properties properties) {
	return getProperties("", properties);
    }

    public Properties getProperties(String prefix, Properties properties) {
	properties = super.getProperties(prefix, properties);
	prefix = PropUtils.getScopedPropertyPrefix(prefix);
	// The wrapped storage is written only when present, and its canonical class name is recorded
	// so setProperties can load it again.
	if (getDataStorage() != null) {
	    String dsPrefix = prefix + dsPropertyString + ".";
	    properties
		    .put(dsPrefix + dataStorageClassPropertyString,
			    getDataStorage().getClass().getCanonicalName());
	    properties = getDataStorage().getProperties(dsPrefix, properties);
	}
	LorvetorPropUtils.arrayListToPropertyString(properties, prefix
		+ dataColumnNamesPropertyString, dataColumnNames, listDelim);
	LorvetorPropUtils.arrayListToPropertyString(properties, prefix
		+ omColumnNamesPropertyString, omColumnNames, listDelim);
	return properties;
    }

    /**
     * Row indexes pass straight through, because selecting columns leaves rows unchanged.
     */
    public DataObject getElementAt(int i) {
	return getDataStorage().getElementAt(i);
    }

    public int getCount() {
	// Without a wrapped storage, an error is logged and the storage reports 0 rows.
	if (getDataStorage() == null) {
	    Debug.error("[SelectColumnDataStorage] ###Error null DataStorage");
	    return 0;
	}
	return getDataStorage().getCount();
    }

    public void refresh() {
	dataStorageEvent(this);
    }
}
