package fr.lorvetor.openmap.dataStorage;

/**
 * Component showing the rows and the selections of a SelectionDataStorage.
 */
public interface SelectionDataStorageListener {

	/**
	 * The structure (selections, sub-selections, columns) has changed.
	 */
	void fireStructureChanged();

}
