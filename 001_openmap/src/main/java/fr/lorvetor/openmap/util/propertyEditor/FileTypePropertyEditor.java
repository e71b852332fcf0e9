/*
 * Connects a FileNamePanel to the JavaBeans property editor API. A FileTypeDescription value sets
 * the panel's description, pattern and path, and the panel's file path is the text value. Panel
 * changes reported through reloadFromGUI are passed on as property change events.
 */
package fr.lorvetor.openmap.util.propertyEditor;

import fr.lorvetor.openmap.event.GUIChangeEvent;
import fr.lorvetor.openmap.event.GUIChangeListener;
import fr.lorvetor.openmap.gui.FileNamePanel;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

public class FileTypePropertyEditor extends PropertyEditorSupport implements GUIChangeListener {

	private FileNamePanel panel;

	/**
	 * a basic constructor that initializes the file name panel
	 */
	public FileTypePropertyEditor() {
		super();
		// Built once with placeholder texts and this editor as listener, so getCustomEditor always
		// returns the same panel.
		panel = new FileNamePanel("nothing", "", "", this);
	}

	@Override
	public boolean supportsCustomEditor() {
		return true;
	}

	@Override
	public Component getCustomEditor() {
		return panel;
	}

	@Override
	public String getAsText() {
		return panel.getFilePath();
	}

	@Override
	public void setValue(Object value) {
		// Null and any value other than a FileTypeDescription are ignored, and the panel keeps its
		// current state.
		if (value == null) return;
		
		if (value instanceof FileTypeDescription) {
			FileTypeDescription fileDescription = (FileTypeDescription) value;
			panel.setDescription(fileDescription.getDescription());
			panel.setPattern(fileDescription.getPattern());
			panel.setFilePath(fileDescription.getPath());
		}
	}

	public void reloadFromGUI(GUIChangeEvent aChangeEvent) {
		firePropertyChange();
	}

}
