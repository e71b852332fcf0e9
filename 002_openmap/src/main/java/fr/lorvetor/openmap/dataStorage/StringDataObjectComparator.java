/*
 * Orders DataObjects by the text of their sort-column value using String.compareTo, so 10 sorts
 * before 9. Missing values come first, and all rows compare equal when no column is set.
 */
package fr.lorvetor.openmap.dataStorage;

/**
 * Compare DataObjects among their string representation 
 */
public class StringDataObjectComparator extends DataObjectComparator {

    public StringDataObjectComparator(String sortParameter,
                                SortDataStorage.Format format) {
        super(sortParameter, format);
    }

    public int compare(DataObject d1, DataObject d2) {
       if (sortParameter == null)return 0;
        Object data1 = d1.getData(sortParameter);
        Object data2 = d2.getData(sortParameter);
        if (data1 == null) return (data2 == null ? 0 : -1);
        if (data2 == null) return 1;
        return data1.toString().compareTo(data2.toString());
    }
}
