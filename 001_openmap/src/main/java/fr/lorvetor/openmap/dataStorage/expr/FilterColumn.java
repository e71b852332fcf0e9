/*
 * A Column tied to a RequestFilterDataStorage that starts with an empty name and builds its filter
 * panel, with an execute control over the same storage, only once.
 */
package fr.lorvetor.openmap.dataStorage.expr;

import fr.lorvetor.openmap.dataStorage.expr.gui.ColumnPanel;
import fr.lorvetor.openmap.dataStorage.gui.ExecuteControlPanel;

import javax.swing.JComponent;

/**
 * requestSelection Column is a same kind of column with specific behaviors.
 * 
 *
 */
class FilterColumn extends Column {

	public FilterColumn(RequestFilterDataStorage ds) {
		super(ds);
		setName("");
	}

	@Override
	public ColumnPanel getGUI(JComponent execButtonPanel) {
		// Later calls reuse the first panel, so the passed execButtonPanel has no effect.
		if (gui == null) {
			gui = new FilterColumnPanel(this, new ExecuteControlPanel((RequestFilterDataStorage) ds,
					1));
		}
		return (ColumnPanel) gui;
	}
}
