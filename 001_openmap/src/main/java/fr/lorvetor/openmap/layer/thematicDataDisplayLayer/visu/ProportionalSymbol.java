/*
 * Turns the rows of a data iterator into map symbols whose size comes from a SymbolResizer and
 * whose colour comes from the inherited colorizing. The symbols are discs, regular or star
 * polygons, multi-polygon groups or pictograms. generateGraphics walks the rows and places each
 * symbol at its geometry centroid or at offset x/y positions. It picks a graphic by mode, colours
 * it, sorts the list and stores MinMaxValues, which getLegend later needs to build the matching
 * legend. Settings are saved and restored under a property prefix, and most setters end in refresh
 * so the graphics are rebuilt. getGUI extends the parent GUI with the resizer panel, a
 * null-as-point checkbox and a drawing panel.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ProportionalSymbolPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ResizerPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicConfPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicGUI;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMDisc;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMMultiRegularPolygon;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMOffsetablePoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMPictogram;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMRegularPolygon;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMSizeableGraphicList;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableColorScaleLegend;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableDiscLegend;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableFrame;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableMultiRegularPolygonLegend;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeablePictoLegend;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableRegularPolygonLegend;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.DataSquareRootColumnValueComputer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MinMaxValues;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Offseter;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Resizer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ResizerListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.SymbolResizer;
import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Adds symbol sizing through the resizer field to the offset placement and colorizing of the
 * parent; it registers itself on that resizer so size changes made there also rebuild the
 * graphics.
 */
public class ProportionalSymbol extends OffsetableColorized implements ResizerListener{
	
	// Name for properties file / defines also attribute names
	public static final String showNullAsPointPropertyString = "showNullAsPoint";
	/**
	 * Each key is appended to the prefix given to setProperties and getProperties; the stored mode
	 * value is the name of a type constant such as DISC.
	 */
	public static final String modePropertyString = "mode";
	public static final String nbEdgesPropertyString = "nbEdges";
	public static final String starCoefPropertyString = "starCoef";
	public static final String startAnglePropertyString = "startAngle";
	public static final String pictogramFilePropertyString = "pictogramFile";
	public static final String pictogramColumnPropertyString = "pictogramColumn";
	public static final String elemRadiusPropertyString = "elemRadius";
	public static final String gapPercentagePropertyString = "gapPercentage";
	
	
	/**
	 * The type of the OpenMapGraphics that can be be displayed by this ThematicVisualization
	 * <ul>
	 * <li> {@link #DISC}
	 * <li> {@link #POLY} 
	 * <li> {@link #MULTIPLE}
	 * <li> {@link #PICTO} : single pictogram
	 * <li> {@link #PICTOS} : multiple pictograms
	 * </ul>
	 */
	public enum type {
		/**
		 * PICTO draws the image from pictogramFile for every row, PICTOS reads an image path per
		 * row from pictogramColumnName, and MULTIPLE builds an OMMultiRegularPolygon from the
		 * size, nbEdges, elemRadius and gapPercentage.
		 */
		DISC, POLY, MULTIPLE, PICTO, PICTOS
	}
	
	/**
	 * Path to the pictogram file if {@link #mode} equals PICTO
	 */
	private String pictogramFile = null;
	
	/**
	 * Indicate the column name containing pictograms if {@link #mode} equals PICTOS
	 */
	private String pictogramColumnName = null;

	
	/**
	 * getter for {@link Resizer} data column name
	 */
	public String getDataColumnName() {
		// The size column is held by the resizer, not by this object; the setter below refreshes
		// so the new column's values are drawn.
		return resizer.getDataColumnName();
	}

	/**
	 * setter for {@link Resizer} data column name
	 */
	public void setDataColumnName(String name) {
		resizer.setDataColumnName(name);
		refresh();
	}
	
	static public int nbDiscEdges = 21;
	static public int nbPolyEdges = 3; 
	
	/**
	 * The default of 21 matches the threshold used in generateGraphics and getLegend: in POLY
	 * mode, 21 or more edges with starCoef 0 or less are drawn as a disc.
	 */
	protected int nbEdges = 21;
	
