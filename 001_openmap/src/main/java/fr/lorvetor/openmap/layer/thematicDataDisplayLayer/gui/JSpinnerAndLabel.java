/*
 * Groups a spinner with its label so both can be shown or hidden together; only the spinner is
 * enabled or disabled, and values are read as Integer, which requires an integer spinner model.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import javax.swing.JLabel;
import javax.swing.JSpinner;

/**
 * Simple Pair between JSpinner and JLabel.
 */
class JSpinnerAndLabel {
	public JSpinner spinner;
	public JLabel label;

	JSpinnerAndLabel(JSpinner p_spinner, JLabel p_label) {
		spinner = p_spinner;
		label = p_label;
	}

	public void setVisible(boolean b) {
		spinner.setVisible(b);
		label.setVisible(b);
	}

	public void setEnabled(boolean b) {
		spinner.setEnabled(b);
	}

	public void setValue(int i) {
		spinner.setValue(i);
	}

	public int getValue() {
		return ((Integer) spinner.getValue()).intValue();
	}
}
