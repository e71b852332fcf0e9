/*
 * Builds a Swing editor for a ProportionalSymbol, where a group of radio buttons picks the drawing
 * mode and a CardLayout shows the matching controls: polygon spinners with a live sample, a
 * pictogram file chooser with a preview, or a column combo box. Each control writes its value
 * straight into the shared symbol and then repaints the sample. Mode changes go through setMode,
 * which stores the mode in the symbol, picks the card and toggles which spinners are visible. The
 * panel also acts as a GUIChangeListener for its file chooser, so picking a file updates both the
 * preview and the symbol's pictogram file.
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
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.ProportionalSymbol.type;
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

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ProportionalSymbolPanel
	extends JPanel	
	implements GUIChangeListener
{

	/**
	 * The symbol being edited; every listener in this panel reads from and writes to it.
	 */
	private ProportionalSymbol proportionalSymbol;
	
	/**
	 * Five rows of label/spinner pairs, filled in order by addNewSpinner.
	 */
	private JPanel sliderBox = new JPanel(new GridLayout(5, 2));
	private JPanel regularPolygonSamplePanel;
	
	private JComponent typePanel;
	private JPanel cards;
	
	// GUI objects for images display
	private JPanel cardPict;
	private JPanel cardPictos;
	private ImgPanel imgPanel;
	

	// The spinners used in this panel
   private JSpinnerAndLabel nbEdgesField;
   private JSpinnerAndLabel startAngleField;
   private JSpinnerAndLabel starCoefField;
   private JSpinnerAndLabel elemRadiusField;
   private JSpinnerAndLabel gapPercentageField;
	
   private FileNamePanel imgFilePanel;
   
	protected I18n i18n = Environment.getI18n();

	
	// Card names for GUI sub-panel alternatives
	static final String POLYPANEL = "card with poly spinners";
	static final String MULTIPOLYPANEL = "card with multi polys spinners";
	static final String PICTOPANEL = "card with picto panel";
	static final String PICTOSPANEL = "card with pictos panel";
		
	public ProportionalSymbolPanel(ProportionalSymbol symbol, DataStorageIterator dsi){
		this.proportionalSymbol = symbol;
		
		JPanel mainPan = new JPanel();
		mainPan.setLayout(new BorderLayout());
		
		mainPan.setBorder(BorderFactory.createEmptyBorder(1, 2, 0, 0));
		
		setLayout(new BorderLayout());
		add(mainPan, BorderLayout.CENTER);
		// The type panel is built before the cards exist, so its radio buttons only set their
		// initial selection here; setMode is applied at the end of the constructor.
		typePanel = buildTypePanel();
		
		
		// ----------------------------------------
      // Polygon controls & sample panel
		// ----------------------------------------
		
       regularPolygonSamplePanel = new RegularPolygonSamplePanel(50);
       final Dimension dim = new Dimension(50, 25);

       // Edge count runs from 3 to 21. Unlike the other spinners, this one also asks the symbol's
       // layer to refresh its graphics and GUI.
       nbEdgesField = addNewSpinner(sliderBox, i18n.get(this, "edgesLabel", "Nb edges"),
 				new SpinnerNumberModel(symbol.getNbEdges(), 3, 21, 1),
				new ChangeListener(){
					public void stateChanged(ChangeEvent e) {
						proportionalSymbol.setNbEdges(nbEdgesField.getValue());
						repaintSamplePanel();
						proportionalSymbol.getLayer().refreshGraphicsAndGUI();
					}

				}, dim	);
       
       // Rotation in degrees, 0 to 180 in steps of 5; the sample panel converts it to radians.
       startAngleField = addNewSpinner(sliderBox, i18n.get(this, "rotationLabel", "Rotation"),
 				new SpinnerNumberModel(proportionalSymbol.getStartAngle(), 0, 180, 5),
				new ChangeListener(){
					public void stateChanged(ChangeEvent e) {
						proportionalSymbol.setStartAngle(startAngleField.getValue());
						repaintSamplePanel();
					}

				}, dim	);
       
		
       starCoefField = addNewSpinner(sliderBox, i18n.get(this, "starCoefLabel", "Star coef."),
 				new SpinnerNumberModel(proportionalSymbol.getStarCoef(), 0, 100, 1),
				new ChangeListener(){
					public void stateChanged(ChangeEvent e) {
						proportionalSymbol.setStarCoef(starCoefField.getValue());
						repaintSamplePanel();
					}

				}, dim	);
		
		
		
       elemRadiusField = addNewSpinner(sliderBox, i18n.get(this, "radiusLabel", "Radius"),
 				new SpinnerNumberModel(proportionalSymbol.getElemRadius()*2, 0, 150, 5),
				new ChangeListener(){
					public void stateChanged(ChangeEvent e) {
						proportionalSymbol.setElemRadius   (elemRadiusField.getValue());
						repaintSamplePanel();
					}

				}, dim	);
       // Radius and gap only matter in MULTIPLE mode; setMode toggles them again whenever the mode
       // changes.
       elemRadiusField.setVisible(proportionalSymbol.getMode() == ProportionalSymbol.type.MULTIPLE);
		
       gapPercentageField = addNewSpinner(sliderBox, i18n.get(this, "gapLabel", "Gap"),
 				new SpinnerNumberModel(proportionalSymbol.getGapPercentage(), -100, 100, 5),
				new ChangeListener(){
					public void stateChanged(ChangeEvent e) {
						proportionalSymbol.setGapPercentage   (gapPercentageField.getValue());
						repaintSamplePanel();
					}

				}, dim	);
       gapPercentageField.setVisible(proportionalSymbol.getMode() == ProportionalSymbol.type.MULTIPLE);

	
		
		cards = new JPanel();
		cards.setLayout(new CardLayout());
		JPanel cardPoly = new JPanel();
		cardPoly.add(sliderBox);
		cardPoly.add(regularPolygonSamplePanel);
		
		
		cardPict = new JPanel(new BorderLayout());
		
		// ----------------------------------------
      // Pictogram file selection
		// ----------------------------------------
		
     
      // File panel
      imgFilePanel = new FileNamePanel(FileTypeDescription.IMG_DESCRIPTION, 
      										  proportionalSymbol.getPictogramFile(),
      										  "(.*)\\.(png|jpg|gif|bmp|svg)",
      										  this);
      
      cardPict.add(imgFilePanel, BorderLayout.NORTH);
		cardPict.add(buildImgPanel(70, proportionalSymbol.getPictogramFile()), BorderLayout.CENTER);

      // ----------------------------------------
      // Pictograms column selection
		// ----------------------------------------
		
     
		       
	   // -- Panel
      cardPictos = new JPanel();
      // label
      cardPictos.add(new JLabel(i18n.get(this, "pictoColumnName", "Column for pictograms")));
      
      // The panel is created before initColumnList runs, so that method skips its null branch
      // during construction.
      columnListPanel = new JPanel();
      initColumnList(dsi, symbol);     
      cardPictos.add(columnListPanel);

      
      cards.add(cardPoly, POLYPANEL);
      cards.add(cardPict, PICTOPANEL);
      cards.add(cardPictos, PICTOSPANEL);
      

		mainPan.add(typePanel, BorderLayout.NORTH);
		mainPan.add(cards, BorderLayout.CENTER);
		// Runs last so that every spinner and card exists; this shows the right card and spinner
		// set for the symbol's current mode.
		setMode(proportionalSymbol.getMode());		
	}

	/**
	 * Adds a label and then its spinner to comp, so in the two-column grid each label sits to the
	 * left of its spinner; the pair is returned so that both can be shown or hidden together.
	 */
	private JSpinnerAndLabel addNewSpinner(JComponent comp, String title, SpinnerNumberModel model, ChangeListener cl, Dimension dim){
		JSpinner spinner = new JSpinner(model);
		spinner.setMaximumSize(dim);
		spinner.setPreferredSize(dim);
		spinner.addChangeListener(cl);
		JLabel label = new JLabel(title);
		label.setVerticalAlignment(SwingConstants.TOP);
		comp.add(label);
		comp.add(spinner);
		
		return new JSpinnerAndLabel(spinner, label);
	}

	private JPanel columnListPanel;
	
	/**
	 * Rebuilds the combo box from scratch on each call; removeAll keeps repeated refreshes from
	 * stacking up combo boxes.
	 */
	private void initColumnList(final DataStorageIterator dsi, final ProportionalSymbol symbol){
		if(columnListPanel == null){
			symbol.getGUI(dsi);
		}
		columnListPanel.removeAll();

      // Column list creation
      JComboBox<String> columnList = new JComboBox<>(dsi.getDataColumnNames());

      if(symbol.getPictogramColumnName() != null & !"".equals(symbol.getPictogramColumnName())){
      	// The saved column is selected before the listener is attached, so this selection does not
      	// write back to the symbol.
      	columnList.setSelectedIndex(dsi.getIndexForColumnName(symbol.getPictogramColumnName()));
      } else {
      	// Default column choice if possible
      	if(dsi.getDataColumnNames()[0].length() > 0)
      		symbol.setPictogramColumnName(dsi.getDataColumnNames()[0]);
      }
      
      columnList.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent e){
            try{
               // If the index lookup throws ArrayIndexOutOfBoundsException, the error is swallowed
               // and the symbol's column name stays as it was.
               int index = ((JComboBox)e.getSource()).getSelectedIndex();
               symbol.setPictogramColumnName(dsi.getRealColumnName(index));
            } catch (ArrayIndexOutOfBoundsException e1) {}
         }
      });

      // Add the column list
      columnListPanel.add(columnList);
	}

	/**
	 * Called when the symbol changes from outside. The polygon modes only need a repaint of the
	 * sample, while the pictogram modes rebuild the column list so that it reflects the current
	 * data columns and selection.
	 */
	public void refreshGUI(final DataStorageIterator dsi, final ProportionalSymbol symbol) {
		switch(symbol.getMode()){

		case DISC:
		case POLY:
		case MULTIPLE:
			// Only repaint the sample
			repaintSamplePanel();
			break;
   	
		case PICTO:
		case PICTOS:
			// Refresh & select the right column
			initColumnList(dsi, symbol);
			break;
   	
   	
		default:
			// Nothing to do	
		}
		
	}

	/**
	 * The selection is set before the listener is added, so building the buttons never triggers
	 * setMode. Only the SELECTED event is handled, which stops the deselection of the previous
	 * button from calling setMode a second time.
	 */
	private void addNewRadioButton(JComponent component, String title, final type mode, ButtonGroup bgroup){
		JRadioButton rb = new JRadioButton(title);
		rb.setSelected(proportionalSymbol.getMode() == mode);
    	rb.addItemListener(new ItemListener(){
    		public void itemStateChanged(ItemEvent e) {
    			if(e.getStateChange() == ItemEvent.SELECTED)
    				setMode(mode);
				}
		});
		bgroup.add(rb);
		component.add(rb);
	}
	
	/**
	 * Builds one row with disc and polygon; other symbols also get the multiple button, plus a
	 * second row holding the two pictogram buttons. All buttons share one ButtonGroup, so only one
	 * mode can be selected at a time.
	 */
	private JComponent buildTypePanel(){
		Box box = Box.createVerticalBox();
	    JPanel tPanel = new JPanel();
	    tPanel.setBorder(BorderFactory.createEmptyBorder());
	    box.add(tPanel);

	    ButtonGroup bgroup = new ButtonGroup();
	    
	    addNewRadioButton(tPanel, i18n.get(this, "disc", "Disc"), type.DISC, bgroup);
	    
	    addNewRadioButton(tPanel, i18n.get(this, "poly", "Polygon"), type.POLY, bgroup);

	    if(proportionalSymbol instanceof ColoredProportionalSymbol){
	    	// Only disc and polygon for coloured symbols
	    	tPanel.setLayout(new GridLayout (1, 2));
	    } else {
	    	addNewRadioButton(tPanel, i18n.get(this, "multiple", "Group of polygones"), type.MULTIPLE, bgroup);
		    
		    // Pictogram radiobutton goes on the second line
		    tPanel = new JPanel();
		    tPanel.setBorder(BorderFactory.createEmptyBorder());
		    box.add(tPanel);
		    addNewRadioButton(tPanel, i18n.get(this, "picto", "Pictogram"), type.PICTO, bgroup);
	    
		    
		    addNewRadioButton(tPanel, i18n.get(this, "pictos", "Pictograms"), type.PICTOS, bgroup);
	    }
	    

	    return box;
	}
	
	/**
	 * Besides repainting the sample, updateUI refreshes this panel's look after spinner visibility
	 * or values have changed.
	 */
	public void repaintSamplePanel() {
		regularPolygonSamplePanel.repaint();
		updateUI();
	}
	
	/**
	 * The mode is stored in the symbol before the null check on cards, so a call made before the
	 * cards exist still records the mode.
	 */
	private  void setMode(type t){
		proportionalSymbol.setMode(t);
		if(cards == null) return;
		CardLayout cl = (CardLayout) cards.getLayout();
		
		switch (t) {
		case DISC:
			nbEdgesField.setVisible(false);
			startAngleField.setVisible(false);
			starCoefField.setVisible(false);
			elemRadiusField.setVisible(false);
			gapPercentageField.setVisible(false);
			
			repaintSamplePanel();
			cl.show(cards, POLYPANEL);
			break;
		case POLY:
			// Resyncs the edge spinner from the symbol before it is shown again.
			nbEdgesField.setValue(proportionalSymbol.getNbEdges());
			nbEdgesField.setVisible(true);
			startAngleField.setVisible(true);
			starCoefField.setVisible(true);
			elemRadiusField.setVisible(false);
			gapPercentageField.setVisible(false);

			repaintSamplePanel();
			
			cl.show(cards, POLYPANEL);
			break;
			
		case MULTIPLE:
			nbEdgesField.setValue(proportionalSymbol.getNbEdges());
			nbEdgesField.setVisible(true);
			startAngleField.setVisible(true);
			starCoefField.setVisible(true);
			elemRadiusField.setVisible(true);
			gapPercentageField.setVisible(true);
			repaintSamplePanel();
			cl.show(cards, POLYPANEL);
			break;
		case PICTO:
			cl.show(cards, PICTOPANEL);
			break;
		case PICTOS:
			cl.show(cards, PICTOSPANEL);
			break;
		}
		
		// Called for every mode, including PICTO and PICTOS, which skip the spinner updates.
		proportionalSymbol.updateDrawingConfPanelUI();
	}

	private JComponent buildImgPanel(int size, String pictoFileName) {
		imgPanel =  new ImgPanel(size, pictoFileName, true);
		imgPanel.setPreferredSize(new Dimension(size + 10, size + 10));
		imgPanel.setMaximumSize(new Dimension(size + 10, size + 10));
		return imgPanel;
	}
	
	/**
	 * Only events from the image file panel are handled. The preview is updated and repainted
	 * first, then the chosen path is stored in the symbol.
	 */
	@Override
	public void reloadFromGUI(GUIChangeEvent event) {
		Object source = event.getSource();
		
		if(source == imgFilePanel){
			
			String imgFile = imgFilePanel.getFilePath();
			imgPanel.setImg(imgFile);
			imgPanel.repaint();
			
			proportionalSymbol.setPictogramFile(imgFile);
		}
	}
	
	/**
	 * Previews the symbol's shape inside a square that is 2*size pixels wide, centred on (size,
	 * size), and uses the symbol's fill paint, line paint and stroke.
	 */
	class RegularPolygonSamplePanel extends JPanel{
		int size;
		public RegularPolygonSamplePanel(int sampleSize){
			size = sampleSize;
			setPreferredSize(new Dimension(2 * sampleSize, 2 * sampleSize));
		}

		/**
		 * The fill is drawn only when a fill paint is set, and the outline is drawn last so it
		 * stays on top of the fill. Both paints are cast to Color.
		 */
		private void drawRegularPoly(Graphics2D g, int nbEdges, float radius, int xOffset, int yOffset, float startAngle, int starCoef ){
			OMRegularPolygon sample = new OMRegularPolygon(null, "", 0d, 0d, xOffset, yOffset, -1, -1, nbEdges, radius, startAngle, starCoef);
			if(proportionalSymbol.getDrawingAttributes().getFillPaint() != null){
				g.setColor((Color) proportionalSymbol.getDrawingAttributes().getFillPaint());
				g.fillPolygon(sample.getXs(), sample.getYs(), sample.getXs().length);		
			}
			g.setColor((Color) proportionalSymbol.getDrawingAttributes().getLinePaint());
			g.drawPolygon(sample.getXs(), sample.getYs(), sample.getXs().length);
		}

		@Override
		public void paintComponent(Graphics g){
			int xOffset = size;
			int yOffset = size;
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);


			// Clear the background
			g2.clearRect(0, 0, getWidth(), getHeight());
			
			g2.setStroke(proportionalSymbol.getDrawingAttributes().getStroke());

			// Outside MULTIPLE mode, one shape of radius 20 is drawn at the centre. A disc is
			// approximated by a 25-edge polygon.
			if(proportionalSymbol.getMode() != type.MULTIPLE){
				// Draw a poly of conf specified size & shape
				// But a disc is a 25 edges polygon
				int nbEdges = proportionalSymbol.getMode() == type.DISC ? 25 : proportionalSymbol.getNbEdges();

				drawRegularPoly(g2, nbEdges, 
						20,
						xOffset, yOffset,
						(float) (proportionalSymbol.getStartAngle() *  Math.PI / 180),
						proportionalSymbol.getStarCoef());
			} else {
				// Draw a group of polys of conf specified size & shape
				int nbPolys = 3;

				// Diameter + gap
				int radius = proportionalSymbol.getElemRadius();
				// The gap is derived from the radius. For example, radius 10 at 50% gives gap 5,
				// so each element takes up width 25.
				int gap =  (int) (radius * proportionalSymbol.getGapPercentage() / 100d);

				int width = 2 * radius + gap;
				
				// "center"
				xOffset -= width  * ((nbPolys - 1) / 2);
				// Moves the start back by one step, since (3-1)/2 is 1, so the middle element of
				// the 3x3 grid lands on the centre. With size 50 and width 25, the elements sit at
				// 25, 50 and 75 on each axis.
				yOffset -= width  * ((nbPolys - 1) / 2);
				int xOffsetTmp = xOffset;
				
				for(int i = 0 ; i < nbPolys ; i++){
					for(int j = 0 ; j < nbPolys ; j++){
						drawRegularPoly(g2, 
								proportionalSymbol.getNbEdges(), 
								proportionalSymbol.getElemRadius(),
								xOffsetTmp, yOffset,  
								(float) (proportionalSymbol.getStartAngle() *  Math.PI / 180), 
								proportionalSymbol.getStarCoef());
						xOffsetTmp += width;
					}
					// Resets x to the first column and moves down one row after each row of three.
					xOffsetTmp = xOffset;
					yOffset += width;

				}

			}
			g2.dispose();
			
		}
	}
	
	
	
	/**
	 * Enable to show Images. It's used to show preview on panel.
	 */
	static class ImgPanel extends JPanel{

		private String img;
		private int size;

		ImgPanel(int size, String img, boolean flag){
			this.size = size;
			this.img = img;
		}

		/**
		 * The image is reloaded from the stored path on every paint, so setImg followed by repaint
		 * is enough to show a new file. A null path draws placeholder text instead. The image is
		 * centred horizontally 5 pixels from the top and scaled to size by size.
		 */
		public void paintComponent(Graphics g){

			g.clearRect(0, 0, this.getWidth(), this.getHeight());
			Image image = null;

			if(img!=null){
				image = new ImageIcon(img).getImage();
			}
			if(image == null){
				g.drawString("-" + Environment.getI18n().get(ProportionalSymbol.class, "noImage", "-no image-") + "-", 10, 40);
			}else{
				g.drawImage(image, (int)(getWidth()/2) - size/2, 5, size, size, this);
			}
		}

		public void setImg(String img){
			this.img = img;
		}
	}



}
