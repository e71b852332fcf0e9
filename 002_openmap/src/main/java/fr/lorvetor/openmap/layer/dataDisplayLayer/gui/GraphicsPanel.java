/*
 * Builds a Swing editor for the line and fill settings of a DrawingAttributes object. The left
 * column holds an optional Filled check box and the attributes' own GUI; the right column holds an
 * optional sample polygon drawn with the current stroke and paints. Ticking the box writes the
 * fill state back into the shared DrawingAttributes, sets the needToRefresh flag and repaints the
 * sample. Callers poll needToRefresh() and call setRefreshed() once they have redrawn.
 * toggleControlsDisplay can be called again to rebuild the layout.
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
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The panel for the Colors gui.
 */
public class GraphicsPanel extends JPanel implements ActionListener {

	protected JPanel panel;
	protected JCheckBox fillModeCB;
	protected DrawingAttributes drawingAttributes;
	// panel that draws a sample shape with the current drawing attributes
	protected JPanel samplePanel; 

	protected I18n i18n = new BasicI18n();;

	Box leftBox ;
	Box rightBox ;

	/**
	 * Keeps the preferred width while allowing the panel to grow vertically
	 * (hence the use of super.getMaximumSize().height).
	 */
	@Override
	public Dimension getMaximumSize() {
		return new Dimension(getPreferredSize().width , super.getMaximumSize().height );
	}

	public GraphicsPanel( DrawingAttributes da) {
		this(da, true);
	}

	public GraphicsPanel( DrawingAttributes da, boolean displayFillModeCB) {
		this(da, displayFillModeCB, true);
	}

	public GraphicsPanel( DrawingAttributes da, boolean displayFillModeCB, boolean displaySamplePanel) {
		this.setLayout(new BorderLayout());
		drawingAttributes=da;
		Color daFillPaint = (Color) da.getFillPaint();
		leftBox = Box.createVerticalBox();
		rightBox = Box.createVerticalBox();

		panel = new JPanel();

		if(displayFillModeCB) {
			fillModeCB = new JCheckBox(i18n.get(GraphicsPanel.class, "Filled", "Filled"));
			boolean fill = false;
			// The layer is "filled" if the fill color is not fully transparent
			// This is a convention (Java or OpenMap does not provide this "filled" flag).
			if(drawingAttributes.getFillPaint() instanceof Color) {
				// For example, alpha 0 leaves the box unchecked and any alpha from 1 to 255 checks
				// it; a fill paint that is not a Color also leaves it unchecked.
				fill = ((Color) drawingAttributes.getFillPaint()).getAlpha() > 0;
			}
			fillModeCB.setSelected(fill);

			// The panel itself handles the box's events in actionPerformed, which turns them into
			// setFilled calls.
			fillModeCB.addActionListener(this);
		}

		toggleControlsDisplay(da, displayFillModeCB, displaySamplePanel);
	}
	
	public void toggleControlsDisplay(DrawingAttributes da,
			boolean displayFillModeCB) {
		toggleControlsDisplay(da, displayFillModeCB, true);
	}
	
	/**
	 * Every container is emptied first, so repeated calls rebuild the layout instead of stacking
	 * duplicate components.
	 */
	public void toggleControlsDisplay(DrawingAttributes da,
			boolean displayFillModeCB, boolean displaySamplePanel) {
		
		panel.removeAll();
		removeAll();
		leftBox.removeAll();
		rightBox.removeAll();


		if(displayFillModeCB) {
			JPanel wrapFillCB = new JPanel();
			wrapFillCB.add(fillModeCB);
			leftBox.add(wrapFillCB);
		}
	
		panel.add(new JLabel(i18n.get(GraphicsPanel.class, "lines_colors", "Lines and colors")));
		panel.add(da.getGUI());
		
		leftBox.add(panel);
		
		ComponentSizer.fixComponentSize(rightBox, new Dimension(150, 100));		
		ComponentSizer.fixComponentSize(leftBox, new Dimension(150, 100));

		if (displaySamplePanel) {
			// Each rebuild replaces the samplePanel reference with a new 180-pixel square, so
			// updateSamplePanel always repaints the one currently shown.
			samplePanel = new RawSamplePanel(180);
			rightBox.add(samplePanel); 
		}

		this.add(leftBox, BorderLayout.WEST);
		this.add(rightBox, BorderLayout.EAST);

		// The attributes' fill paint menu is enabled only when the check box is shown and the
		// attributes are currently filled.
		da.setWithFillPaintMenu(displayFillModeCB && da.isFilled());
	}


	/**
	 * Adds a row with a label and a 20 by 20 color button to the inner panel and registers this
	 * panel as its listener. actionPerformed reacts only to the check box, so the caller handles
	 * the returned button's events.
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

	@Override
	public void actionPerformed(ActionEvent event) {
		if(event.getSource() == fillModeCB) {
			drawingAttributes.setFilled(fillModeCB.isSelected());
			// Flags the change so that whoever polls needToRefresh() redraws the layer with the
			// new fill state.
			needToRefresh=true;
			updateSamplePanel();
		}		
	}

	public void updateSamplePanel() {
		if(samplePanel != null) {
			samplePanel.repaint();
		}
	}
	/**
	 * Starts true, so the first poll reports a pending refresh even before any edit.
	 */
	boolean needToRefresh = true;
	public  boolean needToRefresh()
	{
		return needToRefresh;
	}
	public  void setRefreshed()
	{
		needToRefresh=false;
	}


	/**
	 * 
	 * raw component that is updated according to the panel attributes
	 * 
	 */
	class RawSamplePanel extends JPanel
	{

		/**
		 * the size of the painted area (in pixel)
		 */
		int size;

		public RawSamplePanel(int size)
		{
			super();// construct a DoubleBuffered panel
			this.size=size;
			ComponentSizer.fixComponentSize(this, new Dimension(size, size));

			initSample();
			this.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// Only clicks inside the sample polygon open the attributes' line and color
					// popup; clicks on the background do nothing.
					if( sample.contains(e.getX(), e.getY())) {
						drawingAttributes.showPopupLineAndColorMenu();
					}
				}
			});
			
		}

		private void initSample(){
			// Vertex coordinates are in pixels and lie within 10 to 110 horizontally and 6 to 80
			// vertically, so the shape fits inside the 180-pixel square.
			int xs[] = {20, 80, 110, 30, 10 };
			int ys[] = {10, 6, 50, 80, 60};
			sample = new Polygon(xs, ys, xs.length);

		}

		Polygon sample;

		public void paintComponent(Graphics g)
		{	
			Graphics2D g2 = (Graphics2D)g;

			// Paints over the whole area in the right column's background color, so the previous
			// sample does not show through.
			g.setColor(rightBox.getBackground());
			g.clearRect(0,0,size,size); 
			g.fillRect(0,0,size,size);

			g2.setStroke(drawingAttributes.getStroke());
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// The fill is drawn before the outline, so the border stays visible on top of it.
			g.setColor((Color) drawingAttributes.getFillPaint());
			g.fillPolygon(sample);

			g.setColor((Color) drawingAttributes.getLinePaint());
			g.drawPolygon(sample);
		}
	}	
}
