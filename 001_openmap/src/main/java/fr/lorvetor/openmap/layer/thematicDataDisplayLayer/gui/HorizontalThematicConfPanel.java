/*
 * A collapsible configuration panel whose header is a full-width toggle button with a horizontal
 * label and an arrow icon. expand and collapse fire the open or close notification before changing
 * the pane state, while a click on the header only flips the collapsed state. The panel and its
 * header paint themselves with rounded outlines.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

/**
 * Collapsed Pane with horizontal label.
 */
public class HorizontalThematicConfPanel extends ThematicConfPanel {

	/**
	 * Construct the panel with the given title.
	 */
	public HorizontalThematicConfPanel(String name) {
		super(name, 1);
		collapseButton = createCollapseButton();
		collapseButton.addActionListener(createCollapseButtonActionListener());
		add(collapseButton, BorderLayout.NORTH);
	}

	public HorizontalThematicConfPanel(String name, boolean fixed) {
		this(name);
		// Applied after the main constructor has built the header, overriding whatever fixedSize
		// it left.
		fixedSize = fixed;
	}

	@Override
	public void expand() {
		this.fireOpened();
		collapsiblePane.setCollapsed(false);
	}

	@Override
	public void collapse() {
		fireClosed();
		collapsiblePane.setCollapsed(true);
	}

	@Override
	protected JToggleButton createCollapseButton() {
		return new HorizontalJButton(name);
	}

	@Override
	protected ActionListener createCollapseButtonActionListener() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				collapsiblePane.setCollapsed(!isCollapsed());
			}
		};
	}

	/**
	 * Overriding paint method.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(Color.GRAY);
		// Drawn after the children, so the gray outline with 12-pixel arcs sits on top; the - 1
		// keeps the stroke inside the bounds.
		g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 12, 12);
	}

	/**
	 * Override class for rounded-jbutton
	 */
	class HorizontalJButton extends JToggleButton {
		public HorizontalJButton(String name) {
			super(name);
			this.setBorderPainted(false);
			this.setContentAreaFilled(false);
		}

		/**
		 * Each paint resizes the button to the parent's width and 25 pixels high and matches the
		 * parent background. It fills a rounded shape in buttonColor, paints the label over it,
		 * then draws an arrow at (5, 5): right when collapsed, down when expanded.
		 */
		public void paint(Graphics g) {
			// DANGER HARCODE
			this.setPreferredSize(new Dimension(getParent().getWidth(), 25));
			this.setMinimumSize(new Dimension(getParent().getWidth(), 25));
			this.setMaximumSize(new Dimension(getParent().getWidth(), 25));
			this.setBackground(getParent().getBackground());
			this.setBorder(null);
			super.paint(g);
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setColor(buttonColor);
			g2d.fillRoundRect(0, 0, this.getWidth(), this.getHeight(), 12, 12);
			collapseButton.setText(name);
			super.paintComponent(g);
			Image image = Util.loadIcon(isCollapsed() ? "doubleArrowRight.png" : "doubleArrowDown.png").getImage();
			g.drawImage(image, 5, 5, this);
			g2d.dispose();
		}
	}

}
