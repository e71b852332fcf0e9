package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.DataTableStoragePanel;

/**
 * InformationDataStorage handles a DataTable of DataObjects.
 */

public abstract class InformationDataStorage extends DataStorage {
	
	/**
	 * The rows of this DataStorage.
	 */
	protected DataTable dataTable = new DataTable();
	
	/**
	 * DataStorage object constructor
	 */
	public InformationDataStorage(DataStorageListener _dataStorageListener) {
		super(_dataStorageListener);
		Debug.message("DataStorage", this + " InformationDataStorage(DataStorageListener dsl)");
	}
	
	/**
	 * Get the element at the given index
	 */
	public DataObject getElementAt(int index) {
		return (DataObject) dataTable.getDataObjectAt(index);
	}

	/**
	 * Get the number of Elements in the DataStorage
	 */
	public int getCount() {
		return dataTable.getRowCount();
	}
	
	/**
	 * reset the dataTableStoragePanel containing attributed infos
	 */
	protected void resetDataTableStoragePanel(DataTableModel dataTableModel) {
		// The panel is created once. Later calls keep it and swap in the new model.
		if(dtsp == null) {
	        dtsp = new DataTableStoragePanel(this, dataTableModel);
		} else {
	        ((DataTableStoragePanel)dtsp).setModel(dataTableModel);
		}
	}
}
