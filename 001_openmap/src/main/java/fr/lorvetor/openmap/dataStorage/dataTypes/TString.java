/*
 * Text type: every value, null and empty included, passes through unchanged, and no column is
 * claimed from its name.
 */
package fr.lorvetor.openmap.dataStorage.dataTypes;

import fr.lorvetor.openmap.dataStorage.DataTable;

public class TString extends DataType {
	@Override
	public DataTable.BaseType getBaseType() {
		return DataTable.BaseType.STRING ;
	}
	
	@Override
	public DataType guessFromColumnName(String colmunName) {
		return null ;
	}
	
	@Override
	public Object fromString(String s) throws TypeConvertionException {
		return s ;
	}
	
}
