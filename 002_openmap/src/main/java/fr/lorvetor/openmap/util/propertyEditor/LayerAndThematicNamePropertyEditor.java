package fr.lorvetor.openmap.util.propertyEditor;

import fr.lorvetor.openmap.dataStorage.SharedDataStorage;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Thematic;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;

import javax.swing.Box;
import javax.swing.JComboBox;

/**
 * Edits the pair "layer,thematic", using names whose spaces and tabs are replaced by underscores.
 */
public class LayerAndThematicNamePropertyEditor extends PropertyEditorSupport {

	private JComboBox layer;

	private JComboBox thematic;

	private String[] initialValue;

	public LayerAndThematicNamePropertyEditor() {
		super();
		layer = new JComboBox();
		thematic = new JComboBox();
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

		Box box = Box.createHorizontalBox();
		for (ThematicDataDisplayLayer t : SharedDataStorage.getThematicDataDisplayLayers()) {
			// Blanks become underscores here, so stored values must use the same form to be
			// selected.
			layer.addItem(t.getName().replaceAll("[ \\t]", "_"));
		}
		if (initialValue != null) {
			// The selection is applied before the listener is added, so it does not trigger a
			// rebuild; the thematic list is filled below.
			layer.setSelectedItem(initialValue[0]);
		}
		layer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The thematic list is rebuilt whenever the chosen layer changes.
				thematic.removeAllItems();
				ThematicDataDisplayLayer l = SharedDataStorage.getLayerByName("" + layer.getSelectedItem());
				for (Thematic t : l.getThematicArray()) {
					thematic.addItem(t.getName().replaceAll("[ \\t]", "_"));
				}
			}
		});
		ThematicDataDisplayLayer l = SharedDataStorage.getLayerByName("" + layer.getSelectedItem());
		for (Thematic t : l.getThematicArray()) {
			thematic.addItem(t.getName().replaceAll("[ \\t]", "_"));
		}
		if (initialValue != null) {
			thematic.setSelectedItem(initialValue[1]);
		}
		box.add(layer);
		box.add(thematic);
		return box;
	}

	/**
	 * Used to provide the editor with an initial value.
	 * 
	 * @param string
	 *            the initial value, as "layer,thematic"
	 */
	@Override
	public void setValue(Object string) {
		if (!(string instanceof String)) {
			return;
		}
		String[] layerAndThematic = ((String) string).split(",");
		// Anything other than exactly two comma-separated parts is ignored; "a,b,c" and "a" leave
		// the editor unchanged.
		if (layerAndThematic.length == 2) {
			// Kept so the selection can be applied again after getCustomEditor fills the lists;
			// before that, the combos hold no items to select.
			initialValue = layerAndThematic;
			layer.setSelectedItem(layerAndThematic[0]);
			thematic.setSelectedItem(layerAndThematic[1]);
		}

	}

	/**
	 * Used to represent the editor as text.
	 * 
	 * @return the selected layer and thematic names, as "layer,thematic"
	 */
	@Override
	public String getAsText() {
		// A missing selection shows up as "null" in the text.
		return "" + layer.getSelectedItem() + "," + thematic.getSelectedItem();
	}
}
