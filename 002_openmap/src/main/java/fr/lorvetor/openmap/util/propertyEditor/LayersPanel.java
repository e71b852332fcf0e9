/*
 * Offers the names of the shared thematic layers, except the panel's own layer, in a combo box and
 * tells a GUIChangeListener when the choice changes. A choice is read back either as the name or
 * as the layer looked up by name through SharedDataStorage. setForeignLayer rebuilds the list
 * before it selects.
 */
package fr.lorvetor.openmap.util.propertyEditor;

import fr.lorvetor.openmap.dataStorage.SharedDataStorage;
import fr.lorvetor.openmap.event.GUIChangeEvent;
import fr.lorvetor.openmap.event.GUIChangeListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;

class LayersPanel extends JPanel {

	private JComboBox list;
	private ThematicDataDisplayLayer layer;
	private GUIChangeListener changeListener;

	public LayersPanel(GUIChangeListener changeListener) {
		super();
		this.changeListener = changeListener;
		list = new JComboBox();
		add(list);
		// Runs before any setLayer call, so the first list holds every shared layer; setLayer
		// alone does not refresh it.
		init();
	}

	public void setLayer(ThematicDataDisplayLayer layer) {
		this.layer = layer;
	}

	public ThematicDataDisplayLayer getLayer() {
		return layer;
	}

	private void init() {
		for (ActionListener a : list.getActionListeners()) {
			list.removeActionListener(a);
		}
		list.removeAllItems();

		List<ThematicDataDisplayLayer> layers = SharedDataStorage.getThematicDataDisplayLayers();

		// every layer except this one
		for (ThematicDataDisplayLayer l : layers) {
			// Identity test against the own layer, so another layer with the same name still
			// appears.
			if (l != getLayer()) {
				list.addItem(l.getName());
			}
		}

		// Added only after filling, so rebuilding the items does not notify the listener.
		list.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				changeListener.reloadFromGUI(new GUIChangeEvent(LayersPanel.this));
			}
		});
	}

	public String getForeignLayerName() {
		if (list.getSelectedIndex() < 0)
			return null;
		return list.getSelectedItem().toString();
	}

	public ThematicDataDisplayLayer getForeignLayer() {
		if (list.getSelectedIndex() < 0)
			return null;
		return SharedDataStorage.getLayerByName(list.getSelectedItem().toString());
	}

	public void setForeignLayer(ThematicDataDisplayLayer l) {
		init();
		if (l == null) {
			list.setSelectedIndex(-1);
			return;
		}
		for (int i = 0; i < list.getItemCount(); i++) {
			if (list.getItemAt(i).toString().equals(l.getName())) {
				list.setSelectedIndex(i);
				return;
			}
		}
	}
}
