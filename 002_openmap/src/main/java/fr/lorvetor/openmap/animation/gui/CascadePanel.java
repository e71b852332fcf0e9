/*
 * Swing panel with one borderless button that shows and toggles the link state of an
 * AnimationDSChainCascade: a click calls toggleConnect, then picks the cascade0 or nocascade icon
 * from isConnected. turnIcon swaps between the two cascade icons on its own.
 */
package fr.lorvetor.openmap.animation.gui;

import fr.lorvetor.openmap.animation.AnimationDSChainCascade;
import fr.lorvetor.openmap.util.Util;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Represents Animation Cascade components. 
 * @see {@link AnimationDSChainCascade}
 *
 */
public class CascadePanel extends JPanel{
	private JButton button;
	/**
	 * When true, the next turnIcon call shows cascade1. Each call flips it, so the calls show
	 * cascade1, cascade0, cascade1 and so on.
	 */
	private boolean iconCascade=true;
	
	Icon cascade0 = Util.loadIcon("cascade.png");
	Icon cascade1 = Util.loadIcon("cascade2.png");
	
	Icon nocascade = Util.loadIcon("no-cascade.png");
	
	public CascadePanel(final AnimationDSChainCascade cascade){
		button = new JButton(cascade.isConnected()? cascade0 : nocascade);
		
		this.add(button);
		button.setBorder(null);
		button.setBackground(Color.gray);
		button.setOpaque(false);
		button.setFocusPainted(false);
		button.setBorderPainted(false);
		this.setBorder(null);

		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event){
				cascade.toggleConnect();
				button.setIcon(cascade.isConnected() ? cascade0 : nocascade );

			}
		});
	}
	
	public void turnIcon(){
		button.setIcon(iconCascade ? cascade1 : cascade0);
		iconCascade = ! iconCascade;
	}

}
