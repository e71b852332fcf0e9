/*
 * Wraps a given JXCollapsiblePane with a toggle button that expands and collapses it, and draws a
 * rounded black border around the whole panel. The pane's direction sets the layout. For LEFT, the
 * collapsed button sits to the west as a 25 by 170 strip with the name painted rotated, and
 * expanding moves it north as a bar as wide as the pane. For other directions the button stays
 * north. The vertical flag, shared by the click listener and the button's paint, picks the rotated
 * drawing. The panel starts collapsed.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.jdesktop.swingx.JXCollapsiblePane;

/**
 * <u>Description</u><br>
 * ce panneau permet d'afficher un collapsablePane comportant tous les options de configuration
 * de la thématique ainsi qu'un bouton de réduction / dépliement affichant le nom de la
 * thématique.<br>
 * <br>
 */
public class ThematicConfigurationPanel extends JPanel{
	protected JToggleButton button;
	protected final JXCollapsiblePane configPanel;
	private String name;
	/**
	 * True while a LEFT pane is collapsed; VerticalJButton.paint reads it to choose rotated
	 * drawing.
	 */
	private boolean vertical = true;
	public static final int V_HEIGHT = 170;
	public static final int H_HEIGHT = 25;
	/**
	 * Copied from the pane at construction; setDirection updates both this field and the pane.
	 */
	public JXCollapsiblePane.Direction direction;
	private int parentWidth;

	public ThematicConfigurationPanel(String name, final JXCollapsiblePane cp) {
		button = new VerticalJButton(name, Util.loadIcon("expand.png"));
		this.name = name;
		direction = cp.getDirection();
		button.setContentAreaFilled(false);
		button.setBorderPainted(false);
		
		configPanel = cp;
		setLayout(new BorderLayout());
		add(configPanel, BorderLayout.CENTER);

		// collapse positions the button before the pane is collapsed; for non-LEFT panes the
		// button width is taken from the pane's preferred width at this moment.
		collapse();
		configPanel.setCollapsed(true);
		button.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				// For LEFT panes the button is moved and resized before the pane flips state; for
				// other directions only the pane toggles, since the button already sits north.
				if (configPanel.isCollapsed()) {
					if (direction == JXCollapsiblePane.Direction.LEFT) {
						vertical = false;
						expand();
					}
					configPanel.setCollapsed(false);
				} else {
					if (direction == JXCollapsiblePane.Direction.LEFT) {
						vertical = true;
						collapse();
					}
					configPanel.setCollapsed(true);
				}
			}
		});
	}
	
	public void setDirection(JXCollapsiblePane.Direction direction) {
		this.direction = direction;
		configPanel.setDirection(direction);
		
		updateUI();
		configPanel.updateUI();
	}
	
	private void collapse() {
		if (direction == JXCollapsiblePane.Direction.LEFT) {
			// A component already in this container is removed before being re-added, so this
			// moves the button; the fixed size makes a strip 25 wide and 170 high.
			add(button, BorderLayout.WEST);
			button.setPreferredSize(new Dimension(H_HEIGHT, V_HEIGHT));
			button.setMinimumSize(new Dimension(H_HEIGHT, V_HEIGHT));
			button.setMaximumSize(new Dimension(H_HEIGHT, V_HEIGHT));
		} else {
			add(button, BorderLayout.NORTH);
			int pWidth = (int) configPanel.getPreferredSize().getWidth();
			button.setPreferredSize(new Dimension(pWidth, H_HEIGHT));
			button.setMinimumSize(new Dimension(pWidth, H_HEIGHT));
			button.setMaximumSize(new Dimension(pWidth, H_HEIGHT));
		}
	}

	private void expand() {
		// The bar takes the pane's current width and H_HEIGHT as its height.
		button.setPreferredSize(new Dimension((int) configPanel.getWidth(),
				H_HEIGHT));
		button.setMinimumSize(new Dimension((int) configPanel.getWidth(),
				H_HEIGHT));
		button.setMaximumSize(new Dimension((int) configPanel.getWidth(),
				H_HEIGHT));
		add(button, BorderLayout.NORTH);
		button.setText(name);
	}

	public void setButtonVisibility(boolean b) {
		button.setVisible(b);
	}

	public void setConfigPanelVisibility(boolean b) {
		configPanel.setVisible(b);
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setColor(Color.BLACK);
		g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 12, 12);
	}

	class VerticalJButton extends JToggleButton {
		public VerticalJButton(String name, ImageIcon icon) {
			super(name);
		}

		@Override
		public void paint(Graphics g) {
			setBackground(getParent().getBackground());
			setBorder(null);
			super.paint(g);

			Graphics2D g2d = (Graphics2D) g;
			// The text is cleared so super.paintComponent draws no horizontal label. The graphics
			// are then turned -90 degrees about the bottom-left corner so the name reads bottom to
			// top. In a 170-high strip, the image's x of 150 lands 20 pixels from the top.
			if (vertical && direction == JXCollapsiblePane.Direction.LEFT) {
				g2d.setColor(new Color(221, 221, 221, 255));
				g2d.fillRoundRect(0, 0, getWidth(), getHeight(), 12, 12);
				g2d.setColor(Color.BLACK);
				g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 12, 12);
				button.setText("");
				super.paintComponent(g);
				g2d.translate(0, getHeight());
				g2d.rotate(-Math.PI / 2);

				g2d.drawString(name, 5, 15);
				Image image = Util.loadIcon("expand.png").getImage();
				g.drawImage(image, 150, 5, this);
			} else {
				g2d.setColor(new Color(221, 221, 221, 255));
				g2d.fillRoundRect(0, 0, getWidth(), getHeight(), 12, 12);
				button.setText(name);
				super.paintComponent(g);
				Image image = Util.loadIcon("collapse.png").getImage();
				g.drawImage(image, 5, 5, this);
			}
			g2d.dispose();
		}
	}
}
