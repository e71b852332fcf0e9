package fr.lorvetor.openmap.gui;

import fr.lorvetor.openmap.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree row for a properties file, shown as a label beside a checkbox.
 */
public class AtlasPropertiesTreeNodeComponent extends ThemaMapTreeNodeComponent {
	
	protected DefaultMutableTreeNode node;
	private Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
	private Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	
	/**
	 * Constructor for the AtlasPropertiesTreeNodeComponent object
	 * 
	 * @param tree
	 *            The owning tree.
	 * @param name
	 *            The label shown for the properties file.
	 * @param node
	 *            The tree node of this component.
	 */
	public AtlasPropertiesTreeNodeComponent(AtlasLayersTree tree, String name, DefaultMutableTreeNode node) {
		super(tree);
		this.node = node;
		setBackground(Color.WHITE);
		// Uses the inherited lab field so the superclass can reach the label.
		lab = new JLabel(name);
		add(lab);
		updateUI();
	}
	
	@Override
	protected JToggleButton getOnOffButton() {
		// Always starts checked with the enabled icon, whatever the layers' state.
		JCheckBox b = new JCheckBox(Util.loadIcon("enabled.png"), true);
		b.setBorder(null);
		b.setBorderPainted(false);
		b.setFocusPainted(false);
		b.setBackground(Color.WHITE);
		b.setOpaque(false);
		b.setFocusable(true);
		b.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
			}
		});
		return b;
	}
	
}
