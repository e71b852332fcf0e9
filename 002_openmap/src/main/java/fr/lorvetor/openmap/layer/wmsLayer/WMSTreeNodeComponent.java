package fr.lorvetor.openmap.layer.wmsLayer;

import fr.lorvetor.openmap.gui.LayersTree;
import fr.lorvetor.openmap.gui.ThemaMapTreeNodeComponent;
import fr.lorvetor.openmap.util.Util;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

@SuppressWarnings("serial")
/**
 * WMSTreeNodeComponent est le composant d'arborescence associé à une couche
 * sous WMS. La checkbox est un bouton pour activer/desactiver l'affichage de
 * la couche.
 */
public class WMSTreeNodeComponent extends ThemaMapTreeNodeComponent {

	/**
	 * Visibility changes made through this object go straight into the parent WMSLayer's shared
	 * state map.
	 */
	protected DummyWMSLayer _wms;

	/**
	 * Constructeur d'instance.
	 * 
	 * @param tree l'objet d'affichage de l'arborescence
	 * @param wms la DummyWMSLayer associée à ce composant.
	 */
	public WMSTreeNodeComponent(LayersTree tree, DummyWMSLayer wms) {
		super(tree);

		_wms = wms;
		this.tree = tree;

		setBackground(Color.WHITE);

		add(getOnOffButton());
		add(new JLabel(getTVImageIcon()));
		lab = new JLabel(wms.name());
		add(lab);
		repaint();
	}

	/** Retourne l'icône TV */
	private ImageIcon getTVImageIcon() {
		return Util.loadIcon("visu/Raw.png");
	}

	@Override
	protected JToggleButton getOnOffButton() {
		// The icon and the checked state both come from isVisible, so the state must already hold
		// an entry for this name.
		JCheckBox b = new JCheckBox(_wms.isVisible() ? Util.loadIcon("enabled.png") : Util.loadIcon("disabled.png"),
				_wms.isVisible());
		b.setBorder(null);
		b.setBorderPainted(false);
		b.setFocusPainted(false);
		b.setBackground(Color.WHITE);
		b.setOpaque(false);
		b.setFocusable(true);

		b.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// The background turns light gray on the first toggle and stays that way.
				if (WMSTreeNodeComponent.this.getBackground() != Color.LIGHT_GRAY)
					WMSTreeNodeComponent.this.setBackground(Color.LIGHT_GRAY);

				JCheckBox bsource = (JCheckBox) e.getSource();
				if (e.getStateChange() == ItemEvent.SELECTED) {
					bsource.setIcon(Util.loadIcon("enabled.png"));
					// This only updates the shared map. getImagePart reads it on the next prepare.
					_wms.setVisible(true);
				} else {
					bsource.setIcon(Util.loadIcon("disabled.png"));
					_wms.setVisible(false);
				}
			}
		});
		return b;
	}
}
