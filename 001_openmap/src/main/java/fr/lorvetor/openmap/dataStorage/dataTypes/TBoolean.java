/*
 * Maps the boolean column type to BOOLEAN and the XSD name "boolean", and parses cell text into a
 * Boolean without regard to case.
 */
package fr.lorvetor.openmap.dataStorage.dataTypes;

import fr.lorvetor.openmap.dataStorage.DataTable;

public class TBoolean extends DataType {
	@Override
	public DataTable.BaseType getBaseType() {
		return DataTable.BaseType.BOOLEAN ;
	}

	@Override
	public Object fromString(String s) throws TypeConvertionException {
		if (s == null || s.isEmpty()) {
			return null ;
		}
		// Trimming comes after the empty check, so "  " trims to "" and throws instead of giving
		// null.
		s = s.trim() ;
		if ("true".equalsIgnoreCase(s)) {
			return Boolean.TRUE ;
		}
		if ("false".equalsIgnoreCase(s)) {
			return Boolean.FALSE ;
		}
		throw new TypeConvertionException() ;
	}

	@Override
	public String toXSD() {
		return "boolean" ;
	}

}
