package fr.lorvetor.openmap.util.propertyEditor;

import fr.lorvetor.openmap.event.GUIChangeEvent;
import fr.lorvetor.openmap.event.GUIChangeListener;
import fr.lorvetor.openmap.gui.FileNamePanel;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

/**
 * Edits a file path; setValue only configures the chooser from a FileTypeDescription.
 */
public class FileTypePropertyEditor extends PropertyEditorSupport implements GUIChangeListener {

	private FileNamePanel panel;

	public FileTypePropertyEditor() {
		super();
		// The panel is built once, so setValue works before display and getCustomEditor always
		// returns the same instance.
		panel=new FileNamePanel("nothing", "", "", this);
	}

	/**
	 * Always returns true to allow custom editors to be used for this editor object.
	 */
	@Override
	public boolean supportsCustomEditor() {
		return true;
	}

	/**
	 * This method provides the Component that will allow for the editing of a Property.
	 * 
	 * @return a Component customized to display information on the Property being edited
	 */
	@Override
	public Component getCustomEditor() {

		return panel;
	}

	/**
	 * Used to represent the editor as text.
	 * 
	 * @return the selected file path
	 */
	@Override
	public String getAsText() {
		return panel.getFilePath();
	}

	/**
	 * Configures the file panel from a {@link FileTypeDescription}; other values are ignored.
	 * 
	 * @param value
	 *            the file type description to apply
	 */
	@Override
	public void setValue(Object value) {

		// Null, plain strings and every other type leave the panel unchanged.
		if (value == null) {
			return;
		}
		if (value instanceof FileTypeDescription) {
			FileTypeDescription fileDescription = (FileTypeDescription) value;
			panel.setDescription(fileDescription.getDescription());
			panel.setPattern(fileDescription.getPattern());
			panel.setFilePath(fileDescription.getPath());

		}
	}

	/**
	 * Nothing to sync here, because getAsText reads the panel when it is called.
	 */
	@Override
	public void reloadFromGUI(GUIChangeEvent event) {

	}

}
