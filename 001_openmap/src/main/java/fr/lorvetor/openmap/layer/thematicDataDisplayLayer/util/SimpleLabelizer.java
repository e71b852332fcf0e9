package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.ColorFactory;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.LabelizerGUI;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicMouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMLabel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Offsetable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.VisuWithMouseListener;

import java.awt.Color;
import java.awt.Font;
import java.text.NumberFormat;
import java.util.Properties;

import javax.swing.JComponent;

/**
 * Builds the map labels for data objects. Interactive graphics, mouse listeners and refresh all go
 * to the visu given at construction, and a change in its own font sizer or offseter triggers a
 * refresh.
 */
public class SimpleLabelizer implements Offsetable, FontSizerListener, OffseterListener {

	//----------------------------------------------------------
	// XML Properties
	//----------------------------------------------------------

	public final static String dataColumnNamePropertyString = "dataColumnName";
	public final static String onOffPropertyString = "onOff";
	public final static String fontColorPropertyString = "fontColor";

	//----------------------------------------------------------
	// Fields
	//----------------------------------------------------------

	/** font sizing */
	protected FontSizer fontSizer;

	protected Offseter offseter;

	protected MutableString dataColumnName = new MutableString("data");

	private Color fontColor = null;

	/** true if the label is always on */
	public final boolean alwaysOn;

	/** true if the label is switched on */
	protected boolean onOff = false;

	private VisuWithMouseListener visu;

	//----------------------------------------------------------
	// Constructor
	//----------------------------------------------------------

	/**
	 * Creates a new SimpleLabelizer, always on
	 */
	public SimpleLabelizer(VisuWithMouseListener visu) {
		// Labels from this constructor can never be switched off.
		this(visu, true);
	}

	/**
	 * Creates a new SimpleLabelizer
	 * @param alwaysOn if true, the label is always on
	 */
	public SimpleLabelizer(VisuWithMouseListener visu, boolean alwaysOn) {
		this.visu = visu;
		this.alwaysOn = alwaysOn;

		fontSizer = new FontSizer();
		// The labelizer listens to its own sizer and offseter, so any change to either one redraws
		// the labels.
		fontSizer.addFontSizerListener(this);

		offseter = new Offseter();
		offseter.addOffseterListener(this);
	}


	//----------------------------------------------------------
	// Methods
	//----------------------------------------------------------

	/** return a new OMLabel from a dataObject */
	public OMLabel createOMLabel(Centroid centroid,Object dataValue, DataObject data, Projection proj) {
		return createOMLabel(centroid, dataValue, data, proj, false);
	}

	/** return a new OMLabel from a dataObject. Use x y for its position if xyRendering is true */
	public OMLabel createOMLabel(Centroid centroid,Object dataValue, DataObject data, Projection proj, boolean xyRendering) {
		return createOMLabel(centroid.getLat(), centroid.getLon(), dataValue, data, proj, xyRendering);
	}

	/** return a new OMLabel from a dataObject. Use x y for its position if xyRendering is true */
	public OMLabel createOMLabel(double lat, double lon, Object dataValue, DataObject data, Projection proj, boolean xyRendering) {
		// A null value produces no label, so callers must handle a null return.
		if(dataValue==null) {
			return null;
		}
		Offseter.OffsetLocation offset = offseter.getOffsetLocation(data);
		// Numbers use the default-locale NumberFormat, e.g. 1234.5 becomes "1,234.5" in an English
		// locale. Any other value uses its toString.
		String label = dataValue instanceof Number 
				? NumberFormat.getInstance().format(dataValue)
						: dataValue.toString();
		// With xyRendering, lat and lon are ignored and the label is placed from the offset values
		// alone.
		OMLabel oml = xyRendering
				? new OMLabel(this, offset.getId(), offset.getX(), offset.getY(), offset.getXMid(), offset.getYMid(), label, fontSizer.getFont(proj), alignment, angleInRadians)
				: new OMLabel(this, offset.getId(), lat, lon, offset.getX(), offset.getY(), offset.getXMid(), offset.getYMid(), label, fontSizer.getFont(proj), alignment, angleInRadians);
		// A null color leaves the label's default paint untouched.
		if(fontColor != null) {
			oml.setLinePaint(fontColor);
		}
		return oml;
	}

