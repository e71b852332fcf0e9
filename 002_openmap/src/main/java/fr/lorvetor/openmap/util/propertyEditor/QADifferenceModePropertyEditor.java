/*
 * Picks a difference mode, "Color" or "Area", and stores it as its 1-based position; for example,
 * "2" selects "Area" and "Area" reads back as "2". Non-numeric values are matched as item names.
 */
package fr.lorvetor.openmap.util.propertyEditor;

import java.util.Vector;

public class QADifferenceModePropertyEditor extends ComboBoxPropertyEditor {

	@Override
	protected void fill() {
		content = new Vector<String>() {
			{
				add("Color");
				add("Area");
			}
		};
	}

	// numeric values are 1-based indexes into the mode list
	@Override
	public void setValue(Object string) {
		int value = 0;
		try {
			value = Integer.parseInt("" + string);
		} catch (NumberFormatException e) {
			super.setValue(string);
			return;
		}
		super.setValue(cBox.getItemAt(value - 1));
	}

	@Override
	public String getAsText() {
		return "" + (cBox.getSelectedIndex() + 1);
	}
}
