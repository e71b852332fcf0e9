package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import fr.lorvetor.openmap.gui.LayerPopupMenu;
import fr.lorvetor.openmap.gui.LayersTree;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Thematic;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Contextual menu of a thematic visu in the layers tree: moves the visu up or
 * down in its layer (and in the tree), shows or hides it, renames or removes
 * it.
 */
public class ThematicPopupMenu extends LayerPopupMenu {

	public ThematicPopupMenu(LayersTree tree, boolean visible) {
		super(tree, visible);
	}

	/** Shows the menu for the visu of the node. */
	@Override
	public void show(Component cp, int x, int y, DefaultMutableTreeNode node) {
		currentNode = node.getUserObject();
		Thematic thema = (Thematic) currentNode;
		// The listener is taken off while the check box is set to the visu's state, so that
		// setting it is not handled as a click that toggles the visu.
		visible.removeActionListener(this);
		visible.setSelected(thema.isVisible());
		visible.addActionListener(this);
		show(cp, x, y);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		Thematic thema = (Thematic) currentNode;
		ThematicDataDisplayLayer layer = thema.getLayer();

		// Visibility is stored on the visu, then the layer and the tree are told, then the layer
		// repaints.
		if (source == visible) {
			thema.setVisible(visible.isSelected());
			layer.thematicChanged(thema);
			tree.thematicChanged(thema);
			layer.refreshGraphicsAndGUI();
		} else if (source == up) {
			tree.moveUpSelectedNode();
		} else if (source == down) {
			tree.moveDownSelectedNode();
		} else if (source == remove) {
			// The visu's map mouse listener is taken off the layer before the visu is deleted, so
			// the layer keeps no listener for a removed visu.
			layer.removeMapMouseListener(thema.getMapMouseListener());
			layer.deleteThematicVisu(thema);
			layer.refreshGraphicsAndGUI();
		} else if (source == rename) {
			String name = JOptionPane.showInputDialog(this,
					i18n.get(ThematicPopupMenu.class, "renameThematic", "Rename Visualization"),
					thema.getName());
			// Cancel gives null and an empty text is ignored, so either one leaves the name
			// unchanged.
			if (name != null && name.length() > 0) {
				thema.setName(name);
				layer.thematicChanged(thema);
				layer.getThematicPalette().thematicChanged(thema);
				tree.thematicChanged(thema);
			}
		}
	}
}
