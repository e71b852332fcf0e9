package fr.lorvetor.openmap.util.propertyEditor;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.SharedDataStorage;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;

import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * the panel used to choose a data storage path inside those that are dependent on the layer
 */
class DSPathPanel extends JPanel {

	/**
	 * the jcombo box containing the available datastorage paths
	 */
	private JComboBox<DataStorage> list = new JComboBox<DataStorage>();	

	/**
	 * the foreign layer on which the DSs depend
	 */
	private ThematicDataDisplayLayer foreignLayer;

	/**
	 * the data storages available for the foreign layer
	 */
	private List<DataStorage> dss;
	
	public DSPathPanel() {
		add(list);
		// At construction foreignLayer is still null, so the combo starts disabled.
		init();
	}
	
	/**
	 * Fills the combo box with the list of available data storages (of the layer)
	 */
	private void init() {
		// Every listener is removed before the list is cleared and refilled, so none of them
		// receive events from the reload.
		for(ActionListener al : list.getActionListeners()) list.removeActionListener(al);
		list.removeAllItems();

		// dss is fetched before the null check, so setDS iterates whatever is returned for a null
		// layer.
		dss = SharedDataStorage.getDataStorageList(foreignLayer);
		
		Debug.message("DataStorage", "[SharedDataStoragePropertyEditor] DSS for : "+foreignLayer+" => "+dss);
		
		if(foreignLayer == null) {
			list.setEnabled(false);
			return;
		}
		for(DataStorage ds : dss) list.addItem(ds);
		
		list.setEnabled(true);
	}

	/**
	 * sets the dependent data storage of this property editor
	 * (the last one is selected if ds is not in the list)
	 * @param ds
	 */
	public void setDS(DataStorage ds) {
		// If dss holds three entries and ds is the second, the index is 1. If ds is absent, the
		// index is 2, the last one. If dss is empty, the index is -1, which clears the selection.
		int i = -1;
		for(DataStorage candidate : dss) {
			i++;
			// Entries are compared by identity, not by equals.
			if(candidate == ds) {
				break;
			}
		}
		list.setSelectedIndex(i);
	}

	/**
	 * sets the foreign layer and reloads the available data storages
	 * @param l the foreign layer
	 */
	public void setForeignLayer(ThematicDataDisplayLayer l) {
		foreignLayer = l;
		init();
	}
	
	/**
	 * @return the path of the selected data storage, or "-" if there is no selected path.
	 */
	public String getDSPath() {
		Object o = list.getSelectedItem();
		return o == null ? "-" : SharedDataStorage.getDataStoragePath(foreignLayer, (DataStorage)o);
	}
}
