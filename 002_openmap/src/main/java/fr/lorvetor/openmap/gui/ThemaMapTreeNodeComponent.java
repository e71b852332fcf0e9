package fr.lorvetor.openmap.gui;

import fr.lorvetor.openmap.util.Util;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;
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
		// A left-aligned row with 2 px between components and 1 px above and below.
		super(new FlowLayout(FlowLayout.LEFT, 2, 1));
		this.tree = tree;
		setBackground(Color.WHITE);
	}

	/**
	 * @return a new button turning on or off what the node stands for.
	 */
	protected abstract JToggleButton getOnOffButton();

	/**
	 * @param on
	 *            whether the box starts checked
	 * @return a borderless check box showing the enabled or disabled icon
	 */
	protected JCheckBox newOnOffCheckBox(boolean on) {
		// The icon, not the check mark, shows the state, so it must be swapped on every change
		// (see onOffChanged).
		JCheckBox b = new JCheckBox(on ? Util.loadIcon("enabled.png") : Util.loadIcon("disabled.png"), on);
		b.setBorder(null);
		b.setBorderPainted(false);
		b.setFocusPainted(false);
		b.setBackground(Color.WHITE);
		// Not opaque, so the row's background shows through, white at first and gray once changed.
		b.setOpaque(false);
		b.setFocusable(true);
		return b;
	}

	/**
	 * Marks the node as changed and updates the icon of the check box source
	 * of the event.
	 * 
	 * @return whether the box is now checked
	 */
	protected boolean onOffChanged(ItemEvent e) {
		// Light gray marks the node as changed; nothing here turns it back to white.
		if (getBackground() != Color.LIGHT_GRAY) {
			setBackground(Color.LIGHT_GRAY);
		}
		// Only for events from a JCheckBox, such as the boxes from newOnOffCheckBox; any other
		// source throws ClassCastException.
		JCheckBox bsource = (JCheckBox) e.getSource();
		boolean selected = e.getStateChange() == ItemEvent.SELECTED;
		bsource.setIcon(selected ? Util.loadIcon("enabled.png") : Util.loadIcon("disabled.png"));
		return selected;
	}
}
