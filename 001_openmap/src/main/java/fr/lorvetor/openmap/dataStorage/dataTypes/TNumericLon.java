/*
 * Longitude type whose Format holds what LonLatNames.extractSuffix returns for the lowercased
 * name; the import manager pairs it with latitude columns of equal Format.
 */
package fr.lorvetor.openmap.dataStorage.dataTypes;

import fr.lorvetor.openmap.util.LonLatNames;

public class TNumericLon extends TNumeric {
	public TNumericLon() {
		this("") ;
	}
	public TNumericLon(String format) {
		Format = format ;
	}
	@Override
	public DataType guessFromColumnName(String columnName) {
		String suf = LonLatNames.extractSuffix("longitude", columnName.toLowerCase()) ;
		if (suf == null) {
			return null ;
		}
		return new TNumericLon(suf) ;
	}
	
}
