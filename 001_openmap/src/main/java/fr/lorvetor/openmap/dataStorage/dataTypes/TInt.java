/*
 * Integer column type: empty input becomes null rather than NaN, and the XSD name is "integer".
 */
package fr.lorvetor.openmap.dataStorage.dataTypes;

import fr.lorvetor.openmap.dataStorage.DataTable;

public class TInt extends TNumeric {
	@Override
	public DataTable.BaseType getBaseType() {
		return DataTable.BaseType.INT ;
	}
	
	@Override
	public Object fromString(String s) throws TypeConvertionException {
		if (s == null || s.isEmpty()) {
			return null ;
		}
		try {
			// "1.5" or "1,5" fails here, unlike in TNumeric.
			return Integer.parseInt(s) ;
		} catch (Exception e) {
			throw new TypeConvertionException() ;
		}
	}
	@Override
	public String toXSD() {
		return "integer" ;
	}

}
