package fr.lorvetor.openmap.util.propertyEditor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;

import javax.swing.Box;
import javax.swing.JCheckBox;

/**
 * Allows to configure a property with a text thanks to a JCheckBox.
 * The possible values are "true" and "false".
 */
public class CheckBoxPropertyEditor extends PropertyEditorSupport {

	/**
	 * the checkbox of this property editor
	 */
	protected JCheckBox cb;

	@Override
	public boolean supportsCustomEditor() {
		return true;
	}

	@Override
	public Component getCustomEditor() {
		Box box = Box.createHorizontalBox();
		// Each call makes a new checkbox, and setValue and getAsText use the last one made.
		// getCustomEditor must therefore be called before them.
		cb = new JCheckBox("");
		cb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				firePropertyChange();
			}
		});
		box.add(cb);
		return box;
	}


	@Override
	public void setValue(Object value) {
		if (!(value instanceof String)) return;
		// Values that are not Strings are ignored. Any string other than "true", in any case,
		// unchecks the box.
		cb.setSelected(((String) value).equalsIgnoreCase("true"));
	}

	@Override
	public String getAsText() {
		return cb.isSelected() ? "true" : "false";
	}
}
