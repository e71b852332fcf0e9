/*
 * Evaluates an expression parsed as row-independent to one double, keeps it in value and shows it
 * in its panel.
 */
package fr.lorvetor.openmap.dataStorage.expr;

import fr.lorvetor.openmap.util.Util;

import javax.swing.JComponent;

public class ExprAndValueManagement extends ExprManagement {

	private double value = Double.NaN;

	public ExprAndValueManagement(ExprDataStorage ds) {
		super(ds);
	}

	@Override
	public boolean parseExpr() {
		return parseExpr(ReqType.INDEPENDANT_ON_ROW);
	}

	@Override
	public ExprAndValueManagementPanel getGUI(JComponent execButtonPanel) {
		if (gui == null) {
			gui = new ExprAndValueManagementPanel(this, execButtonPanel);
		}
		return (ExprAndValueManagementPanel) gui;
	}

	private void updateValueLabel() {
		if (gui != null) {
			((ExprAndValueManagementPanel) gui).updateValueLabel(value);
		}
	}

	/**
	 * Returns NaN when the base storage is empty; otherwise evaluates on row 0, which suffices
	 * because the parse rejected row-dependent expressions, then converts with Util.parseDouble.
	 */
	public double eval() {
		if (ds.getDataStorage().getCount() == 0) {
			return Double.NaN;
		}
		Object v = eval(0);
		value = Util.parseDouble(v);
		updateValueLabel();
		return value;
	}

	@Override
	public String toString() {
		return super.toString() + "  → " + value;
	}

	public double getValue() {
		return value;
	}
}