	/** retourne la visualisation */
	public VisuWithMouseListener getVisu() {
		return visu;
	}

	/** @return false - we have a simple color for the label */
	public boolean isAlwaysColorized() {
		return false;
	}

	/**
	 * True if the label is always on.
	 */
	public boolean isAlwaysOn() {
		return alwaysOn;
	}

	/** @return true if the label is on */
	public boolean isOnOff() {
		// alwaysOn overrides the stored flag, whatever onOff holds.
		return alwaysOn || onOff;
	}

	/** allume ou eteint le label */
	public void setOnOff(boolean on) {
		// This is ignored for an always-on label. Otherwise the GUI's enabled state is updated
		// before the redraw.
		if(alwaysOn)
			return;
		onOff = on;
		enableGUI();
		refresh();
	}

	/** utility function to (un)enable the gui*/
	protected void enableGUI() {
		// The GUI exists only after getLabelizerGUI has been called.
		if(labelizerGUI != null) {
			labelizerGUI.setEnabled(isOnOff());
		}
	}

	//----------------------------------------------------------
	public Color getFontColor() {
		return fontColor;
	}

	public void setFontColor(Color color) {
		this.fontColor = color;
	}


	//------------------------------------------------------------------------
	// Utilisation pour les labels

	/** alignement du label s'il est affiche */
	private int alignment = OMText.JUSTIFY_CENTER;

	/** rotation angle in radians */
	private double angleInRadians = 0;

	/** rotation angle in degrees */
	private double angleInDegrees = 0;

	/** set label alignment */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	/** return the label alignment */
	public int getAlignment() {
		return alignment;
	}

	/**
	 * The rotation angle of the label.
	 */
	public double getRotationAngle() {
		return angleInDegrees;
	}

	/** Set the rotation angle. */
	public void setRotationAngle(double degrees) {
		// Degrees are kept for getters and properties, and radians for OMLabel. Set both only
		// through this method so they stay in step.
		angleInDegrees = degrees;
		angleInRadians = Math.toRadians(degrees);
	}

	//------------------------------------------------------------------------
	// Font stuff

	/** @return the current font */
	public Font getFont() {
		return fontSizer.getFont();
	}

	/** set label font */
	public void setFont(Font font) {
		fontSizer.setFont(font);
	}

	/** @return the font chooser */
	public FontSizer getFontSizer() {
		return fontSizer;
	}

	//-------------------------------------------------------------------------
	/** @return the associated data Column Name */
	public MutableString getDataColumnName() {
		return dataColumnName;
	}

	//-------------------------------------------------------------------------
	// GUI GUI

	/** the labelizer gui */
	protected LabelizerGUI labelizerGUI;

	/** @return the labelizer gui */
	public LabelizerGUI getLabelizerGUI(DataStorageIterator dsi) {
		// The GUI is built once with the first iterator; later iterators are ignored.
		if(labelizerGUI == null) {
			labelizerGUI = new LabelizerGUI(this,dsi);
		}
		enableGUI();
		return labelizerGUI;
	}

	/** @return null - no GUI */
	public JComponent getGUI(DataStorageIterator dsi) {
		return null;
	}

	/** refresh the gui */
	public void refreshGUI(DataStorageIterator dsi) {
		offseter.refreshGUI(dsi);
		refreshLabelizerGUI();
	}

	/** refresh the gui */
	public void refreshLabelizerGUI() {
		if(labelizerGUI != null) {
			labelizerGUI.refreshGUI();
		}
	}