	/**
	 * Any value above 0 keeps POLY mode drawing a polygon even at 21 or more edges; the value is
	 * passed unchanged to the polygon and legend graphics.
	 */
	protected int starCoef =  0;
	
	/** angle of the first edge in degree*/
	protected int startAngle = 45;
	
	/**
	 * Read when building graphics and legend only in MULTIPLE mode.
	 */
	protected int elemRadius = 5;

	/**
	 * Read only by the MULTIPLE map graphic, not by its legend.
	 */
	protected int gapPercentage = -10;
	
	/**
	 * if true show null values as point
	 */
	private boolean showNullAsPoint;
	
	/**
	 * used to build the legend
	 */
	protected MinMaxValues minMaxValues;
	
	/**
	 * 
	 * @return if true show null values as point (pixel width)
	 */
	protected boolean getShowNullAsPoint(){
		return  showNullAsPoint;
	}

	/**
	 * 
	 * @param b if true show null values as point (pixel width)
	 */
	protected void setShowNullAsPoint(boolean b){
		// Only a real change refreshes, so the checkbox listener firing with the current value
		// does not rebuild the graphics.
		if ( showNullAsPoint != b){
			Debug.message("ThematicDataDisplayLayer", "##ProportionalSymbolPanel "+
					"setShowNullAsPoint Changed " + b);
			showNullAsPoint =b;
			refresh();			
		}
	}

	protected JPanel dataPanel;
	
	/**
	 * Created in getGUI and null until then, which updateDrawingConfPanelUI checks before use.
	 */
	private ThematicConfPanel drawingConfPanel;


	public ProportionalSymbol(ThematicDataDisplayLayer layer, String name) {
		// Delegates with a translated type name, falling back to the given default text.
		this(layer, name, i18n.get(ProportionalSymbol.class,"proportionalSymbol"," Proportional symbol"));
	}
	
	/**
	 * Constructor of the ProportionalSymbol
	 * 
	 * @param layer
	 * @param name
	 * @param typeName
	 */
	public ProportionalSymbol(ThematicDataDisplayLayer layer, String name, String typeName) {
		super(layer, name, typeName);

		// Field initializers have already run when super returns, so this registers the default
		// SymbolResizer; its changes then reach resizerChanged.
		resizer.addResizerListener(this);
		
		// Default mode before any properties are loaded; setProperties replaces it.
		mode = type.DISC;
		
		interactive = true;
	}
	

	public void setProperties(String prefix, Properties properties) {
		// Parent settings are read first; most keys missing from properties fall back to the
		// current getter values, so a partial set keeps existing settings, while mode,
		// pictogramFile and pictogramColumnName take fixed defaults instead.
		super.setProperties(prefix, properties);

		showNullAsPoint = Util.isTrue(properties.getProperty(prefix+showNullAsPointPropertyString, "false"));
		
		resizer.setProperties(prefix, properties);
		
		// Enum.valueOf matches names case-sensitively and throws IllegalArgumentException for
		// anything not a type constant, e.g. "disc" in lowercase.
		mode = Enum.valueOf(type.class, properties.getProperty(prefix+modePropertyString,"DISC"));
		nbEdges = PropUtils.intFromProperties(properties, prefix+nbEdgesPropertyString, getNbEdges());
		startAngle = PropUtils.intFromProperties(properties, prefix+startAnglePropertyString, getStartAngle());
		starCoef= PropUtils.intFromProperties(properties, prefix+starCoefPropertyString, getStarCoef());
		pictogramFile = properties.getProperty(prefix+pictogramFilePropertyString,""); 
		pictogramColumnName = properties.getProperty(prefix+pictogramColumnPropertyString,"picto"); 
		elemRadius= PropUtils.intFromProperties(properties, prefix+elemRadiusPropertyString, getElemRadius());
		gapPercentage= PropUtils.intFromProperties(properties, prefix+gapPercentagePropertyString, getGapPercentage());
	}


