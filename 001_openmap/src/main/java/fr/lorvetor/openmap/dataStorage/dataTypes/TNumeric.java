/*
 * Decimal column type: parses text into a Double, formats with the default-locale NumberFormat and
 * draws cells right-aligned.
 */
package fr.lorvetor.openmap.dataStorage.dataTypes;

import fr.lorvetor.openmap.dataStorage.DataTable;

import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class TNumeric extends DataType {
	@Override
	public DataTable.BaseType getBaseType() {
		return DataTable.BaseType.NUMERIC ;
	}
	
	@Override
	public Object fromString(String s) throws TypeConvertionException {
		if (s == null || s.isEmpty()) {
			// Blank input becomes NaN instead of failing, so blank cells never count as errors.
			return Double.NaN ;
		}
		// Commas become dots so that "3,14" parses as 3.14.
		s = s.replace(',', '.') ;
		try {
			return Double.parseDouble(s) ;
		} catch (Exception e) {
			throw new TypeConvertionException() ;
		}
	}
	
	@Override
	public TableCellRenderer getCellRenderer() {
		return new DoubleRenderer() ;
	}
	
    static class NumberRenderer extends DefaultTableCellRenderer.UIResource {
    	public NumberRenderer() { 
    		super(); 
    		setHorizontalAlignment(JLabel.RIGHT); 
    	}
    }
    /**
     * Created on first use and shared by format and DoubleRenderer.
     */
    static NumberFormat formatter ;

    
    @Override
	public String format(Object o) {
    	if (formatter == null) {
    		formatter= NumberFormat.getInstance();
    	}
		return formatter.format(o) ;
	}
    
    static class DoubleRenderer extends NumberRenderer {
    	public DoubleRenderer() { super(); }
    	@Override 
    	public void setValue(Object value) {
    		if (formatter == null) {
    			formatter= NumberFormat.getInstance();
    		}
    		// Null shows as empty; non-numbers show their toString.
    		setText((value == null) ? "" : (value instanceof Number) ? formatter.format(value) : value.toString());
    	}
    }

    @Override
	public String toXSD() {
		return "decimal" ;
	}

    
}
