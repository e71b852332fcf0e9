/*
 * Draws each data object that has a location and a centroid as a pie whose sector angles are the
 * shares of the color columns in their sum, sized either from one data column or from the sum.
 * generateGraphics computes the angles for each object and averages them into generalAngles.
 * getLegend then hands generalAngles to the pie legend, so the legend shows angles from the latest
 * generateGraphics call. The GUI adds a sum-sizing choice to the resizer combo and a color scale
 * panel whose change callback redraws the layer. refreshGUI trims the color column names to those
 * still present in the data, and that raises badLegendCache.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.AttributesColorScalePanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ColorScalePanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicConfPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicGUI;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMPie;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMSizeableGraphicList;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.ThematicDrawingAttributes;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableColorScaleLegend;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableDiscLegend;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableFrame;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeablePieLegend;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableText;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.AttributesNames;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScale;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScaleListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.DataSquareRootColumnValueComputer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.DataSquareRootSumColumnsValueComputer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.DataSumColumnsValueComputer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Offseter;
import fr.lorvetor.openmap.util.LorvetorPropUtils;
import fr.lorvetor.openmap.util.Util;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/***
 * Pie displays each data object as a pie chart whose sectors are the values of the color data columns, colored
 * through a ColorScale. Pie is an extension of Disc, so it inherits its GUI and sizing options.
 */
public class Pie extends Disc implements AttributesNames, ColorScaleListener {

	/**
	 * Property suffix whose value is a list split on runs of spaces or tabs when read, and joined
	 * with single spaces when written.
	 */
	public static final String colorDataColumnNamesPropertyString = "colorDataColumnNames";

	public static final String radiusIsSumPropertyString = "radiusIsSum";

	protected String[] colorDataColumnNames = new String[0];

	/**
	 * Average sector angle in degrees for each drawn color column, rebuilt by every
	 * generateGraphics run that has data columns; it has one slot per counted column.
	 */
	protected double[] generalAngles;

	/**
	 * Supplies one color per sector; its color number also caps how many color columns are used.
	 */
	protected ColorScale colorScale = new ColorScale();

	protected boolean radiusIsSum = false;// radius is proportionnel to the sum of colorDataColumnNames

	protected boolean badLegendCache = false;// true if colorDataColumnNames no longer match to Pie legend

	public static final int GAP = 10;

	public Pie(ThematicDataDisplayLayer layer, String name) {
		this(layer, name, i18n.get(Pie.class, "pie", "Pie"));
	}

	public Pie(ThematicDataDisplayLayer layer, String name, String typeName) {
		super(layer, name, typeName);
		interactive = true;
	}

	@Override
	protected void buildDrawingAttributes() {
		drawingAttributes = new ThematicDrawingAttributes(this, true, false, false, true, false);
	}

	@Override
	public void setProperties(String prefix, Properties properties) {
		super.setProperties(prefix, properties);
		colorScale.setProperties(prefix, properties);
		// A missing or empty property is handled by arrayFromProperties; the split pattern accepts
		// tabs as well as spaces.
		colorDataColumnNames = LorvetorPropUtils.arrayFromProperties(properties,
				prefix + colorDataColumnNamesPropertyString, "[ \t]+");
		// The current field value is the default, so a missing key leaves radiusIsSum unchanged.
		radiusIsSum = Util.isTrue(properties.getProperty(prefix + radiusIsSumPropertyString,
				new Boolean(radiusIsSum).toString()));
		drawingAttributes.setFillPaint(new Color(0, 0, 0, 0));// par defaut pas de fond
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		properties = colorScale.getProperties(prefix, properties);
		LorvetorPropUtils.arrayToPropertyString(properties, prefix + colorDataColumnNamesPropertyString,
				colorDataColumnNames, " ");
		properties.put(prefix + radiusIsSumPropertyString, new Boolean(radiusIsSum).toString());
		return properties;
	}

	/**
	 * 
	 * @return true if the radius of pie is the sum of colorDataColumnNames
	 */
	public boolean getRadiusIsSum() {
		return radiusIsSum;
	}