	public Properties getProperties(String prefix, Properties properties) {
		// Writes the same prefixed keys that setProperties reads, so saving and then loading
		// restores the settings.
		properties= super.getProperties(prefix, properties);
		
		properties.put(prefix+showNullAsPointPropertyString,
				new Boolean(getShowNullAsPoint()).toString());
		
		properties = resizer.getProperties(prefix, properties);
		
		properties.put(prefix+modePropertyString,mode.name());
		properties.put(prefix+nbEdgesPropertyString, Integer.toString(getNbEdges()));
		properties.put(prefix+startAnglePropertyString, Integer.toString(getStartAngle()));
		properties.put(prefix+starCoefPropertyString, Integer.toString(getStarCoef()));
		// The pictogram file is written only in PICTO mode and only when set, the pictogram column
		// only in PICTOS mode; saving in another mode leaves those keys out.
		if (mode == type.PICTO){
			if (pictogramFile != null){
				properties.put(prefix+pictogramFilePropertyString,pictogramFile);
			}	
		}else if (mode == type.PICTOS){
			properties.put(prefix+pictogramColumnPropertyString, pictogramColumnName);
		}
		
		properties.put(prefix+elemRadiusPropertyString, Integer.toString(getElemRadius()));
		properties.put(prefix+gapPercentagePropertyString, Integer.toString(getGapPercentage()));
		
		return properties;
	}

