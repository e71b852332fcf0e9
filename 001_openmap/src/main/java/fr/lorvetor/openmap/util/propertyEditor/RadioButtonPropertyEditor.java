/*
 * Picks the CSV column separator from four radio buttons and keeps a preview of the file's first
 * rows parsed with that separator, which dependents such as the import preview read through
 * getPreviewData. It depends on the file editor registered under "csv.info". When that path
 * changes, it guesses a separator, selects it, fetches a fresh preview and fires a property
 * change. The text form is the selected separator in escaped form. getCustomEditor must run before
 * setValue or refresh, since the button group is created there.
 */
package fr.lorvetor.openmap.util.propertyEditor;

import fr.lorvetor.openmap.dataStorage.CSVFileDataStorage;
import fr.lorvetor.openmap.util.Util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class RadioButtonPropertyEditor extends DependentPropertyEditor {

	protected ButtonGroup group;
	protected JRadioButton[] choicesButtons;
	/**
	 * Only the first character of the selected choice is passed to the parser.
	 */
	protected String[] choices = {",", ";", "\t", "|"};
	protected String[] sources = {"csv.info"};
	protected PropertyEditor fileEditor = null;
	protected String file = null;
	/**
	 * This is the number of rows requested when fetching a preview.
	 */
	private int previewLength = 50;
	private List<String[]> previewData = null;

	@Override
	public boolean supportsCustomEditor() {
		return true;
	}

	@Override
	public Component getCustomEditor() {

		Box box = Box.createHorizontalBox();

		group = new ButtonGroup();

		choicesButtons = new JRadioButton[choices.length];

		for(int i = 0; i<choices.length; i++){
			choicesButtons[i] = new JRadioButton(choices[i]);
			choicesButtons[i].setActionCommand(choices[i]);
			group.add(choicesButtons[i]);
			box.add(choicesButtons[i]);

			// update preview
			choicesButtons[i].addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					// The preview is fetched before the change is fired, so listeners reading
					// getPreviewData see rows parsed with the new separator.
					fetchPreviewData();
					firePropertyChange();
				}

			});

		}

		return box;
	}

	@Override
	public void setValue(Object string){
		if( !(string instanceof String))
			return;
		// The stored text is escaped, so it is unescaped first; a stored tab then compares equal
		// to the tab choice.
		String separator = Util.unEscapePropertyString((String) string);
		setSelectedButton(separator);
		if(fileEditor != null && fileEditor.getAsText() != null && !fileEditor.getAsText().isEmpty()){
			file = fileEditor.getAsText();
			// If the stored value matched no button, a separator guessed from the file is selected
			// instead.
			if(group.getSelection() == null){
				setSelectedButton(CSVFileDataStorage.guessSeparator(fileEditor.getAsText(), null));
			}
			// prepare a preview
			fetchPreviewData();

		}
	}

	@Override
	public String getAsText() {

		// With no button selected, the text is empty.
		if(group.getSelection() == null)
			return "";

		String res = group.getSelection().getActionCommand();

		if(res == null)
			return "";

		return Util.escapePropertyString(res);
	}

	@Override
	public String[] getSources() {
		return sources;
	}

	@Override
	public void addSource(String source, PropertyEditor prop) {
		if("csv.info".equals(source)){
			fileEditor = prop;
		}
	}

	@Override
	public PropertyChangeListener getListener() {
		return new SeparatorChangeListener();
	}

	/**
	 * Private class used to track the changes on the source.
	 *
	 */
	private class SeparatorChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			refresh();
		}
	}

	private void setSelectedButton(String separator){
		for(int i = 0; i<choices.length; i++){
			// A separator matching no choice leaves the current selection unchanged.
			if(separator.equals(choices[i])){
				group.setSelected(choicesButtons[i].getModel(), true);
			}
		}
	}

	private void refresh() {

		// This returns when there is no path, or when the path is the same one already handled by
		// the last refresh or setValue.
		if(fileEditor == null || fileEditor.getAsText() == null || fileEditor.getAsText().isEmpty() || fileEditor.getAsText().equals(file))
			return;

		file = fileEditor.getAsText();
		String newSeparator = CSVFileDataStorage.guessSeparator(file, null);

		// The button is reselected and the preview refetched when nothing is selected, when the
		// selected command is not the same string object as the guess, or when no preview exists
		// yet.
		if(group.getSelection() == null || (group.getSelection().getActionCommand() != newSeparator)
				|| previewData == null){
			this.setSelectedButton(newSeparator);
			fetchPreviewData();
			this.firePropertyChange();
		}

	}

	private void fetchPreviewData(){
		// This requires a selected button and a file path; the selected separator's first
		// character drives the parse.
		previewData = CSVFileDataStorage.fetchPreviewData(file, group.getSelection().getActionCommand().charAt(0), previewLength, null);
		
	}
	
	public List<String[]> getPreviewData(){
		return previewData;
	}

}