	/**
	 * Refreshes so the graphics are rebuilt with the new sizing mode.
	 */
	protected void setRadiusIsSum(boolean b) {
		radiusIsSum = b;
		refresh();
	}

	/**
	 * Draw empty Pie and not null Pie as OMSizeableGraphicList
	 */
	@Override
	public OMGraphicList generateGraphics(DataStorageIterator dsi) {
		// Control points belong to the previous graphics, so they are cleared before rebuilding.
		mouseControlPointsListener.clearControlPoints();
		// With no data columns an empty list is returned and generalAngles keeps its old value.
		if (dsi.getDataColumnNames().length == 0)
			return new OMGraphicList();
		// Only as many columns as the scale has colors become sectors: 5 names and 3 colors give 3
		// sectors, and the other 2 take no part in the angles or the sum.
		int length = colorDataColumnNames.length;
		if (length > colorScale.getColorNumber())
			length = colorScale.getColorNumber();
		if (radiusIsSum) {// circles proportional to the sum of colorDataColumnNames
			resizer.setDataColumnName("Sum");
			resizer.setDataValueComputer(new DataSquareRootSumColumnsValueComputer(colorDataColumnNames, length));
			resizer.setIsFixedSize(false);
		} else {
			// Falls back to the first data column when no sizing column is chosen.
			if (getDataColumnName() == null)
				resizer.setDataColumnName(dsi.getDataColumnNames()[0]);
			resizer.setDataValueComputer(new DataSquareRootColumnValueComputer(getDataColumnName()));
		}
		// The resizer range is set from the data before the drawing loop uses getSize.
		resizer.setMinMaxValue(dsi);
		// getValues returns length shares followed by their sum at index length.
		DataSumColumnsValueComputer colordc = new DataSumColumnsValueComputer(colorDataColumnNames, length);
		double[] values;
		generalAngles = new double[length];
		int nbPie = 0;// number of pies taken into account for the average angles
		OMSizeableGraphicList omglDiscs = new OMSizeableGraphicList();// all Pies
		OMGraphicList ompl = new OMGraphicList();// null Pies drawn as points
		while (dsi.hasNext()) {
			DataObject data = dsi.next();
			OMDataLocation omdl = data.getOMDataLocation(geometryColumnName);
			if (omdl == null)
				continue;
			Centroid centroid = omdl.getCentroid();
			if (centroid == null)
				continue;
			values = colordc.getValues(data);
			// An object with a null value is skipped before nbPie is counted, so it does not weigh
			// on the average angles.
			if (values == null) {
				Debug.message("ThematicDataDisplayLayer", "no Pie because of a null value ");
				continue;
			}
			// the last value is the sum of the others
			double sum = values[length];
			boolean zeroValues = true;
			for (int i = 0; i < length; i++) {
				// Shares become degrees: 1, 2 and 1 with sum 4 give 90, 180 and 90. A zero sum
				// yields NaN or infinite angles, and NaN counts as zero here.
				values[i] = values[i] * (360.0 / sum);
				if (values[i] != 0 && !Double.valueOf(values[i]).isNaN())
					zeroValues = false;
			}
			// All-zero pies are still counted, so they pull the averages down even though they are
			// not drawn.
			nbPie++;
			// NaN angles are left out so that a zero-sum object cannot turn the averages into NaN.
			for (int i = 0; i < length; i++)
				if (!Double.isNaN(values[i]))
					generalAngles[i] += values[i];
			if (zeroValues)
				continue;
			OMGraphic disc;
			// In sum mode the size comes from the raw sum; otherwise the resizer reads its own
			// column from the object.
			double radius = radiusIsSum ? resizer.getSize(sum) : resizer.getSize(data);
			// A radius near zero is drawn as a 1-pixel point at the centroid when that option is
			// on, and such points are kept in a separate list.
			if (Math.abs(radius) < 0.001 && getShowNullAsPoint()) {
				disc = new OMPoint(centroid.getLat(), centroid.getLon(), 1);
				ompl.add(disc);
			} else {
				Offseter.OffsetLocation loc = offseter.getOffsetLocation(data);
				// The zoomable pie takes the radius directly. The fixed pie takes the offset
				// position and an integer diameter, so a radius of 7.6 becomes 15.
				disc = getZoomableSymbol() ? new OMPie(this, loc.getId(), centroid.getLat(), centroid.getLon(),
						Math.abs(radius), length, values, colorScale, radiusIsSum ? String.valueOf(sum) : resizer
								.getString(data)) : new OMPie(this, loc.getId(), centroid.getLat(), centroid.getLon(), loc
						.getX(), loc.getY(), loc.getXMid(), loc.getYMid(), (int) (Math.abs(radius) * 2), length, values,
						colorScale, radiusIsSum ? String.valueOf(sum) : resizer.getString(data));
				omglDiscs.add(disc);
			}
			// A negative radius is marked by drawing the outline in the negated line color.
			disc
					.setLinePaint(radius >= 0 ? drawingAttributes.getLinePaint() : ColorScale
							.negative((Color) drawingAttributes.getLinePaint()));
			disc.setStroke(drawingAttributes.getStroke());
			disc.setMatted(getDrawingAttributes().isMatted());
			disc.setMattingPaint(getDrawingAttributes().getMattingPaint());
		}
		// When nbPie is 0 each average becomes 0/0, which is NaN.
		for (int i = 0; i < generalAngles.length; i++)
			generalAngles[i] = (generalAngles[i] / nbPie);
		// All null-value points are added as one nested list behind the pies.
		if (ompl.size() > 0)
			omglDiscs.add(ompl);
		omglDiscs.sort();
		return omglDiscs;
	}