	/**
	 * Create in memory the OpenMapGraphics to be displayed by this {@link ProportionalSymbol}
	 */
	public OMGraphicList generateGraphics(DataStorageIterator dsi) {
		// The parent's pass over dsi runs first; resizer.setMinMaxValue is then given the iterator
		// before any getSize call in the loop below.
		super.generateGraphics(dsi);
		
		try {
			resizer.setMinMaxValue(dsi);
			
			// Sized symbols go straight into omglPoly; one-pixel points collect in ompl, which is
			// appended as a single nested list at the end and only if it is not empty.
			OMSizeableGraphicList<OMGraphic> omglPoly = new OMSizeableGraphicList<OMGraphic>();
			
			OMGraphicList ompl = new OMGraphicList();
			
			// Control points from an earlier pass are dropped before the new graphics are built.
			mouseControlPointsListener.clearControlPoints();
			
			double lat, lon;
			
			// Converted once for all rows; the default 45 degrees gives about 0.785 radians.
			double startAngleInRadians  =  getStartAngleInRadians();  	

			offseter.isVisible();
		    offseter.isLineVisible();
			
			ImageIcon picto = null;
			// The single pictogram is loaded once per pass and the same icon is passed to every
			// PICTO graphic; in PICTOS mode each row loads its own image inside the loop.
			if (getMode() == type.PICTO && pictogramFile != null) {
				picto=Util.loadIcon(pictogramFile);
			}
			
			Centroid centroid;
			DataObject data;
			OMDataLocation omdl;
			int i = 0;
			while (dsi.hasNext()) {
				data = dsi.next();
				// In XY rendering nullCentroid is kept and its lat/lon are read, but the XY
				// constructors use only the offset x/y; otherwise rows lacking a location or a
				// centroid are skipped and get no graphic.
				centroid= nullCentroid;
				if (!getXyRendering()){
					omdl= data.getOMDataLocation(geometryColumnName);
					if (omdl==null)
						continue;
					
					centroid= omdl.getCentroid();
					
					if (centroid == null)
						continue;
					
				} 
				
				// Math.abs is applied to this value in every use below except the MULTIPLE case
				// and colorizeGraphic, which receive (int) radius as it is.
				double radius = resizer.getSize(data);
				
				lat= centroid.getLat();
				lon= centroid.getLon();
				
				// In XY rendering loc's x/y give the symbol position; otherwise lat/lon are passed
				// together with loc's x/y and mid-point values.
				Offseter.OffsetLocation loc = offseter.getOffsetLocation(data);
				
				OMGraphic p= null;

				
				// show 0 values as 1 pixel
				if( getShowNullAsPoint()
					&& (int) (Math.abs(radius) * 2) < 2){
					
						// A diameter (int)(|radius|*2) below 2 pixels draws a point whatever the
						// mode: radius 0.9 gives 1.8, cast to 1, so a 1-pixel OMOffsetablePoint
						// replaces the symbol.
						p = getXyRendering()?
							new OMOffsetablePoint(this ,
									loc.getId(), 
									loc.getX(), 
									loc.getY(), 
									1, resizer.getString(data)): 
										
							new OMOffsetablePoint(this ,
									loc.getId(), 
									lat, 
									lon, 
									loc.getX(), 
									loc.getY(),
									loc.getXMid(),
									loc.getYMid(),
									1, resizer.getString(data)); 
												// The point is still coloured below, since p is set.
												ompl.add(p);
				}
				
				else {
				
					// A case that builds nothing leaves p null, and the row is then neither added
					// nor coloured; no current type constant reaches default.
					switch (getMode()) {
					case PICTOS:
						if (pictogramColumnName != null 
							&& data.getData(pictogramColumnName) != null){
							
							// Rows with no value in the pictogram column get no graphic; the
							// value's toString is used as the image path.
							ImageIcon pictos = Util.loadIcon(data.getData(pictogramColumnName).toString());
							p = getXyRendering()?
								new OMPictogram(this, loc.getId(),
									loc.getX(), 
									loc.getY(), 
									pictos, 
									(int) (Math.abs(radius) * 2),
									resizer.getString(data)):
										
								new OMPictogram(this, 
									loc.getId(), 
									lat, 
									lon, 
									loc.getX(), 
									loc.getY(),
									loc.getXMid(),
									loc.getYMid(),
									pictos, 
									(int) (Math.abs(radius) * 2),
									resizer.getString(data));
						}
						
						break;
						
					case PICTO:
						if (pictogramFile != null){
							// picto was loaded before the loop; every row shares that same icon
							// and differs only in size and position.
							p = getXyRendering()?
								new OMPictogram(this, 
									loc.getId(),
									loc.getX(), loc.getY(), 
									picto, 
									(int) (Math.abs(radius) * 2), 
									resizer.getString(data)):
										
									new OMPictogram(this, 
										loc.getId(),
										lat, 
										lon, 
										loc.getX(), 
										loc.getY(),
										loc.getXMid(),
										loc.getYMid(),
										picto, 
										(int) (Math.abs(radius) * 2), 
										resizer.getString(data));
						}

						break;
					case DISC:
						p = getXyRendering()?
							new OMDisc(this, 
								loc.getId(),
								loc.getX(), 
								loc.getY(), 
								(int) (Math.abs(radius) * 2), 
								resizer.getString(data)):
									
							new OMDisc(this, 
								loc.getId(),
								lat, 
								lon, 
								loc.getX(), 
								loc.getY(),
								loc.getXMid(),
								loc.getYMid(), 
								(int) (Math.abs(radius) * 2), 
								resizer.getString(data));							
						break;
					case POLY:
						// many edges without star shape are drawn as a disc
						if(nbEdges < 21	|| starCoef > 0){
							// Example: nbEdges 6 builds a hexagon, nbEdges 21 with starCoef 0
							// falls to the disc branch, and nbEdges 21 with starCoef 2 stays a
							// star polygon; polygons take |radius| as a double, discs a
							// whole-pixel diameter.
							p = getXyRendering()?
								new OMRegularPolygon(this, 
										loc.getId(), 
										loc.getX(), 
										loc.getY(), 
										nbEdges, 
										Math.abs(radius), 
										startAngleInRadians, 
										starCoef,
										resizer.getString(data)):
											
								new OMRegularPolygon(this, 
										loc.getId(), 
										lat, 
										lon, 
										loc.getX(), 
										loc.getY(), 
										loc.getXMid(),
										loc.getYMid(),
										nbEdges, 
										Math.abs(radius), 
										startAngleInRadians, 
										starCoef,
										resizer.getString(data));
						}
						else
							p = getXyRendering()?
								new OMDisc(this, 
										loc.getId(), 
										loc.getX(), 
										loc.getY(), 
										(int) (Math.abs(radius) * 2), 
										resizer.getString(data)):
											
								new OMDisc(this, 
										loc.getId(), 
										lat, 
										lon,
										loc.getX(), 
										loc.getY(), 
										loc.getXMid(),
										loc.getYMid(),
										(int) (Math.abs(radius) * 2), 
										resizer.getString(data));

						break;
					case MULTIPLE:
						// Unlike the other modes the signed radius is truncated to int, e.g. 7.9
						// becomes 7, and is passed together with elemRadius and gapPercentage.
						p = getXyRendering() ?
								new OMMultiRegularPolygon(this, 
									loc.getId(),
									loc.getX(), 
									loc.getY(), 
									(int) radius,
									nbEdges, 
									elemRadius, 
									startAngleInRadians, 
									starCoef,
									gapPercentage,
									resizer.getString(data))
								:
								new OMMultiRegularPolygon(this, 
									loc.getId(),
									lat, 
									lon, 
									loc.getX(), 
									loc.getY(), 
									loc.getXMid(),
									loc.getYMid(),
									(int) radius,
									nbEdges, 
									elemRadius, 
									startAngleInRadians, 
									starCoef,
									gapPercentage,
									resizer.getString(data));
						break;
					default:
						p = null;
					}
					
					
					if (p != null) {
						omglPoly.add(p);
					}
				}
				
				// Colour is applied after the graphic is placed in its list, for points and
				// symbols alike, with radius truncated to int.
				if (p !=null)
					colorizeGraphic(p, data, (int) radius);
				
				
				i++;
			}
			
			if(ompl.size() > 0){
				omglPoly.add(ompl);
			}
			
			// Sorting happens once, after every row and the point list have been added.
			omglPoly.sort();

			// getLegend reads this; it stays null until a pass gets this far, and getLegend then
			// returns null.
			minMaxValues = MinMaxValues.createMinMaxValues(omglPoly);
			
			return omglPoly;
		} catch (Exception e) {
			// Any exception prints its trace and returns an empty list, so nothing is drawn for
			// this pass; minMaxValues keeps its value from an earlier successful pass.
			e.printStackTrace();
			return new OMGraphicList();
		}

	}
	
