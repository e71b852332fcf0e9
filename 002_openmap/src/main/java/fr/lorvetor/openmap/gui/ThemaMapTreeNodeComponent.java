package fr.lorvetor.openmap.gui;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * The component drawing a node of the layers tree: in a row, the on/off
 * button of the node ({@link #getOnOffButton()}), then what the subclass
 * adds, usually an icon and the label {@link #lab}.
 */
public abstract class ThemaMapTreeNodeComponent extends JPanel {

	/** The owning tree. */
	protected LayersTree tree;
	/** The label of the node. */
	protected JLabel lab;

	/**
	 * @param tree
	 *            the owning tree.
	 */
	public ThemaMapTreeNodeComponent(LayersTree tree) {
		super(new FlowLayout(FlowLayout.LEFT, 2, 1));
		this.tree = tree;
		setBackground(Color.WHITE);
	}

	/**
	 * @return a new button turning on or off what the node stands for.
	 */
	protected abstract JToggleButton getOnOffButton();
}
