/*
 * Latitude type whose Format holds what LonLatNames.extractSuffix returns for the lowercased name;
 * the import manager pairs it with longitude columns of equal Format.
 */
package fr.lorvetor.openmap.dataStorage.dataTypes;

import fr.lorvetor.openmap.util.LonLatNames;

public class TNumericLat extends TNumeric {
	public TNumericLat() {
		this("") ;
	}
	public TNumericLat(String format) {
		Format = format ;
	}
	@Override
	public DataType guessFromColumnName(String columnName) {
		String suf = LonLatNames.extractSuffix("latitude", columnName.toLowerCase()) ;
		if (suf == null) {
			return null ;
		}
		return new TNumericLat(suf) ;
	}
	
}