	/**
	 * Return if the {@link ProportionalSymbol} is ready to display its associated OpenMapGraphics;
	 * needs the parent to be ready (see {@link OffsetableColorized#isReady}) and,
	 * unless the resizer has a fixed size, a data column name that is neither null nor empty
	 * @return if the {@link ProportionalSymbol} is ready 
	 */
	public boolean isReady(){
		// With a fixed size no data column is needed, so only the parent check applies.
		if (resizer.getIsFixedSize()) {
			return super.isReady(); 
		}
		
		// Both a null and an empty column name make the symbol not ready.
		return	  super.isReady() && 
				  !"".equals(resizer.getDataColumnName()) && 
				   resizer.getDataColumnName() != null;
	}
	
	/**
	 * Return the properties to be fulfilled to have the {@link ProportionalSymbol} ready
	 * @return the properties to be fulfilled to have {@link #isReady}
	 */
	public String getMissingInfos(){
		// Builds the name followed by one translated label per empty setting, one per line, e.g.
		// the name then the geometry column label when geometryColumnName is empty.
		String mess = getName() + ":\n";
		
		if (geometryColumnName.equals("")) { 
			mess += i18n.get(this,"geometryColumnName","Geometry column name") + "\n";
		}
		if (resizer.getDataColumnName().equals("")) {
			mess += i18n.get(ResizerPanel.class,"dataColumnNameLabel","Data Column Name") + "\n";
		}													

		return mess;
	}
	
