package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.ColorFactory;
import com.bbn.openmap.util.PropUtils;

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
 * Writes the value of a data column as a label at the location of the data, with a font
 * sized by the map scale, an alignment, a rotation angle and an offset (the labels can be
 * moved by the user). The labels belong to the graphics of a visu.
 */
public class Labelizer implements Offsetable, FontSizerListener, OffseterListener {

	public final static String dataColumnNamePropertyString = "dataColumnName";
	public final static String onOffPropertyString = "onOff";
	public final static String fontColorPropertyString = "fontColor";
	public final static String rotationAnglePropertyString = "rotationAngle";
	public final static String alignmentPropertyString = "alignment";

	/** font sizing */
	protected FontSizer fontSizer = new FontSizer();

	protected Offseter offseter = new Offseter();

	protected MutableString dataColumnName = new MutableString("data");

	private Color fontColor = null;

	/** true if the labels are always on */
	public final boolean alwaysOn;

	/** true if the labels are switched on */
	protected boolean onOff = false;

	/** alignment of the labels (OMText.JUSTIFY_LEFT, CENTER or RIGHT) */
	private int alignment = OMText.JUSTIFY_CENTER;

	/** rotation angle in degrees */
	private double angleInDegrees = 0;

	private VisuWithMouseListener visu;

	/**
	 * Creates a new Labelizer, always on.
	 */
	public Labelizer(VisuWithMouseListener visu) {
		this(visu, true);
	}

	/**
	 * @param visu the visu showing the labels
	 * @param alwaysOn if true, the labels are always on
	 */
	public Labelizer(VisuWithMouseListener visu, boolean alwaysOn) {
		this.visu = visu;
		this.alwaysOn = alwaysOn;
		fontSizer.addFontSizerListener(this);
		offseter.addOffseterListener(this);
	}

	// ----------------------------------------------------------
	// Labels
	// ----------------------------------------------------------

	/**
	 * @return a label showing the value of the data column of data, null if it has no value
	 */
	public OMLabel createOMLabel(double lat, double lon, DataObject data, Projection proj, boolean xyRendering) {
		return createOMLabel(lat, lon, data.getData(dataColumnName.get()), data, proj, xyRendering);
	}

	/**
	 * @param lat the latitude of the location
	 * @param lon the longitude of the location
	 * @param dataValue the value to show
	 * @param data the data (identifies the label for its offset)
	 * @param proj the projection (sizes the font), may be null
	 * @param xyRendering if true the label is placed in pixels at its offset
	 * @return a label showing dataValue, null if it is null
	 */
	public OMLabel createOMLabel(double lat, double lon, Object dataValue, DataObject data, Projection proj,
			boolean xyRendering) {
		if (dataValue == null) {
			return null;
		}
		Offseter.OffsetLocation offset = offseter.getOffsetLocation(data);
		String label = dataValue instanceof Number ? NumberFormat.getInstance().format(dataValue) : dataValue.toString();
		double angleInRadians = Math.toRadians(angleInDegrees);
		OMLabel oml = xyRendering
				? new OMLabel(this, offset.getId(), offset.getX(), offset.getY(), offset.getXMid(), offset.getYMid(),
						label, fontSizer.getFont(proj), alignment, angleInRadians)
				: new OMLabel(this, offset.getId(), lat, lon, offset.getX(), offset.getY(), offset.getXMid(),
						offset.getYMid(), label, fontSizer.getFont(proj), alignment, angleInRadians);
		if (fontColor != null) {
			oml.setLinePaint(fontColor);
		}
		return oml;
	}

	/** @return the visu showing the labels */
	public VisuWithMouseListener getVisu() {
		return visu;
	}

	/** @return true if the labels are always on */
	public boolean isAlwaysOn() {
		return alwaysOn;
	}

	/** @return true if the labels are on */
	public boolean isOnOff() {
		return alwaysOn || onOff;
	}

	/** Switch the labels on or off */
	public void setOnOff(boolean on) {
		if (alwaysOn) {
			return;
		}
		onOff = on;
		offseter.setEnabled(on);
		refresh();
	}

