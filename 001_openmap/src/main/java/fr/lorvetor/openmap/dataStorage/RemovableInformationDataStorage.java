package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.DataTableStoragePanel;

import java.util.concurrent.ExecutionException;

/**
 * RemovableDataStorage holding its own DataTable of DataObjects, computed from
 * the underlying DataStorage.
 */
public abstract class RemovableInformationDataStorage extends RemovableDataStorage {

	/**
	 * The rows of this DataStorage.
	 */
	protected DataTable dataTable = new DataTable();

	public RemovableInformationDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
		super(dsl, dataStorage);
		// The model and panel wrap the initial empty table; each finished worker replaces all
		// three.
		dataTableModel = new DataTableModel(dataTable);
		dtsp = new DataTableStoragePanel(this, dataTableModel);
		Debug.message("DataStorage", this + " RemovableInformationDataStorage(" + dsl + ", " + dataStorage + ")");
	}

	@Override
	public DataObject getElementAt(int index) {
		return dataTable.getDataObjectAt(index);
	}

	@Override
	public int getCount() {
		return dataTable.getRowCount();
	}

	/**
	 * Shows the given model in the panel of the data.
	 */
	protected void resetDataTableStoragePanel(DataTableModel dataTableModel) {
		// The existing panel is reused and only switches model, so whatever holds that panel keeps
		// showing the current rows.
		if (dtsp == null) {
			dtsp = new DataTableStoragePanel(this, dataTableModel);
		} else {
			((DataTableStoragePanel) dtsp).setModel(dataTableModel);
		}
	}

	/**
	 * Worker computing the rows: the DataTableModel it returns becomes the
	 * table of the DataStorage.
	 */
	public class RemovableInformationDataStorageWorker extends DataStorageWorker {

		@Override
		protected void done() {
			DataTableModel model = null;
			try {
				if (!isCancelled()) {
					model = get();
				}
			} catch (InterruptedException | ExecutionException e) {
				Debug.error("RemovableInformationDataStorageWorker: " + RemovableInformationDataStorage.this + " " + e);
			}
			// A cancelled or failed worker leaves model null, so the current rows are cleared
			// rather than kept.
			if (model == null) {
				dataTable.resetTable();
				model = new DataTableModel(dataTable);
			} else {
				dataTable = model.getTable();
			}
			dataTableModel = model;
			resetDataTableStoragePanel(model);
			// Table, model and panel are swapped before super.done(), so anything run there
			// already sees the new rows.
			super.done();
		}
	}
}