	public void updateDrawingConfPanelUI(){
		// drawingConfPanel exists only after getGUI has run.
		if ( drawingConfPanel != null ){
			drawingConfPanel.updateUI();
		}
		
	}

	
	/**
	 * Return the GUI of the parent completed with the resizer panel,
	 * a check box to show null values as points and the drawing panel
	 * (see {@link ProportionalSymbolPanel})
	 */
	public JComponent getGUI(DataStorageIterator dsi) {
		
		// The parent GUI is extended in place and returned, so each call adds the resizer and
		// drawing panels to the object the parent returns.
		thematicGUI = (ThematicGUI)super.getGUI(dsi);
		
		final JCheckBox showNullAsPointCB =
				new JCheckBox(
						i18n.get(this,"showNullAsPoint","Show Null As Point"));

		// The box starts from the current setting; its listener goes through setShowNullAsPoint,
		// which refreshes only on a real change.
		showNullAsPointCB.setSelected(getShowNullAsPoint());
		showNullAsPointCB.addItemListener( new ItemListener() {  

			public void itemStateChanged(ItemEvent e) {
				setShowNullAsPoint(
						((AbstractButton) e.getItemSelectable()).isSelected());

			}
		});

//		ResizerPanel
		
		ThematicConfPanel resizerConfPanel = (ThematicConfPanel) resizer.getGUI(dsi);
		
		JPanel wrapResize = new JPanel();
		// The resizer panel is wrapped in a plain JPanel inserted at index 2, and is also
		// registered with thematicGUI as a configuration panel.
		wrapResize.add(resizerConfPanel);
		
		thematicGUI.add(wrapResize,2);
		
		thematicGUI.addThematicConfigurationPanel(resizerConfPanel);
		
		JPanel pShowNull					= new JPanel(new BorderLayout());
		
		pShowNull.add(showNullAsPointCB,BorderLayout.WEST);
		
		pShowNull.setBorder(
				BorderFactory.createEmptyBorder(0, 50, 0, 0));
		
		// The checkbox row, indented 50 pixels on the left, goes into the resizer's proportional
		// GUI rather than directly into thematicGUI.
		resizer.getProportionalGUI().add(pShowNull);
		
//		ProportionalSymbolPanel
		
		
		if (proportionalSymbolPanel == null){
			// The drawing panel is built once and reused by later calls, while drawingConfPanel is
			// created anew on every call.
			proportionalSymbolPanel  = new ProportionalSymbolPanel(this,dsi);
		}

		drawingConfPanel = ThematicConfPanel.createThematicConfPanel(
				i18n.get(ProportionalSymbolPanel.class,
						"title",											
						"Drawing"), 
				proportionalSymbolPanel, 
				thematicGUI, false, 3);
		
		return thematicGUI;

	}

	
	
	/**
	 * Null until the first getGUI call; refreshGUI checks it before use.
	 */
	protected ProportionalSymbolPanel proportionalSymbolPanel = null;

	/**
	 * setter
	 * @param a
	 */
	public void setStartAngle(int a){
		// Each drawing setter stores its value without a range check and calls refresh; e.g.
		// setNbEdges(21) with starCoef 0 turns POLY symbols into discs.
		startAngle = a;
		refresh();
	}
	

	/**
	 * setter
	 * @param c
	 */
	public void setStarCoef(int c){
		starCoef = c;
		refresh();
	}
	
	/**
	 * setter
	 * @param n
	 */
	public void setNbEdges(int n){
		nbEdges = n;
		refresh();		
	}
	
	/**
	 * setter
	 * @param n
	 */
	public void setElemRadius(int n){
		elemRadius = n;
		refresh();		
	}
	
	/**
	 * setter
	 * @param g
	 */
	public void setGapPercentage(int g){
		gapPercentage = g;
		refresh();		
	}
	
	/**
	 * getter
	 * @return
	 */
	public int getStartAngle(){
		return startAngle;		
	}
	
	/**
	 * getter
	 * @return
	 */
	public double getStartAngleInRadians(){
		// Degrees to radians: 90 gives π/2, about 1.571.
		return startAngle * Math.PI/180; 
	}
	

	/**
	 * getter
	 * @return
	 */
	public int getStarCoef(){
		return starCoef;		
	}
	
