/*
 * Edits a value written on several lines in a wrapping text area: setValue puts the value's text
 * in it, and getAsText returns what the area holds.
 */
package fr.lorvetor.openmap.util.propertyEditor;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A text area, for the values written on several lines (an SQL query).
 */
public class TextAreaPropertyEditor extends PropertyEditorSupport {

	protected JTextArea textArea = new JTextArea(5, 30);

	@Override
	public boolean supportsCustomEditor() {
		return true;
	}

	@Override
	public Component getCustomEditor() {
		textArea.setLineWrap(true);
		return new JScrollPane(textArea);
	}

	@Override
	public void setValue(Object value) {
		// A null value shows as the text "null", since String.valueOf is used.
		textArea.setText(String.valueOf(value));
	}

	@Override
	public String getAsText() {
		return textArea.getText();
	}
}