	/** set properties */
	public void setProperties(String prefix, Properties properties) {

		getFontSizer().setProperties(prefix, properties);

		// A missing property falls back to the default color string.
		setFontColor(ColorFactory.parseColor(properties.getProperty(prefix + fontColorPropertyString,"#FF000000")));

		// This goes through setRotationAngle so that the radians follow the degrees.
		setRotationAngle(PropUtils.doubleFromProperties(properties, prefix + rotationAnglePropertyString, 0.));
		alignment = PropUtils.intFromProperties(properties, prefix + alignmentPropertyString, OMText.JUSTIFY_CENTER);
		dataColumnName.set(properties.getProperty(prefix + dataColumnNamePropertyString,"data"));

		offseter.setProperties(prefix, properties);

		// This is assigned directly, so it neither enables the GUI nor refreshes. It is also
		// stored when alwaysOn, where isOnOff still reports true.
		onOff = Boolean.parseBoolean(properties.getProperty(prefix + onOffPropertyString,"false"));
	}

	public final static String rotationAnglePropertyString = "rotationAngle";
	public final static String alignmentPropertyString = "alignment";


	/**
	 * Get all the properties for this labelizer.  
	 * @param prefix property prefix
	 * @param properties Properties object
	 * @return properties Properties
	 */
	public Properties getProperties(String prefix, Properties properties) {

		properties = getFontSizer().getProperties(prefix, properties);

		properties.put(prefix + fontColorPropertyString, ColorFactory.getHexColorString(getFontColor()));

		properties.put(prefix + rotationAnglePropertyString, Double.toString(getRotationAngle()));        
		properties.put(prefix + alignmentPropertyString, Integer.toString(alignment));
		properties.put(prefix + dataColumnNamePropertyString, dataColumnName.get());

		properties = offseter.getProperties(prefix, properties);

		// The raw flag is saved rather than isOnOff, so it round-trips with setProperties.
		properties.put(prefix + onOffPropertyString, String.valueOf(onOff));

		return properties;
	}

	//----------------------------------------------------------
	// Listener pattern
	//----------------------------------------------------------

	public void fireLabelizerChanged() {
		refresh();
	}

	//--------------------------------------------------------------
	// Interface permettant de creer etc les objets de layer et graphics
	//--------------------------------------------------------------

	@Override
	public ThematicMouseControlPointsListener getMouseControlPointsListener() {
		return visu.getMouseControlPointsListener();
	}

	/**
	 * @return the map mouse listener of the visualisation
	 */
	@Override
	public MapMouseListener getMapMouseListener() {
		return visu.getMapMouseListener();
	}

	//----------------------------------------------------------
	// Offseter
	//----------------------------------------------------------

	@Override
	public Offseter getOffseter() {
		return offseter;
	}

	@Override
	public void offseterChanged(Offseter offseter) {
		// Only this labelizer's own offseter triggers a refresh.
		if(this.offseter == offseter){
			refresh();
		}
	}


	//--------------------------------------------------------------
	// InteractiveGraphicsCollector stuff
	//--------------------------------------------------------------

	@Override
	public void clearInteractiveGraphics() {
		visu.clearInteractiveGraphics();
	}

	@Override
	public void refresh() {
		visu.refresh();
	}

	@Override
	public OMGraphicList getInteractiveGraphics() {
		return visu.getInteractiveGraphics();
	}

	@Override
	public void addInteractiveGraphic(OMGraphic omg) {
		visu.addInteractiveGraphic(omg);
	}

	@Override
	public void removeInteractiveGraphic(OMGraphic omg) {
		visu.removeInteractiveGraphic(omg);
	}

	@Override
	public void removeGraphic(OMGraphic g) {
		visu.removeGraphic(g);		
	}

	public ThematicDataDisplayLayer getLayer()
	{
		return visu.getLayer();
	}

	@Override
	public void fontSizerChanged(FontSizer fs) {
		// Only this labelizer's own font sizer triggers a refresh.
		if(fs == getFontSizer()) {
			refresh();
		}
	}
}