	/**
	 * getter
	 * @return
	 */
	public int getNbEdges(){
		return nbEdges;		
	}
	
	/**
	 * getter
	 * @return
	 */
	public int getElemRadius(){
		return elemRadius;		
	}
	
	/**
	 * getter
	 * @return
	 */
	public int getGapPercentage(){
		return gapPercentage;		
	}
	
	/**
	 * Build the editable legend for the graphics displayed
	 * by this {@link ThematicVisualization}; null if no graphics were generated yet
	 */
	@Override
	public OMResizeableGraphic getLegend(Refreshable r, MouseControlPointsListener ml){

		// minMaxValues is set only by generateGraphics, so no legend exists before the first pass
		// that reaches its end.
		if (minMaxValues == null)
			return null;
		
		// The outer frame starts empty at 0,0 and is grown with extendBorder once its parts are
		// measured.
		OMResizeableFrame frame = new OMResizeableFrame(r, ml, 0, 0, 0, 0, "",
				true, getFullName());
		
		int frameWidth = 0;
		int frameHeight = 0;
		
		OMResizeableFrame symbolFrame= null;
		
		switch (getMode()) {
		case PICTOS:
			
			// There is no single image to show for per-row pictograms, so the legend is a regular
			// polygon with 4 edges, start angle π/4 and star coefficient 0.
			symbolFrame = 
				new OMResizeableRegularPolygonLegend(r, ml, 0, 0, resizer, minMaxValues,  
						4, Math.PI/4, 0, getDataColumnName(), 
						drawingAttributes.getLinePaint(),  
						drawingAttributes.getFillPaint(), getFullName());
			break;
			
		case PICTO:
			symbolFrame =new OMResizeablePictoLegend(r, ml, 0, 0, resizer, minMaxValues, getDataColumnName(), pictogramFile,
					drawingAttributes.getLinePaint(),  
					drawingAttributes.getFillPaint(), getFullName());
						
			((OMResizeablePictoLegend)symbolFrame).init(4, Math.PI/4, 0, getDataColumnName(), 
					drawingAttributes.getLinePaint(),  
					drawingAttributes.getFillPaint());
					break;
			
		case POLY:
			// Same threshold as generateGraphics, so the legend shows the same shape as the map.
			if(nbEdges < 21	|| starCoef > 0)
				symbolFrame = new OMResizeableRegularPolygonLegend(r, ml, 0, 0, resizer, minMaxValues,  
						nbEdges, getStartAngleInRadians(), starCoef, getDataColumnName(), 
						drawingAttributes.getLinePaint(),  
						drawingAttributes.getFillPaint(), getFullName());
			else
				symbolFrame =  new OMResizeableDiscLegend(r, ml, 0, 0, resizer, minMaxValues, getDataColumnName(), 
						drawingAttributes.getLinePaint(),  
						drawingAttributes.getFillPaint(), getFullName());			
			break;
			
		case DISC:
			symbolFrame = new OMResizeableDiscLegend(r, ml, 0, 0, resizer, minMaxValues, getDataColumnName(), 
					drawingAttributes.getLinePaint(),  
					drawingAttributes.getFillPaint(), getFullName());
			break;
			
		case MULTIPLE:
			
			// Receives resizer.getValuePerPixel instead of resizer and minMaxValues; the colour
			// scale and its texts are passed only when colorizing is on, otherwise null.
			symbolFrame =new OMResizeableMultiRegularPolygonLegend(r, ml, 0, 0, 
					nbEdges, 
					elemRadius, 
					startAngle* Math.PI/180, 
					starCoef,
					drawingAttributes.getLinePaint(),  
					drawingAttributes.getFillPaint(), 
					getDataColumnName(),
					resizer.getValuePerPixel(),
					getColorize()?colorizer.getColorScale():null, 
					getColorize()?colorizer.getColorsTexts():null, 
					colorDataColumnName.get(), getFullName());
					break;
		default:
			symbolFrame = null;
		}
		
		// Width and height start from the symbol part and stay 0 when there is none.
		if (symbolFrame != null){			
			frame.add(symbolFrame);
			frameWidth =  symbolFrame.getWidth();
			frameHeight = symbolFrame.getHeight();
		}
		
		if (getColorize()) {
			// Placed 10 pixels below the symbol part; width becomes the wider of the two and
			// height their sum, e.g. symbol 80x60 and scale 120x40 give 120 and 100.
			OMResizeableFrame colorScaleFrame = new OMResizeableColorScaleLegend(r, ml, 0, frameHeight + 10,
					colorizer.getColorScale(),  
					colorizer.getColorsTexts(),
					colorDataColumnName.get(), colorDataColumnName.get());
			
			frame.add(colorScaleFrame);
			
			frameWidth =  Math.max(colorScaleFrame.getWidth(), frameWidth);
			frameHeight += colorScaleFrame.getHeight();
		}
		
		frame.extendBorder(frameWidth, frameWidth + 20);
		
		frame.setVisuFrame(true);
		
		return frame;
	}

