/*
 * Maps a SortDataStorage.Format to the comparator that orders DataObjects on one parameter. GEOM,
 * NUMERIC and STRING each get their own class, and every other format gets the date comparator.
 */
package fr.lorvetor.openmap.dataStorage;

public class DataObjectComparatorFactory {
    public static DataObjectComparator buildComparator(String parameter, SortDataStorage.Format format) {
        switch (format) {
            case GEOM:
                return new OmdlDataObjectComparator(parameter,format);
            case NUMERIC:
                return new NumericDataObjectComparator(parameter,format);
            case STRING:
                return new StringDataObjectComparator(parameter,format);
            default:
                return new DateDataObjectComparator(parameter,format);
        }
    }
}
