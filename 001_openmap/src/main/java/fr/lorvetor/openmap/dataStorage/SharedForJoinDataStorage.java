package fr.lorvetor.openmap.dataStorage;

/**
 * Data storage that shares the data storage of another data storage belonging to the layer
 * 
 * Same as a SharedDataStorage but for join purpose
 */
public class SharedForJoinDataStorage extends SharedDataStorage{

	/**
	 * Constructs a SharedForJoinDataStorage.
	 * @param dsl see {@link DataStorage#DataStorage(DataStorageListener)}
	 */
	public SharedForJoinDataStorage(DataStorageListener dsl) {
		// Same behaviour as SharedDataStorage; only the type differs, marking the join use.
		super(dsl);
	}
}