	/* (non-Javadoc)
	 * @see fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.ThematicVisualization#refreshGUI(fr.lorvetor.openmap.dataStorage.DataStorageIterator)
	 */
	@Override
	public synchronized void refreshGUI(DataStorageIterator dsi) { 
		
		// Parent GUI first, then the resizer's and the drawing panel's, each only if present.
		super.refreshGUI(dsi);
		
		if ( resizer!=null )
			resizer.refreshGUI(dsi );
		
		if (proportionalSymbolPanel != null)
			proportionalSymbolPanel.refreshGUI(dsi,this);

	}
	
	/**
	 * Call the refresh of the parent
	 * 
	 * @see OffsetableColorized#refresh()
	 */
	public void refresh() {
		// Rebuilding is done by the parent; every setter here, and resizerChanged, ends in this
		// call.
		super.refresh();

		if (proportionalSymbolPanel != null) {
			}
	}
	

	/**
	 * If the {@link Resizer} of the ProportionalSymbol is changed, refresh
	 * @see fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ResizerListener#resizerChanged(fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Resizer)
	 */
	public void resizerChanged(Resizer resizer) {
		// Only the resizer owned by this object triggers a refresh; events naming any other
		// Resizer are ignored.
		if (this.resizer == resizer){
		 	Debug.message("ThematicDataDisplayLayer", "##ProportionalSymbolPanel "+
					"resizerChanged");
			
		 	refresh();
		 	
			}
	}
	
	/**
	 * set the type of OpenMapGraphic to be displayed by 
	 * this {@link ThematicVisualization}
	 * 
	 * @param mode the type of the OpenMapGraphic
	 */
	public void setMode(type mode) {
		this.mode = mode;
		refresh();
	}
	
	/**
	 * get the type of OpenMapGraphic to be displayed by 
	 * this {@link ThematicVisualization}
	 * 
	 * @return the type of the OpenMapGraphic
	 */
	public type getMode() {
		return mode;
	}
	
	public void setPictogramFile(String pictogram){
		// In PICTO mode the image is loaded from this path at the start of each generateGraphics
		// pass.
		pictogramFile = pictogram;
		refresh();
	}
	
	public String getPictogramFile(){
		return pictogramFile;
	}
	
	public void setPictogramColumnName(String pictogram){
		// In PICTOS mode each row's value in this column is read as an image path.
		pictogramColumnName = pictogram;
		refresh();
	}
	
	public String getPictogramColumnName(){
		return pictogramColumnName;
	}
	

	
	/**
	 * Resizer chosen to have the width or radius of the symbol
	 */
	protected SymbolResizer resizer = new SymbolResizer(
			new DataSquareRootColumnValueComputer(""));
	
	/**
	 * Set by the constructor, setProperties and setMode; generateGraphics and getLegend switch on
	 * it to choose the graphic kind.
	 */
	private type mode;
	
	public SymbolResizer getResizer(){
		// Returns the very instance used for sizing, so changes made through it act on this symbol
		// directly.
		return resizer;
	}
	
}
