/*
 * Offers three JDBC driver class names in the inherited editable combo box; other names may be
 * typed.
 */
package fr.lorvetor.openmap.util.propertyEditor;

import java.util.Vector;

public class JDBCDriverPropertyEditor extends ComboBoxPropertyEditor {

	@Override
	protected void fill() {
		content = new Vector<String>() {
			{
				add("sun.jdbc.odbc.JdbcOdbcDriver");
				add("com.mysql.jdbc.Driver");
				add("org.postgresql.Driver");
			}
		};
	}
}
