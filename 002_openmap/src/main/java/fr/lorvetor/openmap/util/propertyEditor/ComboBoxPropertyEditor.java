/*
 * Base for editors that choose among strings in an editable combo box: fill supplies the list,
 * getCustomEditor builds the box from it, and setValue and getAsText use that box, so
 * getCustomEditor must run first.
 */
package fr.lorvetor.openmap.util.propertyEditor;

import java.awt.Component;
import java.beans.PropertyEditorSupport;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;

public abstract class ComboBoxPropertyEditor extends PropertyEditorSupport {

	protected JComboBox cBox;
	protected Vector<String> content;

	public ComboBoxPropertyEditor() {
		super();
		// fill runs before any subclass field initializer, so it must set content without relying
		// on subclass state.
		fill();
	}

	protected abstract void fill();

	@Override
	public boolean supportsCustomEditor() {
		return true;
	}

	@Override
	public Component getCustomEditor() {
		Box box = Box.createHorizontalBox();
		cBox = new JComboBox(content);
		cBox.setEditable(true);
		box.add(cBox);
		return box;
	}

	@Override
	public void setValue(Object string) {
		int idx = -1;
		for (int i = 0; i < cBox.getItemCount(); i++) {
			if (cBox.getItemAt(i).equals(string)) {
				idx = i;
			}
		}
		if (idx != -1) {
			cBox.setSelectedIndex(idx);
		} else {
			// unknown value: add it at the top of the list and select it
			cBox.insertItemAt(string, 0);
			cBox.setSelectedIndex(0);
		}
	}

	@Override
	public String getAsText() {
		return "" + cBox.getSelectedItem();
	}
}
