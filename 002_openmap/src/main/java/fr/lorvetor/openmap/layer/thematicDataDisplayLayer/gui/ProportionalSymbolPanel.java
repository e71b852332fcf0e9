/*
 * Builds a Swing editor for a ProportionalSymbol that lets the user pick how symbols are drawn: as
 * a disc, a regular polygon, a single pictogram file, or pictograms from a chosen data column.
 * Each radio button calls setMode, which stores the mode in the symbol and switches a CardLayout
 * between three cards: polygon spinners with a live sample, an image file chooser with a preview,
 * and a column combo box. Spinner and combo listeners write straight into the shared
 * ProportionalSymbol. Image file changes come back through reloadFromGUI from the FileNamePanel.
 * refreshGUI lets the owner resync the panel that belongs to the current mode.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.event.GUIChangeEvent;
import fr.lorvetor.openmap.event.GUIChangeListener;
import fr.lorvetor.openmap.gui.FileNamePanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMRegularPolygon;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.ColoredProportionalSymbol;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.ProportionalSymbol;
import fr.lorvetor.openmap.util.propertyEditor.FileTypeDescription;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ProportionalSymbolPanel
	extends JPanel
	implements GUIChangeListener {
		
	/**
	 * Symbol being edited; every listener in this panel writes its changes into this one shared
	 * object.
	 */
	private ProportionalSymbol proportionalSymbol;
	
	/** the box that contains the slider(s) */
	private JPanel sliderBox = new JPanel(new GridLayout(3,2));

	/** the panel on which the sample of the regular polygon is drawn */
	private JPanel regularPolygonSamplePanel;
	
	/** panel containing all the choice of sample type */
	private JPanel cards, typePanel, cardPict, cardPictos;
	
	/** panel containing the pictogram */
	private ImgPanel imgPanel; 
	
	/** Components relative to the regular polygon */
	private JSpinner nbEdgesField, startAngleField, starCoefField;
	/**
	 * Mode selectors; rbPict and rbPictos are created only when the symbol is not a
	 * ColoredProportionalSymbol, and stay null otherwise.
	 */
	private JRadioButton rbDisc, rbPoly, rbPict, rbPictos;
	
	/** Components relative to the pictogram */
	private FileNamePanel imgFilePanel;

	/** i18n for translation */
	protected I18n i18n = Environment.getI18n();
	
	/** static final variables that represent the panels for the different types of sample */
	static final String POLYPANEL = "card with poly spinners";
	/**
	 * These names are the CardLayout keys used both when adding the cards and in setMode, so the
	 * two uses must match.
	 */
	static final String PICTOPANEL = "card with picto panel";
	static final String PICTOSPANEL = "card with pictos panel";
	
	/**
	 * Holds the column combo box; initColumnList empties and refills it on each call.
	 */
	private JPanel columnListPanel;
	
	/**
	 * Every card is built before the final setMode call. The radio preselection inside
	 * buildTypePanel fires setMode while cards is still null, so that earlier call only records
	 * the mode.
	 */
	public ProportionalSymbolPanel (
			ProportionalSymbol symbol,
			final DataStorageIterator dataStorageIterator) {
		
		proportionalSymbol = symbol;
		
		// Main Panel ---------------------------------------------------------
		JPanel mainPan = new JPanel();
		add(mainPan);
		mainPan.setLayout(new BorderLayout());

		// Type selection -----------------------------------------------------
		// a panel to select the type of sample
		typePanel = buildTypePanel();
		
		// Sample -------------------------------------------------------------
		// a panel with a colored regular polygon (used as sample)
		regularPolygonSamplePanel = new RegularPolygonSamplePanel(25);
		// Edge count runs from 3 to 21 in steps of 1; SpinnerNumberModel throws
		// IllegalArgumentException if the symbol's current value lies outside that range.
		SpinnerModel model = new SpinnerNumberModel(symbol.getNbEdges(), 3, 21, 1);
		nbEdgesField = new JSpinner(model);
		Dimension dim = new Dimension(50,25);
		nbEdgesField.setMaximumSize(dim);
		nbEdgesField.setPreferredSize(dim);
		nbEdgesField.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				proportionalSymbol.setNbEdges((Integer)nbEdgesField.getValue());
				repaintSamplePanel();
				// Only the edge count asks the layer to refresh its graphics; the rotation and
				// star listeners below repaint just the sample.
				proportionalSymbol.getLayer().refreshGraphicsAndGUI();
			}
		});
		JLabel lab1 = new JLabel(i18n.get(this, "edgesLabel", "Nb edges"));
		sliderBox.add(lab1);
		sliderBox.add(nbEdgesField);
		
		// Rotation in degrees, 0 to 180 by 5, converted to radians when the sample is drawn.
		model = new SpinnerNumberModel(proportionalSymbol.getStartAngle(), 0, 180, 5);
		startAngleField = new JSpinner(model);
		startAngleField.setValue(proportionalSymbol.getStartAngle());
		startAngleField.setMaximumSize(dim);
		startAngleField.setPreferredSize(dim);
		startAngleField.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				proportionalSymbol.setStartAngle((Integer)startAngleField.getValue());
				repaintSamplePanel();
			}
		});
		JLabel lab2 = new JLabel(i18n.get(this, "rotationLabel", "Rotation"));
		lab2.setVerticalAlignment(SwingConstants.TOP);
		sliderBox.add(lab2);
		sliderBox.add(startAngleField);
		
		// Star coefficient from 0 to 100 in steps of 1, passed unchanged to OMRegularPolygon.
		model = new SpinnerNumberModel(proportionalSymbol.getStarCoef(), 0, 100, 1);
		starCoefField = new JSpinner(model);
		starCoefField.setMaximumSize(dim);
		starCoefField.setPreferredSize(dim);
		starCoefField.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				proportionalSymbol.setStarCoef((Integer)starCoefField.getValue());
				repaintSamplePanel();
			}
		});
		JLabel lab3 = new JLabel(i18n.get(this, "starCoefLabel", "Star coef."));
		lab3.setVerticalAlignment(SwingConstants.TOP);
		sliderBox.add(lab3);
		sliderBox.add(starCoefField);
		
		cards = new JPanel();
		cards.setLayout(new CardLayout());
		
		// This card serves both disc and polygon modes; in disc mode setMode disables the spinners
		// rather than hiding the card.
		JPanel card1 = new JPanel();
		card1.add(sliderBox);
		card1.add(regularPolygonSamplePanel);
		
		cardPict = new JPanel(new BorderLayout());
		// The pattern matches names ending in .png, .jpg, .gif or .bmp. This panel is passed as
		// the GUIChangeListener, and reloadFromGUI handles events whose source is imgFilePanel.
		imgFilePanel = new FileNamePanel(
				FileTypeDescription.IMG_DESCRIPTION,
				proportionalSymbol.getPictogramFile(),
				"(.*)\\.(png|jpg|gif|bmp)", this);
		cardPict.add(imgFilePanel, BorderLayout.NORTH);
		cardPict.add(buildImgPanel(70, proportionalSymbol.getPictogramFile()), BorderLayout.CENTER);
		
		cardPictos = new JPanel();
		cardPictos.add(new JLabel(i18n.get(this, "pictoColumnName", "Column for pictograms")));
		columnListPanel = new JPanel();
		// Must run after columnListPanel is assigned, because initColumnList clears and fills it.
		initColumnList(dataStorageIterator, symbol);
		cardPictos.add(columnListPanel);
		
		cards.add(card1, ProportionalSymbolPanel.POLYPANEL);
		cards.add(cardPict, ProportionalSymbolPanel.PICTOPANEL);
		cards.add(cardPictos, ProportionalSymbolPanel.PICTOSPANEL);
		
		mainPan.add(typePanel, BorderLayout.NORTH);
		mainPan.add(cards, BorderLayout.CENTER);

		// Now that cards exists, this shows the card for the stored mode.
		setMode(proportionalSymbol.getMode());
	}
	
	/**
	 * Rebuilds the combo of data column names. A saved pictogram column is preselected by its
	 * index. With none saved, the first column name, if non-empty, becomes the symbol's column.
	 */
	private void initColumnList(final DataStorageIterator dataStorageIterator, final ProportionalSymbol symbol) {
		if(columnListPanel==null) // to call the method at the init
			symbol.getGUI(dataStorageIterator);
		
		columnListPanel.removeAll();
		JComboBox columnList = new JComboBox(dataStorageIterator.getDataColumnNames());
		
		if(	symbol.getPictogramColumnName()!=null & !"".equals(symbol.getPictogramColumnName())) {
			columnList.setSelectedIndex(dataStorageIterator.getIndexForColumnName(symbol.getPictogramColumnName()));
		}
		else if(dataStorageIterator.getDataColumnNames()[0].length()>0) // otherwise set the first column of the DataStorage
			symbol.setPictogramColumnName(dataStorageIterator.getDataColumnNames()[0]);
		
		columnList.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				try {
					int index = ((JComboBox)e.getSource()).getSelectedIndex();
					// Stores the name that getRealColumnName returns for the selected index, not
					// the combo's displayed string. An out-of-range index leaves the current
					// column unchanged.
					symbol.setPictogramColumnName( dataStorageIterator.getRealColumnName( index ) );
				} catch (ArrayIndexOutOfBoundsException ex) {
					// invalid selection: keep the current column
				}
			}
		});
		columnListPanel.add(columnList);
	}
	
	/**
	 * Polygon modes only need the sample redrawn. Pictogram modes rebuild the combo so it lists
	 * the iterator's current columns.
	 */
	public void refreshGUI (final DataStorageIterator dataStorageIterator, final ProportionalSymbol symbol) {
		switch (symbol.getMode()) {
		case DISC:
		case POLY:
			repaintSamplePanel();
			break;
		case PICTO:
		case PICTOS:
			initColumnList(dataStorageIterator, symbol);
			break;
		}
	}
	
	/**
	 * Build the panel which allows to select the type of sample
	 * @return the type selection panel
	 */
	private JPanel buildTypePanel() {
		// All buttons share one ButtonGroup, so one mode is selected at a time. Only SELECTED
		// events call setMode, so the DESELECTED event of the previous button does nothing.
		JPanel tPanel = new JPanel();
		ButtonGroup bgroup = new ButtonGroup();
		
		rbDisc = new JRadioButton(i18n.get(this, "disc", "Disc"));
		rbDisc.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange()==ItemEvent.SELECTED)
					setMode(ProportionalSymbol.type.DISC);				
			}			
		});
		bgroup.add(rbDisc);
		tPanel.add(rbDisc);
		rbPoly = new JRadioButton(i18n.get(this, "poly", "Polygon"));
		rbPoly.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange()==ItemEvent.SELECTED)
					setMode(ProportionalSymbol.type.POLY);				
			}			
		});
		bgroup.add(rbPoly);
		tPanel.add(rbPoly);
		
		/* If the layer is an instance of coloredProportionalSymbol,
		 * We only select symbol, not pictogram
		 */
		if( proportionalSymbol instanceof ColoredProportionalSymbol )
			tPanel.setLayout(new GridLayout(1,2));
		else {
			// Two rows of two: disc, polygon, pictogram, pictograms.
			tPanel.setLayout(new GridLayout(2,2));
			rbPict = new JRadioButton(i18n.get(this, "picto", "Pictogram"));
			rbPict.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED)
						setMode(ProportionalSymbol.type.PICTO);					
				}
			});
			bgroup.add(rbPict);
			tPanel.add(rbPict);
			rbPictos = new JRadioButton(i18n.get(this, "pictos", "Pictograms"));
			rbPictos.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED)
						setMode(ProportionalSymbol.type.PICTOS);					
				}
			});
			bgroup.add(rbPictos);
			tPanel.add(rbPictos);
		}
		
		// Preselects the stored mode, which fires the item listener; that setMode call returns
		// early because cards is not built yet.
		switch (proportionalSymbol.getMode()) {
		case DISC:
			rbDisc.setSelected(true);
			break;
		case POLY:
			rbPoly.setSelected(true);
			break;
		case PICTO:
			rbPict.setSelected(true);
			break;
		case PICTOS:
			rbPictos.setSelected(true);
			break;
		}
		
		return tPanel;
	}
	
	/**
	 * Repaints the sample, then updateUI resets this panel's UI delegate from the current look and
	 * feel.
	 */
	public void repaintSamplePanel() {
		regularPolygonSamplePanel.repaint();
		updateUI();
	}
	
	/**
	 * Writes the mode into the symbol before the null check, so it is recorded even during
	 * construction. DISC and POLY both show the polygon card.
	 */
	private void setMode(ProportionalSymbol.type type) {
		proportionalSymbol.setMode(type);
		if(cards==null)
			return;
		
		CardLayout cl = (CardLayout)(cards.getLayout());
		switch(type) {
		case DISC:
			nbEdgesField.setEnabled(false);
			startAngleField.setEnabled(false);
			starCoefField.setEnabled(false);
			repaintSamplePanel();
			cl.show(cards, ProportionalSymbolPanel.POLYPANEL);
			break;
		case POLY:
			// If the value differs, this fires the spinner listener, which writes it back and
			// refreshes the layer.
			nbEdgesField.setValue(proportionalSymbol.getNbEdges());
			nbEdgesField.setEnabled(true);
			startAngleField.setEnabled(true);
			starCoefField.setEnabled(true);
			repaintSamplePanel();
			cl.show(cards, ProportionalSymbolPanel.POLYPANEL);
			break;
		case PICTO:
			cl.show(cards, ProportionalSymbolPanel.PICTOPANEL);
			break;
		case PICTOS:
			cl.show(cards, ProportionalSymbolPanel.PICTOSPANEL);
			break;
		}
	}
	
	/**
	 * Preview drawn around the centre (size, size); for example, size 25 gives a 50x50 preferred
	 * size centred at (25,25).
	 */
	class RegularPolygonSamplePanel
	extends JPanel {
	int size;
	
	public RegularPolygonSamplePanel(int sampleSize) {
		size = sampleSize;
		setPreferredSize(new Dimension(2 * sampleSize, 2 * sampleSize));
	}
	
	/**
	 * The rotation is converted to radians before building the shape; for example, 45 degrees
	 * becomes 45·π/180 ≈ 0.785.
	 */
	public void paintComponent(Graphics g) {
		int xOffset = size;
		int yOffset = size;

		Graphics2D g2 = (Graphics2D)g;

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.clearRect(0, 0, getWidth(), getHeight());

		// a disc is drawn as a 22-edge polygon
		OMRegularPolygon sample = 
			new OMRegularPolygon(
					null,
					"",
					0,
					0,
					(proportionalSymbol.getMode() == ProportionalSymbol.type.DISC) ? 22 : proportionalSymbol.getNbEdges(),
							proportionalSymbol.getElemRadius(), xOffset, yOffset,
							(float)(proportionalSymbol.getStartAngle()*Math.PI/180.),
							proportionalSymbol.getStarCoef(), 
							false, false);

		// Fills only when a fill paint is set, while the outline is always drawn in the line
		// paint. Both paints are cast to Color.
		if(proportionalSymbol.getDrawingAttributes().getFillPaint()!=null) {
			g2.setColor((Color)proportionalSymbol.getDrawingAttributes().getFillPaint());
			g2.fillPolygon(sample.getXs(), sample.getYs(), sample.getXs().length);
		}
		g2.setColor((Color)proportionalSymbol.getDrawingAttributes().getLinePaint());
		g2.drawPolygon(sample.getXs(), sample.getYs(), sample.getXs().length);
	}
}

	/**
	 * Shows the pictogram file scaled to a size x size square, centred horizontally and 5 px from
	 * the top.
	 */
	static class ImgPanel 
	extends JPanel {
		private String img;
		private int size;
		
		ImgPanel (int size, String img, boolean dummy) {
			this.size = size;
			this.img = img;
		}
		
		public void paintComponent (Graphics g) {
			g.clearRect(0, 0, getWidth(), getHeight());
			
			Image image = null;
			if(img!=null)
				image = new ImageIcon(img).getImage();
			// With no file name, a placeholder text is drawn at (10,40) instead of an image.
			if(image==null)
				g.drawString("-" + Environment.getI18n().get(ProportionalSymbol.class, "noImage", "-no image-") + "-", 10, 40);
			else
				g.drawImage(image, getWidth()/2-size/2, 5, size, size, this);
		}
		
		/**
		 * Only stores the path; callers must repaint afterwards, as reloadFromGUI does.
		 */
		public void setImg (String img) {
			this.img = img;
		}
	}

	/**
	 * Build a panel with the text field containing the image file name to display
	 * @param size
	 * @param pictoFileName
	 * @return the panel to display the image
	 */
	private JComponent buildImgPanel(int size, String pictoFileName) {
		// Kept in imgPanel so reloadFromGUI can update it; 10 px of padding, so a size of 70 gives
		// an 80x80 panel.
		imgPanel = new ImgPanel(size, pictoFileName, true);
		imgPanel.setPreferredSize(new Dimension(size+10, size+10));
		imgPanel.setMaximumSize(new Dimension(size+10, size+10));
		return imgPanel;
	}

	/**
	 * Handles only events from the image file chooser: the new path updates and repaints the
	 * preview and is stored as the symbol's pictogram file. Events from any other source are
	 * ignored.
	 */
	public void reloadFromGUI(GUIChangeEvent event) {
		Object source = event.getSource();
		if(source == imgFilePanel) {
			String imgFile = imgFilePanel.getFilePath();
			imgPanel.setImg(imgFile);
			imgPanel.repaint();
			proportionalSymbol.setPictogramFile(imgFile);
		}
	}
}
