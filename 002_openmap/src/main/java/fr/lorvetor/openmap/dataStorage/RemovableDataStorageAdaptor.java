package fr.lorvetor.openmap.dataStorage;

/**
 * RemovableDataStorage whose rows are, by default, the rows of the underlying
 * DataStorage.
 */
public abstract class RemovableDataStorageAdaptor extends RemovableDataStorage {

	public RemovableDataStorageAdaptor(DataStorageListener dsl, DataStorage dataStorage) {
		super(dsl, dataStorage);
	}

	@Override
	public int getCount() {
		// With no underlying DataStorage there are no rows, so this returns 0 instead of failing.
		return getDataStorage() == null ? 0 : getDataStorage().getCount();
	}

	@Override
	public DataObject getElementAt(int index) {
		// Requires an underlying DataStorage; the index is passed to it unchecked.
		return getDataStorage().getElementAt(index);
	}
}
