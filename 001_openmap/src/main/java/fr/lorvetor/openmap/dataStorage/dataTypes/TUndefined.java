/*
 * Fallback type for unrecognised columns: values stay as raw strings.
 */
package fr.lorvetor.openmap.dataStorage.dataTypes;

public class TUndefined extends DataType {
	
	public static TUndefined tUndefined = new TUndefined() ;
	
	@Override
	public Object fromString(String s) throws TypeConvertionException {
		return s ;
	}

}
