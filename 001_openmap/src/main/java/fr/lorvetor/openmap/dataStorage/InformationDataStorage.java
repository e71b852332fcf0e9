/*
 * Abstract storage that keeps its rows in a DataTable, with row access and counts read from that
 * table. Its worker's done step swaps in the table of the loaded model. After a cancelled load or
 * a null result it empties the current table instead. Either way it points the storage panel at
 * the resulting model.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.DataTableStoragePanel;

import java.util.concurrent.ExecutionException;

	/**
	 * Base class for DataStorages that keep their data in a DataTable.
	 */
public abstract class InformationDataStorage extends DataStorage {
		
	protected DataTable dataTable = new DataTable();

	public InformationDataStorage(DataStorageListener dsl) {
		super(dsl);
		Debug.message("DataStorage",
				this + " InformationDataStorage(DataStorageListener dsl)");
	}

	@Override
	public DataObject getElementAt(int i) {
		return dataTable.getDataObjectAt(i);
	}

	@Override
	public int getCount() {
		return dataTable.getRowCount();
	}

	protected void resetDataTableStoragePanel(
			DataTableModel dataTableModel) {
		// The panel is created on first use. After that it is only given the new model.
		if (dtsp == null) {
			dtsp = new DataTableStoragePanel(this,dataTableModel);
		} else
			((DataTableStoragePanel) dtsp).setModel(dataTableModel);
		Debug.message("DataStorage", "resetDataTableStoragePanel "
				+ dataTableModel);
	}
	
	public class InformationDataStorageWorker extends DataStorage.DataStorageWorker {
		public InformationDataStorageWorker() {
			super();
		}

		@Override
		protected void done() {
			try {
				if ( !isCancelled() )
					dataTableModel = (DataTableModel) get();
				if ( !isCancelled() && dataTableModel != null ) {
					dataTable = dataTableModel.getTable();
				} else {
					if ( dataTable != null) 
						dataTable.resetTable();
					if ( dataTableModel == null)
						dataTableModel = new DataTableModel(dataTable);
				}
				resetDataTableStoragePanel(dataTableModel);
			} catch (InterruptedException | ExecutionException e) {
			} 
			super.done();
		}
	}
}
