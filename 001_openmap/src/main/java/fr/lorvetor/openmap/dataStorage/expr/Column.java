/*
 * Binds a named output column to an expression held by the ExprManagement base and reports back to
 * its ExprDataStorage: each parse calls columnChangedState, and validateExpr passes the column to
 * validateColumn, which AddColumnDataStorage answers by recomputing only for its own column. Name
 * and expression are saved and restored through properties under the scoped prefix.
 */
package fr.lorvetor.openmap.dataStorage.expr;

import com.bbn.openmap.Environment;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.dataStorage.expr.gui.ColumnPanel;

import java.util.Properties;

import javax.swing.JComponent;

public class Column extends ExprManagement {

	/**
	 * Starts from an i18n lookup with "new" as fallback; AddColumnDataStorage appends "b" until
	 * its base storage has no column of that name.
	 */
	private String name = Environment.getI18n().get(this, "newName", "new");

	public Column(ExprDataStorage ds) {
		super(ds);
		// The parameter is typed ExprDataStorage, so this test fails only for a null ds, which is
		// logged but not rejected.
		if (!(ds instanceof ExprDataStorage)) {
			Debug.error("Column built with a DataStorage not "
					+ "implementing ExprDataStorage");
		}
	}

	public boolean isAnExistingColumnName(String n) {
		return ds.isAnExistingColumnName(n);
	}

	@Override
	public boolean parseExpr() {
		// The base result is stored before ds is notified, so the storage sees the current state
		// during columnChangedState.
		_exprIsOK = super.parseExpr();
		ds.columnChangedState(this);
		return _exprIsOK;
	}

	@Override
	public void validateExpr() {
		ds.validateColumn(this);
	}

	@Override
	public void setProperties(String prefix, Properties properties) {
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		super.setProperties(prefix, properties);
		name = properties.getProperty(prefix + "columnName",
				"new");// $NON-NLS-1$ $NON-NLS-2$
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		properties = super.getProperties(prefix, properties);
		properties.put(prefix + "columnName", name);// $NON-NLS-1$

		return properties;
	}

	/**
	 * When the column is not data the result is cast, so such an expression must evaluate to an
	 * OMDataLocation.
	 */
	public void evalAnddAddToData(int i0, int i1, DataObject data) {
		if (isData()) {
			data.addData(name, eval(i0, i1));
		} else {
			data.addOMDataLocation(name, (OMDataLocation) eval(i0, i1));
		}

	}

	@Override
	public ColumnPanel getGUI(JComponent execButtonPanel) {
		if (gui == null) {
			gui = new ColumnPanel(this, execButtonPanel);
		}
		return (ColumnPanel) gui;
	}

	public String getName() {
		return name;
	}

	public String setName(String name) {
		this.name = name;
		return name;
	}

	public boolean nameIsNullOrEmpty() {
		return name == null || "".equals(name);
	}

	@Override
	public String toString() {
		return name + super.toString();
	}
}
