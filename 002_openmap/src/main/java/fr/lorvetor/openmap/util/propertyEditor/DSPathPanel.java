/*
 * Lets the user pick one of the data storages that belong to a chosen foreign layer and reports
 * the pick as a path built by SharedDataStorage. setForeignLayer reloads the list, and the box
 * stays disabled while no layer is set.
 */
package fr.lorvetor.openmap.util.propertyEditor;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.SharedDataStorage;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;

import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;

class DSPathPanel extends JPanel {

	private JComboBox list;
	private ThematicDataDisplayLayer foreignLayer;
	private List<DataStorage> dss;

	public DSPathPanel() {
		super();
		list = new JComboBox();
		add(list);
		init();
	}

	private void init() {
		for (ActionListener a : list.getActionListeners()) {
			list.removeActionListener(a);
		}
		list.removeAllItems();

		dss = SharedDataStorage.getDataStorageList(foreignLayer);
		Debug.message("DataStorage", "[SharedDataStoragePropertyEditor] DSS for : " + foreignLayer + " => " + dss);
		if (foreignLayer == null) {
			list.setEnabled(false);
			return;
		}
		for (DataStorage ds : dss) {
			list.addItem(ds);
		}
		list.setEnabled(true);

	}

	public void setDS(DataStorage ds) {
		int index = -1;
		// Counts positions up to the first entry that is the same object as ds; for example, ds
		// second in the list gives index 1, and an empty list leaves -1, which clears the
		// selection.
		for (DataStorage _ds : dss) {
			index++;
			if (_ds == ds) {
				break;
			}
		}
		list.setSelectedIndex(index);
	}

	public void setForeignLayer(ThematicDataDisplayLayer layer) {
		foreignLayer = layer;
		init();
	}

	public String getDSPath() {
		Object o = list.getSelectedItem();
		// No selection yields "-" instead of a path.
		return o == null ? "-" : SharedDataStorage.getDataStoragePath(foreignLayer, (DataStorage) o);
	}
}
