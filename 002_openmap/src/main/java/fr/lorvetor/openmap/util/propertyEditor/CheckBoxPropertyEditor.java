/*
 * Edits a boolean property as one unlabelled check box: "true" in any letter case checks it, and
 * anything else unchecks it. It writes back lowercase "true" or "false". getCustomEditor must run
 * before setValue or getAsText, since both use the box it creates.
 */
package fr.lorvetor.openmap.util.propertyEditor;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

import javax.swing.Box;
import javax.swing.JCheckBox;

public class CheckBoxPropertyEditor extends PropertyEditorSupport {

	protected JCheckBox cb;

	@Override
	public boolean supportsCustomEditor() {
		return true;
	}

	@Override
	public Component getCustomEditor() {
		Box box = Box.createHorizontalBox();
		cb = new JCheckBox("");
		box.add(cb);
		return box;
	}

	@Override
	public void setValue(Object string) {
		if (!(string instanceof String)) {
			return;
		}
		cb.setSelected(((String) string).equalsIgnoreCase("true"));
	}

	@Override
	public String getAsText() {
		return cb.isSelected() ? "true" : "false";
	}
}