	@Override
	public JComponent getGUI(DataStorageIterator dsi) {
		// The GUI is built once and then reused.
		if (thematicGUI != null)
			return thematicGUI;
		thematicGUI = (ThematicGUI) super.getGUI(dsi);
		graphicsPanelToggleControlsDisplay(false);
		resizer.setShowNullAsPoint(showNullAsPointCB);
		final JComboBox<String> combo = resizer.getComboSize();
		// The sum choice is the last combo item, and only selecting that last item turns
		// radiusIsSum on.
		combo.addItem(i18n.get(this, "radiusIsSumButton", "Proportional to the sum"));
		if (radiusIsSum)
			combo.setSelectedIndex(combo.getItemCount() - 1);
		combo.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				setRadiusIsSum(combo.getSelectedIndex() == combo.getItemCount() - 1);
				resizer.setDataColumnName("Sum");
			}
		});
		colorScalePanel = new AttributesColorScalePanel(colorScale, this);
		// The color panel offers only the columns that are not already used as color columns.
		colorScalePanel.setAvailableNames(getNoColorDataColumnNames(dsi));
		Debug.message("ThematicDataDisplayLayer",
				"**Pie: getGUI() getNoColorDataColumnNames(dsi) " + getNoColorDataColumnNames(dsi));
		colorScalePanel.addColorScaleListener(this);

		final ThematicConfPanel pieConfPan = ThematicConfPanel.createThematicConfPanel(i18n.get(this, "classification",
				"Classification"), false);
		JPanel wrapClassif = new JPanel();
		wrapClassif.add(pieConfPan);

		pieConfPan.setContent(colorScalePanel);
		thematicGUI.addThematicConfigurationPanel(pieConfPan);
		thematicGUI.add(wrapClassif);
		return thematicGUI;
	}

	private boolean isAColorDataColumnNames(String columnName) {
		// Only the first colorNumber names count, which matches the cap in generateGraphics.
		for (int i = 0; i < colorDataColumnNames.length && i < colorScale.getColorNumber(); i++)
			if (colorDataColumnNames[i].equals(columnName))
				return true;
		return false;
	}

	/**
	 * Marks the legend as stale without redrawing.
	 */
	public void setColorDataColumnNames(String[] colorDataColumnNames) {
		this.colorDataColumnNames = colorDataColumnNames;
		badLegendCache = true;
	}

	@Override
	public int getNamesNumber() {
		return colorDataColumnNames.length;
	}

	@Override
	public String getName(int i) {
		// An out-of-range index gives an empty string rather than an exception.
		return i >= 0 && i < colorDataColumnNames.length ? colorDataColumnNames[i] : "";
	}

	private OMResizeableFrame frame = null;

	private OMResizeableColorScaleLegend pieLegend = null;

	protected AttributesColorScalePanel colorScalePanel;

	/**
	 * Create a Frame with a text and a Pie
	 */
	@Override
	public OMResizeableGraphic getLegend(Refreshable r, MouseControlPointsListener ml) {
		// The disc legend built by Disc is placed inside the pie legend, along with the
		// generalAngles from the latest generateGraphics run.
		OMResizeableDiscLegend discLegend = (OMResizeableDiscLegend) super.getLegend(r, ml);
		frame = new OMResizeablePieLegend(r, ml, 0, 0, resizer, generalAngles, drawingAttributes
				.getLinePaint(), new Color(0, 0, 0, 0), colorScale, colorDataColumnNames, discLegend, true,
				getFullName());
		frame.setVisuFrame(true);
		return frame;
	}

	@Override
	public void refreshGUI(DataStorageIterator dsi) {
		super.refreshGUI(dsi);
		if (colorScalePanel != null) {
			colorScalePanel.setAvailableNames(getNoColorDataColumnNames(dsi));
			Debug.message("ThematicDataDisplayLayer",
					"**Pie: getNoColorDataColumnNames(dsi) " + getNoColorDataColumnNames(dsi));
			// Drops color names that are no longer data columns and, through
			// setColorDataColumnNames, marks the legend stale.
			actualiseAttributesNames(dsi);
			colorScalePanel.refreshPanel();
		}
	}

	@Override
	public void setAttributesNames(String[] names) {
		setColorDataColumnNames(names);
	}

	private void actualiseAttributesNames(DataStorageIterator dsi) {
		// An empty column list leaves the names untouched instead of clearing every color column.
		if (dsi.getDataColumnNames().length == 0)
			return;
		ArrayList<String> names = new ArrayList<String>();
		// Keeps the order of colorDataColumnNames: names a, b and c with data columns c and a give
		// a and c.
		for (String name : colorDataColumnNames)
			for (String attribute : dsi.getDataColumnNames())
				if (name.equals(attribute)) {
					names.add(name);
					break;
				}
		setAttributesNames(names.toArray(new String[names.size()]));
	}

	protected ArrayList<String> getNoColorDataColumnNames(DataStorageIterator dsi) {
		ArrayList<String> names = new ArrayList<String>();
		for (String name : dsi.getDataColumnNames())
			if (!isAColorDataColumnNames(name))
				names.add(name);
		return names;
	}

	/**
	 * 
	 * @return the color data column names shown in the legend, or colorDataColumnNames when the legend is out of date
	 */
	public String[] getLegendColorDataColumnNames() {
		// The first call after the names change returns them and clears the flag. Later calls
		// collect the non-empty legend texts, and a NullPointerException falls back to the
		// configured names.
		try {
			if (badLegendCache) {
				badLegendCache = false;
				return colorDataColumnNames;
			}
			ArrayList<String> colorDataNames = new ArrayList<String>();
			for (OMResizeableGraphic omrg : pieLegend.getResizeableGraphics()) {
				if (omrg instanceof OMResizeableText) {
					OMResizeableText omrtext = (OMResizeableText) omrg;
					if (omrtext.getText() == null || omrtext.getText().equals(""))
						continue;
					colorDataNames.add(omrtext.getText());
				}
			}
			return colorDataNames.toArray(new String[colorDataNames.size()]);
		} catch (NullPointerException exc) {
			return colorDataColumnNames;
		}
	}

	/**
	 * redraw colored layer when colorScale is changing
	 */
	@Override
	public void colorScaleChanged(ColorScalePanel colorScalePanel) {
		// Events from any other panel are ignored.
		if (this.colorScalePanel == colorScalePanel)
			refresh();
	}

}
