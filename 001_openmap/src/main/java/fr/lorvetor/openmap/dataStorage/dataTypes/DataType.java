/*
 * Base column type: subclasses turn text into values via fromString, report a base type, supply
 * Swing renderers and editors, and name an XSD type. Defaults here are the OBJECT base type,
 * conversion that always fails, a text-field editor and toString formatting. Static shared
 * instances and defaultDataTypeList serve to guess a type from a column name, and toDataType maps
 * XSD-style names back to types.
 */
package fr.lorvetor.openmap.dataStorage.dataTypes;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.dataStorage.DataTable;

import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class DataType {
	static I18n i18n = Environment.getI18n() ;
	
	protected String Name = "" ;
	protected String Format = null ;
	public DataType() {
		// The i18n lookup falls back to the subclass's simple name, e.g. "TInt".
		Name = i18n.get(this, "name", getClass().getSimpleName()); 
	}

	@Override
	public String toString() {
		return Name;
	}
	public String getDisplayName() {
		return Name ;
	}
	public String getFullName() {
		// A null Format gives only the name; an empty one, as in TNumericLat(""), gives "Name ()".
		return Format == null ? Name : Name + " ("+Format+")" ;
	}
	public DataTable.BaseType getBaseType() {
		return DataTable.BaseType.OBJECT ;
	}
	
	public String getFormat() {
		return Format ;
	}

	public DataType guessFromColumnName(String colmunName) {
		return null ;
	}

	public Object fromString(String s) throws TypeConvertionException {
		// Without an override, every non-empty value is rejected.
		throw new TypeConvertionException() ;
	}
	public TableCellRenderer getCellRenderer() {
		return null ;
	}
	
	public TableCellEditor getCellEditor() {
		return new DefaultCellEditor(new JTextField()) ;
	}
	
	public String format(Object o) {
		return o.toString() ;
	}
	
	public static TGeom tGeom = new TGeom() ;
	public static TNumeric tNumeric = new TNumeric() ;
	public static TInt tInt = new TInt() ;
	public static TBoolean tBoolean = new TBoolean() ;
	public static TString tString = new TString() ;
	/**
	 * List order matters: the first entry whose guess is non-null wins.
	 */
	public static final List<DataType> defaultDataTypeList = Arrays.asList(tGeom, tNumeric, new TNumericLat(""), new TNumericLon(""), tInt, tBoolean, tString) ;
	
	public static DataType guessTypeFromColumnName(String name) {
		for (DataType t: defaultDataTypeList) {
			DataType type = t.guessFromColumnName(name);
			if (type != null) {
				return type ;
			}
		}
		// Null when no listed type recognises the name.
		return null ;
	}

	public static DataType toDataType(String type) {
		switch(type) {
		case "integer" : 
			return TInt.tInt ;
		case "float" :
		case "double" :
		case "decimal" :
			return TNumeric.tNumeric ;
		case "boolean":
			return TBoolean.tBoolean ;
		case "string":
			return TString.tString ;
		default :
			// Any other name falls back to the shared TUndefined instance.
			return TUndefined.tUndefined ;
		}
	}

	public String toXSD() {
		return "string" ;
	}
	
}
