/*
 * Reshapes a pivot storage's rows into long form: each source row becomes one row per data column,
 * holding the criteria values, the column name under a stat-name column and its value under a
 * stat-value column. Hooks inherited from PivotDataStorage do the work: chooseStatName avoids name
 * clashes, getNewDataColumnNames builds the output schema, and storeDataObject expands rows, with
 * initialize resetting the one-time sort.
 */
package fr.lorvetor.openmap.dataStorage;

import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;
import fr.lorvetor.openmap.dataStorage.dataTypes.TNumeric;
import fr.lorvetor.openmap.dataStorage.dataTypes.TString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class UnpivotDataStorage extends PivotDataStorage {
	
	public static final String STAT_NAME_PROPERTY = "statName" ;
	public static final String STAT_VALUE_PROPERTY = "statValue" ;
	
	/**
	 * Localized defaults, which chooseStatName may suffix.
	 */
	protected String statName = i18n.get(this, STAT_NAME_PROPERTY, "StatName") ;
	protected String statValue = i18n.get(this, STAT_VALUE_PROPERTY, "StatValue") ;	
	
	public UnpivotDataStorage(DataStorageListener dsl) {
		this(dsl, null) ;
	}
	
	public UnpivotDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
		super(dsl, dataStorage) ;
		setIconName("unpivot.png") ;
	}
	
	
	@Override
	protected void chooseStatName() {
		ArrayList<String> attributes = getCriteriaAttributesList() ;
		// With criteria "StatName" and "StatName1", suffix reaches 2, giving "StatName2" and
		// "StatValue2"; statValue takes the same suffix without its own check.
		if (attributes.contains(statName)) {
			int suffix = 1 ;
			String root = statName ;
			while (attributes.contains(root + suffix)) {
				suffix++ ;
			}
			statName += suffix ;
			statValue += suffix ;
		}
	}

	
	@Override
	protected ArrayList<String> getNewDataColumnNames(ArrayList<String> dataColumnNames, ArrayList<DataType> dataColumnTypes) {
		ArrayList<String> res = new ArrayList<>() ;
		ArrayList<DataType> newDataColumnTypes = new ArrayList<>() ;
		for (String c: getCriteriaAttributesList()) {
			// Inserting at index 0 reverses criteria order, and types are inserted the same way so
			// both lists stay aligned.
			res.add(0, c) ;
			newDataColumnTypes.add(0, getDataStorage().getDefaultDataTableModel().getColumnType(c)) ;
		}
		// The caller's type list is refilled in place so it matches the returned names.
		dataColumnTypes.clear();
		for (DataType dt: newDataColumnTypes) {
			dataColumnTypes.add(dt);
		}
		res.add(statName) ;
		dataColumnTypes.add(TString.tString);
		res.add(statValue) ;
		dataColumnTypes.add(TNumeric.tNumeric);
		return res ;
	}


	/**
	 * Set by the first storeDataObject call after initialize, so names are sorted only once per
	 * run.
	 */
	private boolean dataColumnNamesIsSorted ;

	@Override
	public void initialize() {
		dataColumnNamesIsSorted = false ;
		super.initialize();
	}

	/**
	 * Store one object per data column, holding the criteria values, the column name and its value
	 */
	@Override
	protected void storeDataObject(DataObject dataObject, ArrayList<DataObject> dataObjectsArray, ArrayList<String> dataColumnNames, ArrayList<DataType> dataColumnTypes) {
		if (dataObject == null) {
			return ;
		}
		replaceAggregateResultByRealResult(dataObject, dataColumnNames, dataColumnTypes) ;
		if (!dataColumnNamesIsSorted) {
			// Sorts the caller's list in place, so every source row expands in alphabetical column
			// order.
			Collections.sort(dataColumnNames) ;
			dataColumnNamesIsSorted = true ;
		}
		for (String dataColumnName: dataColumnNames) {
			// A fresh map per emitted row keeps rows from sharing data.
			DataObject o = new DataObject(new HashMap<String,Object>(), dataObject.getOmdls()) ;
			for (String criteriaName : getCriteriaAttributesList()) {
				o.addData(criteriaName, dataObject.getData(criteriaName)) ;
			}
			o.addData(statName, dataColumnName) ;
			o.addData(statValue, dataObject.getData(dataColumnName)) ;
			dataObjectsArray.add(o) ;
		}
	}

	
	@Override
	protected String[] getGUIColumnNames() {
		String[] columnNames = {
			i18n.get(this, "attributes","Attributes"), 
			i18n.get(this, "discard","Discard"), 
			i18n.get(this, "criteria","Criteria"), 
			i18n.get(this, "statistics","Statistics"), 
			i18n.get(this, "aggregateFunction","Aggregate Function")
		};
		return columnNames ;
	}	

}
