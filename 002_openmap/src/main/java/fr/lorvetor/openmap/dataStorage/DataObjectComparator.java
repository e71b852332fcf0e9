/*
 * Base for comparators that order DataObject records by one attribute, keeping the attribute name
 * and the SortDataStorage format a subclass compares with.
 */
package fr.lorvetor.openmap.dataStorage;

import java.util.Comparator;

public abstract class DataObjectComparator implements Comparator<DataObject> {

	protected SortDataStorage.Format format;
	protected String sortParameter;

	public SortDataStorage.Format getFormat(){return format;}
	public String getSortParameter(){return sortParameter;}

	public DataObjectComparator(String parameter, SortDataStorage.Format format){
		this.sortParameter = parameter;
		this.format = format;
	}

}
