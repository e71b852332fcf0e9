/*
 * Deprecated alias kept for older callers: every constructor only passes its arguments on to
 * MultiValuedFilterDataStorage and adds no behavior.
 */
package fr.lorvetor.openmap.dataStorage;

/**
 * Use MultiValuedFilterDataStorage instead.
 */
@Deprecated
public class MultiValueFilterDataStorage extends MultiValuedFilterDataStorage {

    /**
     * A null data storage and a null column are passed through the chained constructors.
     */
    public MultiValueFilterDataStorage(DataStorageListener dsl) {
        this(dsl, null);
    }

    public MultiValueFilterDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
        this(dsl, dataStorage, null);
    }

    public MultiValueFilterDataStorage(DataStorageListener dsl, DataStorage dataStorage, String filterColumnName) {
        super(dsl, dataStorage, filterColumnName);
    }
}
