/*
 * Builds a Swing editor for a DrawingAttributes object: a left column with an optional fill check
 * box and the attributes' own line-and-color GUI, and a right column with an optional preview
 * polygon. The constructor creates the fill check box, then calls toggleControlsDisplay to lay out
 * both columns; that method can be called again to rebuild them. Toggling the check box writes the
 * fill flag into the shared DrawingAttributes, marks the panel as needing a refresh and repaints
 * the preview. The preview reads stroke, fill and line paint directly from that same object.
 */
package fr.lorvetor.openmap.layer.dataDisplayLayer.gui;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.omGraphics.DrawingAttributes;
import fr.lorvetor.openmap.util.ColorButton;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel to set the drawing attributes (lines and colors) of a feature,
 * with an optional fill check box and an optional sample preview.
 */
public class GraphicsPanel extends JPanel implements ActionListener {

	protected JPanel panel;
	protected JCheckBox fillModeCB;
	protected DrawingAttributes drawingAttributes;
	protected JPanel samplePanel;
	protected I18n i18n = new BasicI18n();
	protected Box leftBox, rightBox;
	
	/**
	 * Keeps the width at the preferred width while letting the height grow as far as the
	 * superclass allows, so a stretching parent layout cannot widen the panel.
	 */
	public Dimension getMaximumSize() {
		return new Dimension(getPreferredSize().width, super.getMaximumSize().height);
	}
	
	public GraphicsPanel(DrawingAttributes da) {
		this(da, true);
	}

	public GraphicsPanel(DrawingAttributes da, boolean displayFillModeCB) {
		this(da, displayFillModeCB, true);
	}
	
	public GraphicsPanel(DrawingAttributes da, boolean displayFillModeCB, boolean displaySamplePanel) {

		setLayout(new BorderLayout());
		drawingAttributes = da;
    Color daFillPaint = (Color)da.getFillPaint();
    
		leftBox = Box.createVerticalBox();
		rightBox = Box.createVerticalBox();
		panel = new JPanel();
	
		// The box starts checked only when the fill paint is a Color with a non-zero alpha; a
		// fully transparent or non-Color fill paint leaves it unchecked.
		if (displayFillModeCB) {
			fillModeCB = new JCheckBox(i18n.get(GraphicsPanel.class, "Filled", "Filled"));
			boolean fill = false;
			if (drawingAttributes.getFillPaint() instanceof Color)
				fill = ((Color) drawingAttributes.getFillPaint()).getAlpha() > 0;
			fillModeCB.setSelected(fill);
			fillModeCB.addActionListener(this);
		}

		toggleControlsDisplay(da, displayFillModeCB, displaySamplePanel);

	}
	
	public void toggleControlsDisplay(DrawingAttributes da, boolean displayFillModeCB) {
		toggleControlsDisplay(da, displayFillModeCB, true);
	}
	
	/**
	 * Every container is emptied first so repeated calls rebuild the layout instead of appending
	 * duplicates; with displayFillModeCB true it relies on the check box the constructor created.
	 */
	public void toggleControlsDisplay(DrawingAttributes da, boolean displayFillModeCB, boolean displaySamplePanel) {
		
		panel.removeAll();
		removeAll();
		leftBox.removeAll(); rightBox.removeAll(); 
		
		if (displayFillModeCB) {
			JPanel wrapFillCB = new JPanel(); wrapFillCB.add(fillModeCB);
			leftBox.add(wrapFillCB);
		}
		panel.add(new JLabel(i18n.get(GraphicsPanel.class, "lines_colors", "Lines and colors")));
		panel.add(da.getGUI());

		leftBox.add(panel);
		
		// Both columns get the same fixed 150 by 100 size, so the two sides stay the same size
		// whatever they hold.
		ComponentSizer.fixComponentSize(rightBox, new Dimension(150, 100));

		ComponentSizer.fixComponentSize(leftBox, new Dimension(150, 100));
		
		// allow sample panel to be removed
		if (displaySamplePanel) {
			// Each call that shows the preview builds a new 180-pixel square panel and stores it
			// in samplePanel.
			samplePanel = new RawSamplePanel(180);
			rightBox.add(samplePanel);
		}
		
		add(leftBox, BorderLayout.WEST);
		add(rightBox, BorderLayout.EAST);
		
		// The fill-paint menu is offered only when the check box is shown and the attributes are
		// already filled.
		da.setWithFillPaintMenu(displayFillModeCB && da.isFilled());

	}
	
