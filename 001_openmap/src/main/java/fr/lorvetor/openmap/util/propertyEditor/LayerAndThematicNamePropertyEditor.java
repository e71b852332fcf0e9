/*
 * Lets the user pick a thematic layer and then one of that layer's thematics, using two combo
 * boxes, and stores the choice as the text "layer,thematic". Layer and thematic names have spaces
 * and tabs turned into underscores before being listed, so the text form holds the underscored
 * names. setValue records an initial pair, which getCustomEditor applies after filling the lists.
 * A listener on the layer box refills the thematic box each time the layer changes.
 */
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
 * This class is used to choose a layer and one of its thematics.
 *
 */
public class LayerAndThematicNamePropertyEditor extends PropertyEditorSupport {


	private JComboBox<String> layer;
	private JComboBox<String> thematic;
	private String[] initialValue;

	public LayerAndThematicNamePropertyEditor(){
		super();
		layer = new JComboBox<>();
		thematic = new JComboBox<>();
	}


	@Override
	public boolean supportsCustomEditor() {
		return true;
	}

	@Override
	public Component getCustomEditor() {

		Box box = Box.createHorizontalBox();

		for (ThematicDataDisplayLayer t : SharedDataStorage.getThematicDataDisplayLayers()) {
			// The underscored name shown here is also the name later passed to getLayerByName.
			layer.addItem(t.getName().replaceAll("[ \\t]", "_"));
		}
		if(initialValue != null){
			layer.setSelectedItem(initialValue[0]);
		}


		layer.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The old layer's thematics are cleared so the box only lists the newly selected
				// layer's thematics.
				thematic.removeAllItems();
				ThematicDataDisplayLayer l = SharedDataStorage.getLayerByName(""+layer.getSelectedItem());
				for(Thematic t : l.getThematicArray()){
					thematic.addItem(t.getName().replaceAll("[ \\t]", "_"));
				}

			}
		});
		
		// This fills the thematic box for whichever layer is selected at build time; with no
		// layers at all, the selected item is null and the lookup receives the text "null".
		ThematicDataDisplayLayer l = SharedDataStorage.getLayerByName(""+layer.getSelectedItem());
		if(l != null){
			for(Thematic t : l.getThematicArray()){
				thematic.addItem(t.getName().replaceAll("[ \\t]", "_"));
			}
		}
		if(initialValue != null){
			thematic.setSelectedItem(initialValue[1]);
		}

		box.add(layer);
		box.add(thematic);
		return box;
	}

	@Override
	public void setValue(Object string){
		// parse the csv

		if( !(string instanceof String)){
			return;
		}

		// "Roads,Density" splits into two parts and is accepted; text with no comma or with more
		// than one comma is ignored.
		String[] layerAndThematic = ((String)string).split(",");
		if(layerAndThematic.length == 2){
			initialValue = layerAndThematic;
			// Until the boxes are filled, these selections find no matching item and have no
			// effect, which is why initialValue is reapplied in getCustomEditor.
			layer.setSelectedItem(layerAndThematic[0]);
			thematic.setSelectedItem(layerAndThematic[1]);
		}

	}

	@Override
	public String getAsText() {
		// String concatenation turns a missing selection into the text "null".
		return ""+layer.getSelectedItem()+","+thematic.getSelectedItem();
	}

}
