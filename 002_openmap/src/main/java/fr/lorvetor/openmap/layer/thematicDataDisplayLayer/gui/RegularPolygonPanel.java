/*
 * Shows spinners for a RegularPolygon's edge count, rotation and star coefficient beside a live
 * preview of the shape. Each spinner listener writes its value into the shared RegularPolygon and
 * repaints the preview, which rebuilds the shape from the object's current values. In multi mode
 * the preview draws a 3x3 grid, spaced by the element radius and gap percentage, instead of one
 * shape. The two-argument constructor sets multi after the one-argument constructor builds the
 * components. addToSliderBox lets callers append further label and control rows.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMRegularPolygon;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.RegularPolygon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RegularPolygonPanel
extends JPanel {

	/**
	 * Edited symbol; the spinners write into it, and the preview reads from it on every paint.
	 */
	private RegularPolygon layer;

	/** the box that contains the slider(s) */
	private JPanel sliderBox = new JPanel();

	/** the panel on which the sample of the regular polygon is drawn */
	private JPanel regularPolygonSamplePanel;

	protected I18n i18n = new BasicI18n();

	/**
	 * When true, the preview draws a grid. It is read only at paint time, so setting it after
	 * construction is enough.
	 */
	private boolean multi;

	/**
	 * Polygons per grid side; nbPolys / 2 shifts the start so the middle polygon sits on the
	 * centre.
	 */
	private static final int nbPolys = 3;

	public RegularPolygonPanel(RegularPolygon regularPolygon, boolean multi) {
		this(regularPolygon);
		this.multi = multi;
	}

	public RegularPolygonPanel(RegularPolygon regularPolygon) {
		super();
		layer = regularPolygon;

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createTitledBorder(""));

		// a panel with a colored regular polygon (used as sample)
		regularPolygonSamplePanel = new RegularPolygonSamplePanel(60);

		// Three rows of label and control; addToSliderBox raises the row count for extra pairs.
		sliderBox.setLayout(new GridLayout(3,2));

		Box sbox = Box.createHorizontalBox();
		SpinnerModel model = new SpinnerNumberModel(layer.getNbEdges(), 3, 21, 1);
		final JSpinner nbEdgesField = new JSpinner(model);
		nbEdgesField.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				layer.setNbEdges((Integer)nbEdgesField.getValue());
				repaintSamplePanel();				
			}
		});
		// GridLayout and Box place components in the order they are added, ignoring these string
		// constraints.
		sliderBox.add(new JLabel(i18n.get(this, "edgesLabel", "Nb edges")), "label");
		sbox.add(nbEdgesField, "field");
		sliderBox.add(sbox);

		sbox = Box.createHorizontalBox();
		model = new SpinnerNumberModel(layer.getStartAngle(), 0, 180, 5);
		final JSpinner startAngleField = new JSpinner(model);
		startAngleField.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				layer.setStartAngle((Integer)startAngleField.getValue());
				repaintSamplePanel();				
			}
		});
		sliderBox.add(new JLabel(i18n.get(this, "rotationLabel", "Rotation")), "label");
		sbox.add(startAngleField, "field");
		sliderBox.add(sbox);

		sbox = Box.createHorizontalBox();
		// Star coefficient spans 0 to 180 by 5 here, unlike 0 to 100 by 1 in
		// ProportionalSymbolPanel.
		model = new SpinnerNumberModel(layer.getStarCoef(), 0, 180, 5);
		final JSpinner starCoefField = new JSpinner(model);
		starCoefField.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				layer.setStarCoef((Integer)starCoefField.getValue());
				repaintSamplePanel();				
			}
		});
		sliderBox.add(new JLabel(i18n.get(this, "starCoefLabel", "Star coef.")), "label");
		sbox.add(starCoefField, "field");
		sliderBox.add(sbox);

		add(sliderBox);
		add(regularPolygonSamplePanel);
	}
	
	/**
	 * The row count is raised first so GridLayout keeps two columns. For example, with 8
	 * components and 3 rows it would compute 3 columns, but with 4 rows it keeps 2.
	 */
	public void addToSliderBox(JComponent label, JComponent slider) {
		GridLayout gLayout = (GridLayout) sliderBox.getLayout();
		gLayout.setRows(gLayout.getRows() + 1);
		sliderBox.add(label);
		sliderBox.add(slider);
		sliderBox.updateUI();
	}

	public void repaintSamplePanel() {
		regularPolygonSamplePanel.repaint();
	}

	class RegularPolygonSamplePanel
	extends JPanel {
		int size;

		public RegularPolygonSamplePanel(int sampleSize) {
			size = sampleSize;
			setPreferredSize(new Dimension(2 * sampleSize, 2 * sampleSize));
		}

		/**
		 * Builds the shape centred at (xOffset, yOffset) with startAngle in radians. It fills only
		 * when a fill paint exists, then outlines the shape in the line paint.
		 */
		private void drawRegularPoly(
				Graphics g,
				int nbEdges,
				float radius,
				int xOffset,
				int yOffset,
				float startAngle,
				int starCoef) {
			
			OMRegularPolygon sample = 
				new OMRegularPolygon(
						null,
						"",
						0,
						0,
						nbEdges,
								radius, xOffset, yOffset,
								startAngle,
								starCoef, 
								false, false);

			if(layer.getDrawingAttributes().getFillPaint()!=null) {
				g.setColor((Color)layer.getDrawingAttributes().getFillPaint());
				g.fillPolygon(sample.getXs(), sample.getYs(), sample.getXs().length);
			}
			
			g.setColor((Color)layer.getDrawingAttributes().getLinePaint());
			g.drawPolygon(sample.getXs(), sample.getYs(), sample.getXs().length);
		}

		public void paintComponent(Graphics g) {
			int xOffset = size;
			int yOffset = size;

			g.setColor(Color.white);
			g.clearRect(0, 0, getWidth(), getHeight());
			// White background inset by 5 px; for example, size 60 fills a 115x115 square starting
			// at (5,5).
			g.fillRect(5, 5, 2 * size - 5, 2 * size - 5);

			g.setColor(Color.blue);

			if (!multi) {
				drawRegularPoly(
						g,
						layer.getNbEdges(),
						layer.getElemRadius(),
						xOffset,
						yOffset,
						(float)(layer.getStartAngle() * Math.PI / 180),
						layer.getStarCoef());
			}
			else {
				// draw a 3x3 grid of polygons centered on the sample
				int radius = layer.getElemRadius();
				// gap is that percentage of the radius. For example, radius 10 and 50 percent give
				// a gap of 5, so centres are 2*10 + 5 = 25 apart.
				int gap = (int)(radius * layer.getGapPercentage() / 100);
				int width = 2 * radius + gap;

				// Shifts back one cell so the middle of the grid lands on (size, size); with size
				// 60 and width 25, the first centre is (35,35).
				xOffset -= width * (nbPolys / 2);
				yOffset -= width * (nbPolys / 2);
				
				int xOffsetTmp = xOffset;
				int i, j;
				for (i = 0 ; i < 3 ; i++) {
					for (j = 0 ; j < 3 ; j++) {
						drawRegularPoly(
								g,
								layer.getNbEdges(),
								layer.getElemRadius(),
								xOffsetTmp,
								yOffset,
								(float)(layer.getStartAngle() * Math.PI / 180),
								layer.getStarCoef());
						// Moves right one cell per column; after each row, x is reset and y steps
						// down one cell.
						xOffsetTmp += width;
					}
					xOffsetTmp = xOffset;
					yOffset += width;
				}
			}
		}
	}

}