	public void addToLeftBox(JComponent c) { leftBox.add(c); } 
	
	/**
	 * Adds a labelled color button to the panel.
	 * @return the created button
	 */
	protected ColorButton addButton(String name, Color color) {
		Box box = Box.createHorizontalBox();
		ColorButton button = new ColorButton(color);
		button.setPreferredSize(new Dimension(20, 20));
		button.setMaximumSize(new Dimension(20, 20));
		button.addActionListener(this);
		box.setAlignmentX(Component.RIGHT_ALIGNMENT);
		box.add(new JLabel(name), "label");
		box.add(button, "field");
		
		panel.add(box);
		
		return button;
	}
	
	public void actionPerformed(ActionEvent event) {
		// Only the fill check box is handled here; events from any other source change nothing.
		if (event.getSource() == fillModeCB) {
			drawingAttributes.setFilled(fillModeCB.isSelected());
			needToRefresh = true;
			updateSamplePanel();
		}
		
	}
	
	public void updateSamplePanel() { 
		// Does nothing until a preview has been built.
		if (samplePanel != null)
			samplePanel.repaint();
	}
		
	/** states whether this GraphicsPanel needs to be refreshed (redrawn) */
	boolean needToRefresh = true;
	
	/** inspect whether this GraphicsPanel needs to be refreshed (redrawn) */
	public boolean needToRefresh() { return needToRefresh; }
	/** set refresh state of this GraphicsPanel */
	public void setRefreshed() { needToRefresh = false; }
	
	/**
	 * Square preview that draws a fixed polygon with the current attributes; a click inside the
	 * polygon opens the attributes' line and color popup menu, and clicks elsewhere are ignored.
	 */
	class RawSamplePanel extends JPanel {
		
		int size;
		Polygon sample;
		
		public RawSamplePanel(int s) {
			
			size = s;

			ComponentSizer.fixComponentSize(this, new Dimension(s, s));

			initSample();

			addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (sample.contains(e.getX(), e.getY())) 
						drawingAttributes.showPopupLineAndColorMenu();
				}
			});

		}
		
		private void initSample() {
			// Five fixed vertices spanning x 10 to 130 and y 6 to 65, so the shape fits inside the
			// 180-pixel preview with a margin.
			int[] xs = { 20, 80, 130, 30, 10 };
			int[] ys = { 10, 6, 45, 65, 55 };
			sample = new Polygon(xs, ys, xs.length);
		}
		
		/** uses a graphicsContext to paint the drawingAttributes */
		public void paintComponent(Graphics g) {

		  Graphics2D g2 = (Graphics2D)g;

		  // Clears and then paints the whole square in the right column's background so earlier
		  // drawings do not show through.
		  g.setColor(rightBox.getBackground());
		  g.clearRect(0, 0, size, size);
		  g.fillRect(0, 0, size, size);

		  // set Stroke for the Graphics2D
		  g2.setStroke(drawingAttributes.getStroke());
		  g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		  // The fill is drawn before the outline so the line stays visible on top; both casts
		  // expect the paints to be Color instances.
		  g.setColor((Color)drawingAttributes.getFillPaint());
		  g.fillPolygon(sample);
		  
		  g.setColor((Color)drawingAttributes.getLinePaint());
		  g.drawPolygon(sample);

		}


	}

}
