/*
 * Provides a collapsible configuration panel whose toggle button moves between two positions. When
 * expanded, the button sits across the top with a horizontal title. When collapsed, it becomes a
 * narrow strip on the west edge with the title rotated to read upward. The button paints its own
 * rounded shape, text and arrow icon, choosing the layout from the outer panel's collapsed state
 * on every paint. Clicking the button flips between expand and collapse.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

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

public class VerticalThematicConfPanel extends ThematicConfPanel {
	
	public VerticalThematicConfPanel(String name) {
		super(name, 0);
		
		// Animation is turned off so that state changes apply at once. The pane is marked
		// collapsed before the button exists, and expand() then lays out the expanded state.
		collapsiblePane.setAnimated(false);
		collapsiblePane.setCollapsed(true);
		collapseButton = createCollapseButton();
		collapseButton.addActionListener(createCollapseButtonActionListener());
		// update display
		expand();
		collapsiblePane.setCollapsed(false);
	}
	
	public VerticalThematicConfPanel(String name, boolean fixed) {
		this(name);
		// fixedSize is set after this(name), so the constructor's expand() runs before it is set.
		this.fixedSize = fixed;
	}
	
	@Override
	public void expand() {
		fireOpened();
		// Adding the same button with a new BorderLayout constraint moves it from WEST to NORTH.
		add(collapseButton, BorderLayout.NORTH);
		ComponentSizer.fixComponentSize(collapseButton, new Dimension((int) CONTENT_DIMENSION.getWidth(), 25));
		collapseButton.setText(name);
		collapsiblePane.setCollapsed(false);
		if (content != null) {
			content.setVisible(true);
		}
	}

	@Override
	public void collapse() {
		fireClosed();
		add(collapseButton, BorderLayout.WEST);
		// When collapsed, the button becomes a strip 25 pixels wide and 170 pixels tall.
		ComponentSizer.fixComponentSize(collapseButton, new Dimension(25, 170));
		collapsiblePane.setCollapsed(true);
		if (content != null) {
			content.setVisible(false);
		}
	}

	@Override
	protected JToggleButton createCollapseButton() {
		return new VerticalJButton(name);
	}

	@Override
	protected ActionListener createCollapseButtonActionListener() {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				if (collapsiblePane.isCollapsed()) {
					expand();
				} else {
					collapse();
				}
			}
		};
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(Color.GRAY);
		g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 12, 12);
	}
	
	class VerticalJButton extends JToggleButton {
		
		public VerticalJButton(String name) {
			super(name);
			setBorderPainted(false);
			setContentAreaFilled(false);
		}
		
		@Override
		public void paint(Graphics g) {
			
			// The background is copied from the parent on every paint, so it keeps following the
			// parent's colour.
			this.setBackground(this.getParent().getBackground());
			// remove border
			this.setBorder(null);
			
			super.paint(g);
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (isCollapsed()) {
				
				g2d.setColor(buttonColor);
				g2d.fillRoundRect(0, 0, getWidth(), getHeight(), 12, 12);
				g2d.setColor(Color.GRAY);
				g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 12, 12);
				
				g2d.setColor(Color.BLACK);
				
				
				// The text is cleared so that paintComponent draws no horizontal label under the
				// rotated one.
				collapseButton.setText("");
				super.paintComponent(g);
				// Translating to the bottom-left corner and rotating by -90° makes x run upward
				// along the height. For a height of 170, the loop draws the name once, at x=5 with
				// baseline 15.
				g2d.translate(0, getHeight());
				g2d.rotate(-Math.PI/2);
				
				for (int x = 5; x < getHeight(); x += 300) {
					g2d.drawString(name, x, 15);
				}
				
				Image image = Util.loadIcon("doubleArrowDown.png").getImage();
				// g is the same rotated Graphics object, so this x of height-21 places the arrow
				// near the top of the strip.
				g.drawImage(image, getHeight() - 20 - 1, 5, this);
			} else {

				g2d.setColor(buttonColor);
				g2d.fillRoundRect(0, 0, getWidth(), getHeight(), 12, 12);
				g2d.setColor(Color.GRAY);
				g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 12, 12);
				collapseButton.setText(name);
				super.paintComponent(g);
				Image image = Util.loadIcon("doubleArrowLeft.png").getImage();
				g.drawImage(image, 5, 5, this);
			}	
			g2d.dispose();
		}
		
	}
}
