/*
 * Builds the pie-chart symbols of a thematic map layer and the controls for them. Each data row
 * with a centroid becomes an OMPie: its slices come from the configured color columns, and its
 * radius comes from one data column or from the sum of those color columns. generateGraphics also
 * works out the average angle of each slice across all pies in generalAngles. getLegend later
 * passes that array to the pie legend, so the legend shows the results of the last generation. The
 * GUI adds a "sum" choice to the resizer's size combo and a color classification panel, and that
 * panel calls back through colorScaleChanged to refresh the layer.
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
import fr.lorvetor.openmap.util.Util;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** Pie is a Disc version where each disc is in reality a pie made with differents colors. <br>
 *  Attributes shared by disc are set with the setters inherited from the parent Disc, 
 *  and the others which are unique to Pie have their own setters/getters.
 */
public class Pie extends Disc
implements AttributesNames, ColorScaleListener{
	/** The name of ColorDataColumnNames properties for this thematic type : {@value} */
	public static final String colorDataColumnNamesPropertyString = "colorDataColumnNames";
	/** The name of RadiusIsSum properties for this thematic type : {@value} */
	public static final String radiusIsSumPropertyString = "radiusIsSum";

	protected String[] colorDataColumnNames = new String[0];	/* Data columns names used for Pie colors */
	/**
	 * Average angle in degrees for each slice across the pies counted by the last generateGraphics
	 * call; it stays null until that method runs.
	 */
	protected double[] generalAngles;

	protected ColorScale colorScale = new ColorScale();
	protected boolean radiusIsSum = false;
	/**
	 * Set when the color column names change; getLegendColorDataColumnNames reads it and clears
	 * it.
	 */
	protected boolean badLegendCache = false;

	//legend
	/** Gap between Pie color square and its name */
	public static final int GAP = 10;

	public Pie(ThematicDataDisplayLayer thematicDataDisplayLayer, String thematicType) {
		this(thematicDataDisplayLayer, thematicType, i18n.get(Pie.class, "pie", "Pie"));
	}

	public Pie(ThematicDataDisplayLayer thematicDataDisplayLayer, String thematicType, String typeTypeName) {
		super(thematicDataDisplayLayer, thematicType, typeTypeName);
		resizer.setWithRadius(true);
		interactive = true;
	}

	@Override
	protected void buildDrawingAttributes() {
		drawingAttributes = new ThematicDrawingAttributes(this, true, false, false, true, false);
	}

	@Override
	public void setProperties(String prefix, Properties props) {
		super.setProperties(prefix, props);
		colorScale.setProperties(prefix, props);
		// An empty property gives a one-element array holding the empty string, not an empty
		// array.
		colorDataColumnNames = props.getProperty(prefix+colorDataColumnNamesPropertyString, "").split("[ \t]+");
		radiusIsSum = Util.isTrue(props.getProperty(prefix+radiusIsSumPropertyString, new Boolean(radiusIsSum).toString()));
		// Alpha 0 makes the disc fill fully transparent.
		drawingAttributes.setFillPaint(new Color(0,0,0,0));
	}

	@Override
	public Properties getProperties(String prefix, Properties props) {
		props = super.getProperties(prefix, props);
		props = colorScale.getProperties(prefix, props);
		// Each name is followed by a space, so "a b " is saved; splitting on whitespace at load
		// drops the trailing empty string and gives back {a, b}.
		StringBuffer colorDataColumnNamesString = new StringBuffer();
		for (int i=0;i<this.colorDataColumnNames.length;i++) {
			colorDataColumnNamesString.append(this.colorDataColumnNames[i]);
			colorDataColumnNamesString.append(" ");
		}
		props.put(prefix+colorDataColumnNamesPropertyString, colorDataColumnNamesString.toString());
		props.put(prefix+radiusIsSumPropertyString, new Boolean(radiusIsSum).toString());
		return props;
	}

	/** @return boolean if the radius display the sum of the data columns.*/
	public boolean getRadiusIsSum() {return radiusIsSum;}

	/** Set boolean if the radius display the sum of the data columns.*/
	protected void setRadiusIsSum(boolean b) {radiusIsSum = b;refresh();}

	@Override
	public OMGraphicList generateGraphics(DataStorageIterator dsi) {
		mouseControlPointsListener.clearControlPoints();

		if (dsi.getDataColumnNames().length==0 ) {
			return new OMGraphicList();
		}

		// Slices are limited by the number of colors: with 5 columns and 3 colors, only the first
		// 3 columns are drawn.
		int length = colorDataColumnNames.length;
		if (length>colorScale.getColorNumber()) length = colorScale.getColorNumber();

		// In sum mode the radius follows the square root of the summed color columns, and the
		// resizer is switched to variable size.
		if (radiusIsSum) {
			resizer.setDataColumnName("Sum");
			resizer.setDataValueComputer(new DataSquareRootSumColumnsValueComputer(colorDataColumnNames, length));
			resizer.setIsFixedSize(false);
		} else {
			// When no column has been chosen, the first column of the data is given to the
			// resizer.
			if(getDataColumnName()==null) resizer.setDataColumnName(dsi.getDataColumnNames()[0]);
			resizer.setDataValueComputer(new DataSquareRootColumnValueComputer(getDataColumnName()));
		}

		// The min and max are set before the loop, so getSize can scale each radius against the
		// whole data set.
		resizer.setMinMaxValue(dsi);
		// getValues returns the first length column values plus one extra last entry that holds
		// their sum.
		DataSumColumnsValueComputer colordc = new DataSumColumnsValueComputer(colorDataColumnNames, length);

		generalAngles = new double[length];
		double[] values;

		// Counts every row that has values, including all-zero rows that get no symbol; it is the
		// divisor of the slice averages.
		int nbPie=0;

		OMSizeableGraphicList<OMGraphic> omglDiscs = new OMSizeableGraphicList<OMGraphic>();
		// Collects the points drawn for null radii; they are added as one sub-list after the pies.
		OMGraphicList ompl = new OMGraphicList();

		boolean offLineVis = offseter.isLineVisible();
		boolean offVis = offseter.isVisible();

		while (dsi.hasNext()) {
			DataObject data = dsi.next();

			//** Create the symbol for the current data
			OMDataLocation omdl = data.getOMDataLocation(geometryColumnName);
			// Rows with no location or centroid are skipped and left out of nbPie.
			if (omdl == null) continue;
			Centroid centroid = omdl.getCentroid();
			if (centroid == null) continue;

			values = colordc.getValues(data);
			if (values==null) {
				Debug.message("ThematicDataDisplayLayer", "no Pie because of a null value ");
				continue;
			}
			// the extra last value is the sum of the columns
			double sum = values[length];
			boolean zeroValues = true;
			for (int i=0; i<length; i++) {
				// Turns values into degrees: values 1 and 3 (sum 4) become 90 and 270. A zero sum
				// gives NaN, which leaves zeroValues true.
				values[i]= values[i]*((double)360/sum);
				if (values[i]!=0 && !(Double.valueOf(values[i]).isNaN()))
					zeroValues = false;
			}
			nbPie++;
			for (int i=0; i<length; i++) {
				// NaN angles are left out of the totals, but the pie still counts in nbPie, so
				// later averages are lower.
				if (!Double.isNaN(values[i])) generalAngles[i]+=values[i];
			}
			// A pie whose angles are all zero or NaN still adds to the averages but gets no
			// symbol.
			if (zeroValues) {
				continue;
			}

			// The radius can be negative: its sign picks the line color below, and its absolute
			// value sets the size.
			double radius = radiusIsSum?resizer.getSize(sum):resizer.getSize(data);

			OMGraphic disc;

			// A radius under 0.001 becomes a 1-pixel point only when show-null-as-point is on;
			// otherwise even a tiny radius gets a pie.
			if (Math.abs(radius) < 0.001 && getShowNullAsPoint()){
				disc = new OMPoint(centroid.getLat(), centroid.getLon(), 1);
				ompl.add(disc);
			} else {
				int offX=0, offY=0;
				String key="";
				// Without the offseter the pie stays on its centroid, with offsets 0 and an empty
				// key.
				if (offseter.isOn()) {
					Offseter.OffsetLocationAndKey loc = offseter.getOffsetLocation(data);
					offX = loc.getX();
					offY = loc.getY();
					key = loc.getKey();
				}

				// A zoomable pie takes the radius as it stands. A fixed one takes a pixel diameter
				// of 2*|radius| cast to int (radius 7.6 gives 15), along with the offsets and the
				// offset visibility flags.
				disc = getZoomableSymbol() ?
					new OMPie(this, key, centroid.getLat(), centroid.getLon(), Math.abs(radius), length, values, colorScale, 
							(radiusIsSum?String.valueOf(sum):resizer.getString(data)))
					:
					new OMPie(this, key, centroid.getLat(), centroid.getLon(), offX, offY, (int)(Math.abs(radius)*2), length, values, colorScale,
							(radiusIsSum?String.valueOf(sum):resizer.getString(data)), offVis, offLineVis);
				omglDiscs.add(disc);
			}
			// A negative radius draws with the negated line color. The styling applies to points
			// and pies alike.
			disc.setLinePaint(radius>=0 ? drawingAttributes.getLinePaint() : ColorScale.negative((Color)drawingAttributes.getLinePaint()) );
			disc.setStroke(drawingAttributes.getStroke());
			disc.setMatted(getDrawingAttributes().isMatted());
			disc.setMattingPaint(getDrawingAttributes().getMattingPaint());
		}

		// With nbPie at 0 every entry becomes 0.0/0, which is NaN.
		for (int i=0; i<generalAngles.length; i++) {
			generalAngles[i] /=nbPie;
		}

		// The layer is notified only when at least one pie was counted.
		if (nbPie>0) getLayer().thematicChanged(this);

		if (ompl.size()>0) {
			omglDiscs.add(ompl);
		}

		omglDiscs.sort();
		return omglDiscs;
	}

//******************************************************************************************************
// **               Interface
// ****************************************************************************************************

	@Override
	public JComponent getGUI(DataStorageIterator dsi) {
		// The GUI is built once and cached; later calls return the same component.
		if (thematicGUI!=null)
			return thematicGUI;

		thematicGUI = (ThematicGUI)super.getGUI(dsi);

		//*** Radius components
		graphicsPanelToggleControlsDisplay(false);
		resizer.setShowNullAsPoint(showNullAsPointCB);

		JComboBox combo = resizer.getComboSize();
		// The sum item is appended last, and the listener relies on that position.
		combo.addItem(i18n.get(this, "radiusIsSumButton", "Proportional to the sum"));
		// Runs on every item-state event. radiusIsSum becomes true only while the last item is
		// selected, yet the resizer column is set to "Sum" in both cases.
		combo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				// the last item of the combo is the "sum" choice
				setRadiusIsSum(combo.getSelectedIndex() == combo.getItemCount()-1);
				resizer.setDataColumnName("Sum");
			}});

		//*** Color classif
		colorScalePanel = new AttributesColorScalePanel(colorScale, this);
		// Only columns not already used for colors are offered as choices.
		colorScalePanel.setAvailableNames(getNoColorDataColumnNames(dsi));

		Debug.message("ThematicDataDisplayLayer","**Pie: getGUI() getNoColorDataColumnNames(dsi) "+getNoColorDataColumnNames(dsi));
		colorScalePanel.addColorScaleListener(this);

		ThematicConfPanel pieConfPan = ThematicConfPanel.createThematicConfPanel(i18n.get(this, "classification", "Classification"), false);
		JPanel wrapClassif = new JPanel(); wrapClassif.add(pieConfPan);
		pieConfPan.setContent(colorScalePanel);

		thematicGUI.addThematicConfigurationPanel(pieConfPan);
		thematicGUI.add(wrapClassif);

		return thematicGUI;
	}

	private boolean isAColorDataColumnNames(String columnName){
		// Only the first colorNumber names count, which matches the slice limit in
		// generateGraphics.
		for (int i=0; i<colorDataColumnNames.length && i<colorScale.getColorNumber();i++){
			if (colorDataColumnNames[i].equals(columnName)){
				return true;
			}
		}
		return false;
	}

	public void setColorDataColumnNames(String[] colorDataColumnNames) {
		this.colorDataColumnNames = colorDataColumnNames;
		// Makes the next legend name lookup return these names instead of the old legend's labels.
		badLegendCache = true;
	}
	public String getName(int i) {
		// An index out of range gives the empty string instead of throwing.
		return (i >= 0 && i < colorDataColumnNames.length)?colorDataColumnNames[i]:"";
	}

