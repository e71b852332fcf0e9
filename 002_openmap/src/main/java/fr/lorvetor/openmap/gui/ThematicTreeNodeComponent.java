package fr.lorvetor.openmap.gui;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Thematic;
import fr.lorvetor.openmap.util.Util;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

/**
 * The component of a Thematic node: a check box showing or hiding the
 * Thematic, its icon and its name.
 */
public class ThematicTreeNodeComponent extends ThemaMapTreeNodeComponent {

	protected Thematic thematic;

	/**
	 * @param tree
	 *            the owning tree.
	 * @param thematic
	 *            the Thematic of the node.
	 */
	public ThematicTreeNodeComponent(LayersTree tree, Thematic thematic) {
		super(tree);
		this.thematic = thematic;
		// Each call builds a new box with its own listener, so it is called once per node.
		add(getOnOffButton());
		add(new JLabel(Util.loadIcon("visu/Raw.png")));
		lab = new JLabel(thematic.getName());
		lab.setToolTipText(thematic.getTypeName());
		add(lab);
	}

	protected JToggleButton getOnOffButton() {
		JCheckBox b = newOnOffCheckBox(thematic.isVisible());
		b.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Visibility is set first, then the layer is told. A shared-graphics Thematic also
				// goes through aSharedGraphicsThematicHasChanged before thematicChanged and the
				// refresh.
				thematic.setVisible(onOffChanged(e));
				ThematicDataDisplayLayer layer = thematic.getLayer();
				if (thematic.useSharedGraphics()) {
					layer.aSharedGraphicsThematicHasChanged();
				}
				layer.thematicChanged(thematic);
				layer.refreshGraphics();
			}
		});
		return b;
	}
}