	public Color getFontColor() {
		return fontColor;
	}

	public void setFontColor(Color color) {
		fontColor = color;
	}

	/** @return the data column whose values are shown */
	public MutableString getDataColumnName() {
		return dataColumnName;
	}

	// ----------------------------------------------------------
	// Alignment, rotation, font
	// ----------------------------------------------------------

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public int getAlignment() {
		return alignment;
	}

	/** @return the rotation angle in degrees */
	public double getRotationAngle() {
		return angleInDegrees;
	}

	/** Set the rotation angle in degrees */
	public void setRotationAngle(double degrees) {
		angleInDegrees = degrees;
	}

	public Font getFont() {
		return fontSizer.getFont();
	}

	public void setFont(Font font) {
		fontSizer.setFont(font);
	}

	public FontSizer getFontSizer() {
		return fontSizer;
	}

	@Override
	public void fontSizerChanged(FontSizer fs) {
		if (fs == fontSizer) {
			refresh();
		}
	}

	/**
	 * The options of the labels changed: refresh the visu.
	 */
	public void fireLabelizerChanged() {
		refresh();
	}

	// ----------------------------------------------------------
	// GUI
	// ----------------------------------------------------------

	protected LabelizerGUI labelizerGUI;

	/** @return the panels setting the options of the labels */
	public LabelizerGUI getLabelizerGUI(DataStorageIterator dsi) {
		if (labelizerGUI == null) {
			labelizerGUI = new LabelizerGUI(this, dsi);
		}
		return labelizerGUI;
	}

	/** @return null: the gui is given by getLabelizerGUI */
	@Override
	public JComponent getGUI(DataStorageIterator dsi) {
		return null;
	}

	@Override
	public void refreshGUI(DataStorageIterator dsi) {
		offseter.refreshGUI(dsi);
	}

	// ----------------------------------------------------------
	// Properties
	// ----------------------------------------------------------

	@Override
	public void setProperties(String prefix, Properties properties) {
		fontSizer.setProperties(prefix, properties);
		setFontColor(ColorFactory.parseColor(properties.getProperty(prefix + fontColorPropertyString, "#FF000000"), true));
		setRotationAngle(PropUtils.doubleFromProperties(properties, prefix + rotationAnglePropertyString, 0.));
		alignment = PropUtils.intFromProperties(properties, prefix + alignmentPropertyString, OMText.JUSTIFY_CENTER);
		dataColumnName.set(properties.getProperty(prefix + dataColumnNamePropertyString, "data"));
		offseter.setProperties(prefix, properties);
		onOff = Boolean.parseBoolean(properties.getProperty(prefix + onOffPropertyString, "false"));
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = fontSizer.getProperties(prefix, properties);
		if (fontColor != null) {
			properties.put(prefix + fontColorPropertyString, ColorFactory.getHexColorString(fontColor));
		}
		properties.put(prefix + rotationAnglePropertyString, Double.toString(angleInDegrees));
		properties.put(prefix + alignmentPropertyString, Integer.toString(alignment));
		properties.put(prefix + dataColumnNamePropertyString, dataColumnName.get());
		properties = offseter.getProperties(prefix, properties);
		properties.put(prefix + onOffPropertyString, String.valueOf(onOff));
		return properties;
	}

	// ----------------------------------------------------------
	// Offsetable: the graphics are those of the visu
	// ----------------------------------------------------------

	@Override
	public Offseter getOffseter() {
		return offseter;
	}

	@Override
	public void offseterChanged(Offseter o) {
		if (o == offseter) {
			refresh();
		}
	}

	@Override
	public ThematicDataDisplayLayer getLayer() {
		return visu.getLayer();
	}

	@Override
	public ThematicMouseControlPointsListener getMouseControlPointsListener() {
		return visu.getMouseControlPointsListener();
	}

	@Override
	public MapMouseListener getMapMouseListener() {
		return visu.getMapMouseListener();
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

	@Override
	public void clearInteractiveGraphics() {
		visu.clearInteractiveGraphics();
	}

	@Override
	public void refresh() {
		visu.refresh();
	}
}
