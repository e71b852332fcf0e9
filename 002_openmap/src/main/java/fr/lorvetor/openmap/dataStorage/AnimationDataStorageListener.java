package fr.lorvetor.openmap.dataStorage;

/**
 * Listener of the animated data storages (MonoValuedFilterDataStorage) of the
 * application.
 */
public interface AnimationDataStorageListener {

	/**
	 * An animated data storage has been created.
	 */
	void animationAdded(MonoValuedFilterDataStorage ads);

	/**
	 * An animated data storage has been removed.
	 */
	void animationRemoved(MonoValuedFilterDataStorage ads);

	/**
	 * The current value of an animated data storage has changed.
	 */
	void animationChanged(MonoValuedFilterDataStorage ads);

}
