package fr.lorvetor.openmap.util.propertyEditor;

import java.awt.Component;
import java.beans.PropertyEditorSupport;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;

/**
 * An abstract class that serves for property editor using a JComboBox (editable). 
 */
public abstract class ComboBoxPropertyEditor extends PropertyEditorSupport {

	/**
	 * the combo box
	 */
	protected JComboBox<String> cBox;

	/**
	 * the content to init in the combo box
	 */
	protected Vector<String> content;

	/**
	 * The constructor initializes the content of the combo box thanks to the fill method.
	 * @see #fill()
	 */
	public ComboBoxPropertyEditor(){
		// fill() runs from this constructor, before a subclass's field initializers. A subclass's
		// fill must not rely on its own initialized fields.
		fill();
	}

	/**
	 * Filling the content with correct values.
	 */
	protected abstract void fill();

	public boolean supportsCustomEditor() {
		return true;
	}

	public Component getCustomEditor() {
		Box box = Box.createHorizontalBox();

		cBox = new JComboBox<String>(content);
		cBox.setEditable(true);
		box.add(cBox);

		return box;
	}


	/**
	 * Needs getCustomEditor first. Items are matched on toString(). An unknown value is inserted
	 * at the top and selected, so every new value adds one item.
	 */
	public void setValue(Object value) {
		int idx = -1;
		for (int i = 0 ; i < cBox.getItemCount() ; i++) {
			if (cBox.getItemAt(i).equals(value.toString())) idx = i;
		}
		if (idx != -1) {
			cBox.setSelectedIndex(idx);
		}
		else {
			cBox.insertItemAt(value.toString(), 0);
			cBox.setSelectedIndex(0);
		}
	}

	public String getAsText() {
		// With nothing selected this returns the text "null".
		return "" + cBox.getSelectedItem();
	}
}
