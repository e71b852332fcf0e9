/*
 * Edits a link from one layer to a foreign layer and a data storage path, combining a LayersPanel
 * and a DSPathPanel in one vertical panel. setValue stores the SharedDataStorage and pushes its
 * parts into the panels once they exist; getCustomEditor builds the panels and replays the stored
 * value. A change of foreign layer arrives through reloadFromGUI and is passed on to the path
 * panel. The text form is a list of key|value entries, each ended by a carriage return.
 */
package fr.lorvetor.openmap.util.propertyEditor;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.SharedDataStorage;
import fr.lorvetor.openmap.event.GUIChangeEvent;
import fr.lorvetor.openmap.event.GUIChangeListener;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * This property editor is used to represent links between layers.
 *
 */
public class SharedDataStoragePropertyEditor extends PropertyEditorSupport implements GUIChangeListener {

	public static final String keyValueSeparator = "|";
	public static final String propertySeparator = "\r";
	private LayersPanel layersPanel;
	private DSPathPanel dsPanel;
	private SharedDataStorage sharedDS;


	@Override
	public boolean supportsCustomEditor() {
		return true;
	}

	@Override
	public Component getCustomEditor() {

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		layersPanel = new LayersPanel(this);
		panel.add(layersPanel);
		dsPanel = new DSPathPanel();
		panel.add(dsPanel);
		// A value set before the panels existed was only stored, so it is applied now.
		if ( sharedDS != null ) {
			setValue(sharedDS);
		}

		return panel;
	}



	@Override
	public String getAsText() {
		try{
			// A foreign layer named "Road Map" produces
			// "sharedDS.foreignLayerName|Road_Map\rsharedDS.dataStoragePath|" followed by the path
			// and a final "\r".
			return new StringBuilder().
					append("sharedDS.foreignLayerName").append(keyValueSeparator).append(layersPanel.getForeignLayerName().replaceAll("[ \\t]", "_")).append(propertySeparator).
					append("sharedDS.dataStoragePath").append(keyValueSeparator).append(dsPanel.getDSPath()).append(propertySeparator).toString();
		}catch(Exception e){
			return "";
		}
	}


	@Override
	public void setValue(Object value) {
		if ( value instanceof SharedDataStorage ) {
			SharedDataStorage ds = (SharedDataStorage) value;
			sharedDS = ds;
			// Before the custom editor exists, the value is only kept for getCustomEditor to
			// apply.
			if ( layersPanel == null || dsPanel == null ) {
				return;
			}
			// The own layer is set first because setForeignLayer rebuilds the list, leaving that
			// layer out.
			layersPanel.setLayer(ds.getLayer());
			layersPanel.setForeignLayer(ds.getForeignLayer());
			dsPanel.setForeignLayer(ds.getForeignLayer());
			dsPanel.setDS(ds.getDataStorage());
		}
	}

	@Override
	public void reloadFromGUI(GUIChangeEvent event) {

		Object source = event.getSource();
		if ( source == layersPanel ) {
			// The path panel follows the newly chosen foreign layer.
			dsPanel.setForeignLayer(layersPanel.getForeignLayer());
		} else if ( source == dsPanel ) {
			// nothing to update for changes coming from the data storage panel
		} else
			Debug.message("DataStorage", "*** [SharedDataStorage] GUIChangeEvent not processed from " + source + " " + source.hashCode()
					+ " <> " + layersPanel + " " + this);

	}



}
