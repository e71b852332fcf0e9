package fr.lorvetor.openmap.dataStorage;

public class DataObjectComparatorFactory {

	/**
	 * Builds a comparator (depending on the wanted format) according to the sort parameter.
	 * @param parameter the attribute to sort on
	 * @param format the format of the attribute values
	 * @return a numeric, string or date comparator
	 */
	public static DataObjectComparator buildComparator(String parameter, SortDataStorage.Format format){
		// Any format other than NUMERIC or STRING, null included, gets a date comparator.
		if(format == SortDataStorage.Format.NUMERIC){
			return new NumericDataObjectComparator(parameter, format);
		}
		else {
			if(format == SortDataStorage.Format.STRING)
				return new StringDataObjectComparator(parameter, format);
			else
				return new DateDataObjectComparator(parameter,format);
		}
	}
}
