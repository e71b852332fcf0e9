/*
 * Expression panel that hands a value label, not the given execute panel, to the base init and
 * shows " → value" in it.
 */
package fr.lorvetor.openmap.dataStorage.expr;

import fr.lorvetor.openmap.dataStorage.expr.gui.ExprManagementPanel;

import javax.swing.JComponent;
import javax.swing.JLabel;

class ExprAndValueManagementPanel extends ExprManagementPanel {
	private JLabel valueLabel;

	public ExprAndValueManagementPanel(ExprManagement col, JComponent e) {
		super(col, e);
	}

	@Override
	protected void init(JComponent execButtonPanel) {
		valueLabel = new JLabel();
		// NaN matches the initial value field of ExprAndValueManagement.
		updateValueLabel(Double.NaN);
		super.init(valueLabel);
	}

	public void updateValueLabel(double v) {
		valueLabel.setText(" → " + v);
	}

}