//******************************************************************************************************
// **               Legend
// ****************************************************************************************************

	private OMResizeableFrame frame = null;
	private OMResizeableColorScaleLegend pieLegend = null;
	protected AttributesColorScalePanel colorScalePanel;

	public OMResizeableGraphic getLegend(Refreshable refreshable, MouseControlPointsListener mouseControlPointsListener) {
		// The parent's disc legend is embedded in the pie legend, which shows the radius scale
		// next to the slice colors.
		OMResizeableDiscLegend discLegend = (OMResizeableDiscLegend)super.getLegend(refreshable, mouseControlPointsListener);

		// Passes the generalAngles array as it stands, so the legend shows the averages from the
		// last generation, or null before the first one.
		frame = new OMResizeablePieLegend(refreshable, mouseControlPointsListener,
				0, 0, resizer, generalAngles, drawingAttributes.getLinePaint(), new Color(0,0,0,0), colorScale, colorDataColumnNames, discLegend, getFullName());

		frame.setVisuFrame(true);

		return frame;
	}

	public void refreshGUI(DataStorageIterator dsi){
		super.refreshGUI(dsi);
		// Runs only once getGUI has created the panel.
		if (colorScalePanel!=null) {
			colorScalePanel.setAvailableNames(getNoColorDataColumnNames(dsi));

			Debug.message("ThematicDataDisplayLayer","**Pie: getNoColorDataColumnNames(dsi) "+getNoColorDataColumnNames(dsi));
			// Drops color columns that are missing from the current data before the panel is
			// redrawn.
			actualiseAttributesNames(dsi);
			colorScalePanel.refreshPanel();
		}
	}


	@Override
	public void setAttributesNames(String [] names){
		setColorDataColumnNames(names);
	}

	/**
	 * Keeps the order of colorDataColumnNames and removes any name the data lacks: {a, x, b}
	 * against data columns {a, b, c} gives {a, b}. With no data columns the names are left as they
	 * are.
	 */
	private void actualiseAttributesNames(DataStorageIterator dsi){

		if (dsi.getDataColumnNames().length==0)
			return;

		ArrayList<String> names = new ArrayList<String>();
		for (String name :colorDataColumnNames){
			for (String attribute :dsi.getDataColumnNames()){
				if (name.equals(attribute)){
					names.add(name);
					break;
				}
			}
		}

		// Goes through setColorDataColumnNames, so the legend cache is marked stale.
		setAttributesNames(names.toArray(new String [names.size()]));
	}

	/**
	 * Returns each data column that is not among the first colorNumber color names, in data order.
	 */
	protected ArrayList<String> getNoColorDataColumnNames(DataStorageIterator dsi){
		ArrayList<String> names = new ArrayList<String>();
		for (String name : dsi.getDataColumnNames()){
			if (!isAColorDataColumnNames(name)){
				names.add(name);
			}
		}
		return names;
	}

	/**@return an array of String whichs are names of the text Labels in the last generated legend, or if the legend has not been generated yet, an array of the colorDataColumnNames*/
	public String[] getLegendColorDataColumnNames() {
		// If pieLegend is null, the NullPointerException is caught and the current column names
		// are returned.
		try {
			// Only the first call after a change returns the raw names; later calls read the
			// legend's text labels again.
			if (badLegendCache) { // column names changed since the last legend
				badLegendCache = false;
				return colorDataColumnNames;
			}
			ArrayList<String> colorDataNames = new ArrayList<String>();
			for (OMResizeableGraphic omrg : pieLegend.getResizeableGraphics()) {
				if (omrg instanceof OMResizeableText) {
					OMResizeableText omrtext = (OMResizeableText) omrg;
					// Empty and null labels are skipped, so only named slices are listed.
					if (omrtext.getText() != null && !omrtext.getText().equals(""))
						colorDataNames.add(omrtext.getText());
				}
			}
			return colorDataNames.toArray(new String[colorDataNames.size()]);
		} catch (NullPointerException exc) { // legend has not been initialized
			return colorDataColumnNames;
		}
	}


	public void colorScaleChanged(ColorScalePanel colorScalePage) {
		// Only changes from this pie's own panel trigger a refresh.
		if (this.colorScalePanel==colorScalePage)
			refresh();
	}

}
