package fr.lorvetor.openmap.dataStorage;

/**
 * Receives DataStorage.fireDataStorageEvent() calls, as either the main listener or an auxiliary
 * listener.
 */
public interface DataStorageListener {

	/**
	 * Called when the given DataStorage fires an event.
	 * 
	 * @param dataStorage
	 */
	void dataStorageEvent(DataStorage dataStorage);

}
