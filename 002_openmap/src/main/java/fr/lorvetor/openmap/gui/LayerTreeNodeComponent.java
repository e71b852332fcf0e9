package fr.lorvetor.openmap.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;


import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

/**
 * The component of a layer node: a check box showing or hiding the layer on
 * the map, and the name of the layer.
 */
public class LayerTreeNodeComponent extends ThemaMapTreeNodeComponent {

	protected Layer layer;

	/**
	 * @param tree
	 *            the owning tree.
	 * @param layer
	 *            the layer of the node.
	 */
	public LayerTreeNodeComponent(LayersTree tree, Layer layer) {
		super(tree);
		this.layer = layer;
		add(getOnOffButton());
		lab = new JLabel(layer.getName());
		add(lab);
	}

	protected JToggleButton getOnOffButton() {
		JCheckBox b = newOnOffCheckBox(layer.isVisible());
		b.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				boolean selected = onOffChanged(e);
				LayerHandler lh = tree.getLayerHandler();
				if (lh == null || !lh.turnLayerOn(selected, layer)) {
					layer.setVisible(selected);
				}
			}
		});
		return b;
	}
}
