/*
 * Draws one histogram or pie per location from rows that each carry a location, a criterion value
 * and optionally a numeric value. generateGraphics groups the rows by location with groupData,
 * picks the parts with chooseAttributes, sets the inherited resizer's range from the grouped sums,
 * then builds an OMPie or an OMHistogram for each location. In stacked histogram mode the second
 * criterion column becomes the colorizer's column, and each bar is split into one segment per
 * second-criterion value. The mean pie angles and the min/max values found during generation are
 * kept in fields and read later by getLegend, so the legend follows the last generateGraphics
 * call.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;

import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ColorScalePanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.TwoColumnsColorScalePanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMPie;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMSizeableGraphicList;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableDiscLegend;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeablePieLegend;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.DataSquareRootColumnValueComputer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MinMaxValues;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Offseter;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Resizer;
import fr.lorvetor.openmap.util.Util;

import java.awt.Color;
import java.awt.Paint;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This class draws, at each location, a histogram or a pie of data given as one row per
 * location and criterion: the criterion column gives the parts (bars or sectors), the value
 * column their values (summed; the rows are counted without value column).
 * A histogram can also split its bars by a second criterion: stacked segments colored by
 * the colorizer on the second criterion.
 */
public class HistoPie extends Histogram {

	/**
	 * Property keys; each is appended to the prefix given to setProperties and getProperties.
	 */
	public static final String multiRepTypePropertyString = "multiRepType";
	public static final String twoCriteriaRepTypePropertyString = "twoCriteriaRepType";
	public static final String criteriaName1ColumnNamePropertyString = "criteriaName1ColumnName";
	public static final String criteriaName2ColumnNamePropertyString = "criteriaName2ColumnName";
	public static final String criteriaValueColumnNamePropertyString = "criteriaValueColumnName";
	public static final String keepEveryAttributesPropertyString = "keepEveryAttributes";

	/**
	 * The representation: histograms or pies.
	 */
	public enum MultiRepType {
		/**
		 * The label comes from i18n and is shown through toString in the radio buttons, while
		 * saved properties use name(), so a translated label never changes what is written or read
		 * back.
		 */
		HISTOGRAM(Thematic.i18n.get(HistoPie.class, "histogram", "Histogram")),
		PIE(Thematic.i18n.get(HistoPie.class, "pie", "Pie"));

		private final String text;

		private MultiRepType(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * The use of the second criterion: none, or segments stacked in the bars.
	 */
	public enum TwoCriteriaRepType {
		SIMPLE(Thematic.i18n.get(HistoPie.class, "simple", "One criterion")),
		STACKED(Thematic.i18n.get(HistoPie.class, "stacked", "Stacked by the second criterion"));

		private final String text;

		private TwoCriteriaRepType(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Switching to PIE through setMultiRepType also resets twoCriteriaRepType to SIMPLE.
	 */
	protected MultiRepType multiRepType = MultiRepType.HISTOGRAM;

	protected TwoCriteriaRepType twoCriteriaRepType = TwoCriteriaRepType.SIMPLE;

	/**
	 * Empty means no criterion is chosen: isReady is then false and generateGraphics returns an
	 * empty list.
	 */
	protected String criteriaName1ColumnName = "";

	protected String criteriaName2ColumnName = "";

	/**
	 * Empty means each row counts as 1, so the parts show row counts instead of sums.
	 */
	protected String criteriaValueColumnName = "";

	/** true: every value of the criterion is a part; false: the parts of greatest sums */
	protected boolean keepEveryAttributes = false;

	/** mean angle of each part in the pies, for the global pie of the legend */
	protected double[] generalAngles = new double[0];

	public HistoPie(ThematicDataDisplayLayer layer, String name) {
		this(layer, name, i18n.get(HistoPie.class, "histoPie", "Histogram or Pie of criteria"));
	}

	public HistoPie(ThematicDataDisplayLayer layer, String name, String typeName) {
		super(layer, name, typeName);
	}

	// //////////////////////
	// Properties handling
	// //////////////////////

	@Override
	public void setProperties(String prefix, Properties properties) {
		super.setProperties(prefix, properties);
		try {
			// valueOf throws IllegalArgumentException for an unknown name. If the first lookup
			// throws, the second is not attempted, so both enums keep their previous values.
			multiRepType = MultiRepType.valueOf(properties.getProperty(prefix + multiRepTypePropertyString,
					multiRepType.name()));
			twoCriteriaRepType = TwoCriteriaRepType.valueOf(properties.getProperty(prefix
					+ twoCriteriaRepTypePropertyString, twoCriteriaRepType.name()));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		criteriaName1ColumnName = properties.getProperty(prefix + criteriaName1ColumnNamePropertyString, "");
		criteriaName2ColumnName = properties.getProperty(prefix + criteriaName2ColumnNamePropertyString, "");
		criteriaValueColumnName = properties.getProperty(prefix + criteriaValueColumnNamePropertyString, "");
		keepEveryAttributes = Util.isTrue(properties.getProperty(prefix + keepEveryAttributesPropertyString, "false"));
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		properties.put(prefix + multiRepTypePropertyString, multiRepType.name());
		properties.put(prefix + twoCriteriaRepTypePropertyString, twoCriteriaRepType.name());
		properties.put(prefix + criteriaName1ColumnNamePropertyString, criteriaName1ColumnName);
		properties.put(prefix + criteriaName2ColumnNamePropertyString, criteriaName2ColumnName);
		properties.put(prefix + criteriaValueColumnNamePropertyString, criteriaValueColumnName);
		properties.put(prefix + keepEveryAttributesPropertyString, String.valueOf(keepEveryAttributes));
		return properties;
	}

	// //////////////////////////////
	// OMGraphics generation methods
	// //////////////////////////////

	/**
	 * The rows of a location: the sums by criterion (and by second criterion).
	 */
	private static class Group {
		/**
		 * First row seen at this location; it gives the offset position and the data for the
		 * labels.
		 */
		DataObject data;
		Centroid centroid;
		/**
		 * Insertion-ordered, so parts keep the order in which their criterion values first
		 * appeared at this location.
		 */
		Map<String, Double> sums = new LinkedHashMap<String, Double>();
		/**
		 * First criterion, then second criterion, then sum; filled only in stacked mode.
		 */
		Map<String, Map<String, Double>> sums2 = new LinkedHashMap<String, Map<String, Double>>();

		double sum(String criterion) {
			Double d = sums.get(criterion);
			// A criterion absent at this location counts as 0, which lets callers read any chosen
			// part without a null check.
			return d == null ? 0 : d;
		}
	}

	/**
	 * @return the rows grouped by location
	 */
	private Map<String, Group> groupData(DataStorageIterator dsi, Map<String, Double> totals) {
		// Also accumulates, in totals, the sum of each criterion over all locations;
		// chooseAttributes ranks the parts from those totals.
		Map<String, Group> groups = new LinkedHashMap<String, Group>();
		while (dsi.hasNext()) {
			DataObject data = dsi.next();
			Centroid centroid = nullCentroid;
			String key;
			if (getXyRendering()) {
				key = offseter.buildKey(data);
			} else {
				OMDataLocation omdl = data.getOMDataLocation(geometryColumnName);
				if (omdl == null || omdl.getCentroid() == null) {
					continue;
				}
				centroid = omdl.getCentroid();
				// Rows whose centroids have identical coordinates share this key and are merged
				// into one group.
				key = centroid.getLat() + " " + centroid.getLon();
			}
			Object c1 = data.getData(criteriaName1ColumnName);
			// Rows without a first criterion value are dropped entirely; they count in neither the
			// group nor the totals.
			if (c1 == null || "".equals(c1.toString())) {
				continue;
			}
			// Example without a value column: rows "a", "a", "b" at one location give sums a=2 and
			// b=1.
			double value = "".equals(criteriaValueColumnName) ? 1
					: Util.parseDouble(data.getData(criteriaValueColumnName)).doubleValue();
			if (Double.isNaN(value)) {
				continue;
			}
			// A group is created only after the row has passed every filter, so every group has at
			// least one entry in sums.
			Group g = groups.get(key);
			if (g == null) {
				g = new Group();
				g.data = data;
				g.centroid = centroid;
				groups.put(key, g);
			}
			String criterion = c1.toString();
			g.sums.put(criterion, g.sum(criterion) + value);
			Double total = totals.get(criterion);
			totals.put(criterion, (total == null ? 0 : total) + value);
			if (isStacked()) {
				Object c2 = data.getData(criteriaName2ColumnName);
				// A missing second criterion is grouped under the empty string, so its value still
				// lands in a segment.
				String criterion2 = (c2 == null) ? "" : c2.toString();
				Map<String, Double> s2 = g.sums2.get(criterion);
				if (s2 == null) {
					s2 = new LinkedHashMap<String, Double>();
					g.sums2.put(criterion, s2);
				}
				Double d = s2.get(criterion2);
				s2.put(criterion2, (d == null ? 0 : d) + value);
			}
		}
		// Rewinds the iterator so the caller and later passes can read the rows again.
		dsi.reset();
		return groups;
	}

	/**
	 * The parts: every value of the criterion, or the colorNumber ones of greatest sums.
	 */
	private void chooseAttributes(final Map<String, Double> totals) {
		// totals is insertion-ordered and Collections.sort is stable, so ties keep the order in
		// which the values first appeared.
		ArrayList<String> names = new ArrayList<String>(totals.keySet());
		if (keepEveryAttributes) {
			Collections.sort(names);
			// The color count is widened to the number of values, so every part gets its own
			// color.
			colorScale.setColorNumber(names.size());
		} else {
			Collections.sort(names, new Comparator<String>() {
				public int compare(String a, String b) {
					// Sorts by descending absolute total. Example: totals a=5, b=-8, c=2 with two
					// colors give b, a; c is dropped.
					return Double.compare(Math.abs(totals.get(b)), Math.abs(totals.get(a)));
				}
			});
			while (names.size() > colorScale.getColorNumber()) {
				names.remove(names.size() - 1);
			}
		}
		setColorDataColumnNames(names.toArray(new String[names.size()]));
	}

	@Override
	public OMGraphicList generateGraphics(DataStorageIterator dsi) {
		if (isStacked()) {
			// This must happen before colorizer.setData, so that the colorizer classifies the
			// second criterion's values rather than the previous color column.
			colorDataColumnName.set(criteriaName2ColumnName);
		}
		// the colorizer classifies the second criterion when needed
		if (getColorize()) {
			// getColorize is always true in stacked mode, so the colorizer always holds the second
			// criterion's classes when segments ask it for colors.
			colorizer.setData(dsi, colorDataColumnName.get());
		}
		// Control points from an earlier generation are cleared before new graphics are built.
		mouseControlPointsListener.clearControlPoints();
		OMSizeableGraphicList<OMGraphic> omgl = new OMSizeableGraphicList<OMGraphic>();
		if ("".equals(criteriaName1ColumnName)) {
			return omgl;
		}

		Map<String, Double> totals = new LinkedHashMap<String, Double>();
		Map<String, Group> groups = groupData(dsi, totals);
		chooseAttributes(totals);
		// The number of parts chosen by chooseAttributes just above.
		int n = colorDataColumnNames.length;
		// Zero when no row had a usable first criterion.
		if (n == 0) {
			return omgl;
		}

		// extreme values: bars for the histograms, square roots of the sums for the pies
		double min = Double.MAX_VALUE;
		// Histograms range over single absolute bar values; pies range over the square root of
		// each location's total of absolute part values. Example: parts 3 and -1 give a pie value
		// of sqrt(4) = 2.
		double max = 0;
		for (Group g : groups.values()) {
			double sum = 0;
			for (String criterion : colorDataColumnNames) {
				double v = Math.abs(g.sum(criterion));
				sum += v;
				if (multiRepType == MultiRepType.HISTOGRAM) {
					min = Math.min(min, v);
					max = Math.max(max, v);
				}
			}
			if (multiRepType == MultiRepType.PIE) {
				min = Math.min(min, Math.sqrt(sum));
				max = Math.max(max, Math.sqrt(sum));
			}
		}
		// Sets the resizer's value range shared by every bar or pie of this generation.
		resizer.setMinMaxValue(min, max);

		// Reset here, so the angles describe only this generation; getLegend reads them for its
		// global pie.
		generalAngles = new double[n];
		for (Group g : groups.values()) {
			Offseter.OffsetLocationAndKey loc = offseter.getOffsetLocation(g.data);
			double[] values = new double[n];
			Object[] texts = new Object[n];
			double sum = 0;
			for (int i = 0; i < n; i++) {
				values[i] = g.sum(colorDataColumnNames[i]);
				// The numeric value itself is the label text, unlike Histogram, which labels with
				// the raw cell.
				texts[i] = values[i];
				sum += Math.abs(values[i]);
			}
			// A location whose chosen parts all sum to zero draws nothing. This happens, for
			// example, when it holds only parts dropped by chooseAttributes.
			if (sum == 0) {
				continue;
			}
			OMGraphic omg;
			if (multiRepType == MultiRepType.PIE) {
				double[] angles = new double[n];
				for (int i = 0; i < n; i++) {
					// Example: values 3, -1 and 0 give a sum of 4 and angles 270, 90 and 0. Signs
					// are ignored, so the angles always total 360 when the sum is positive.
					angles[i] = Math.abs(values[i]) * 360 / sum;
					// The divisor is the number of all groups, including those skipped above for a
					// zero sum.
					generalAngles[i] += angles[i] / groups.size();
				}
				// The pie is sized from the square root of the sum, the same quantity that was fed
				// to the resizer range and that the pie legend's DataSquareRootColumnValueComputer
				// uses.
				int diameter = Math.round(2 * resizer.getSize(Math.sqrt(sum)));
				omg = new OMPie(this, loc.getKey(), g.centroid.getLat(), g.centroid.getLon(), loc.getX(), loc.getY(),
						diameter, n, angles, colorScale, String.valueOf(sum), offseter.isVisible(),
						offseter.isLineVisible());
				omg.setLinePaint(drawingAttributes.getLinePaint());
			} else if (isStacked()) {
				double[][] segments = new double[n][];
				Paint[][] paints = new Paint[n][];
				for (int i = 0; i < n; i++) {
					Map<String, Double> s2 = g.sums2.get(colorDataColumnNames[i]);
					// A part absent at this location gives an empty bar. Segments follow the order
					// in which the second-criterion values first appeared there.
					segments[i] = new double[s2 == null ? 0 : s2.size()];
					paints[i] = new Paint[segments[i].length];
					int j = 0;
					if (s2 != null) {
						for (Map.Entry<String, Double> e : s2.entrySet()) {
							segments[i][j] = e.getValue();
							// Each segment is colored by its second-criterion value through the
							// colorizer, not by the part's color-scale entry.
							paints[i][j] = colorizer.getColor(e.getKey());
							j++;
						}
					}
				}
				omg = new OMHistogram(this, loc, g.centroid, segments, paints);
			} else {
				omg = new OMHistogram(this, loc, g.centroid, values);
			}
			omg.setStroke(drawingAttributes.getStroke());
			omg.setMatted(drawingAttributes.isMatted());
			omg.setMattingPaint(drawingAttributes.getMattingPaint());
			// Only histograms get labels here; pies carry their sum as text through the OMPie
			// constructor.
			if (omg instanceof OMHistogram) {
				Place place = new Place(getXyRendering());
				place.setCentroid(g.centroid);
				place.setLoc(loc);
				addLabels((OMHistogram) omg, g.data, place, texts, colorDataColumnNames);
			}
			omgl.add(omg);
		}
		omgl.sort();
		// getLegend returns the superclass result, or builds nothing, until this has been computed
		// by a generation.
		minMaxValues = MinMaxValues.createMinMaxValues(omgl);
		return omgl;
	}

	/**
	 * A pie legend in PIE mode: discs of the sums (the pies' surfaces are proportional to
	 * them), the colors of the parts and the global pie; the histogram legend otherwise.
	 */
	@Override
	public OMResizeableGraphic getLegend(Refreshable r, MouseControlPointsListener ml) {
		// Without minMaxValues there has been no generation yet, so there are no pie sizes or
		// angles to show.
		if (multiRepType != MultiRepType.PIE || minMaxValues == null) {
			return super.getLegend(r, ml);
		}
		// Uses the same value-per-pixel as the map's resizer, so the legend discs match the drawn
		// pies.
		Resizer pieResizer = new Resizer(new DataSquareRootColumnValueComputer(criteriaValueColumnName));
		pieResizer.setValuePerPixel(resizer.getValuePerPixel());
		OMResizeableDiscLegend discLegend = new OMResizeableDiscLegend(r, ml, 0, 0, pieResizer, minMaxValues,
				criteriaValueColumnName, drawingAttributes.getLinePaint(), drawingAttributes.getFillPaint(), getFullName());
		OMResizeablePieLegend legend = new OMResizeablePieLegend(r, ml, 0, 0, pieResizer, generalAngles,
				drawingAttributes.getLinePaint(), new Color(0, 0, 0, 0), colorScale, colorDataColumnNames, discLegend,
				getFullName());
		legend.setVisuFrame(true);
		return legend;
	}

	/** @return true if the bars are split by the second criterion */
	protected boolean isStacked() {
		// Stacking needs a non-pie representation, the STACKED choice and a non-empty second
		// criterion column.
		return getUseColorizationWith2Columns() && !"".equals(criteriaName2ColumnName);
	}

	/** The stacked segments are always colorized */
	@Override
	public boolean getColorize() {
		// Forcing colorization in stacked mode makes generateGraphics feed the colorizer even when
		// the user has not enabled it.
		return isStacked() || super.getColorize();
	}

	@Override
	public boolean isReady() {
		// Without a first criterion there is nothing to group, so the layer is not drawn.
		return super.isReady() && !"".equals(criteriaName1ColumnName);
	}

	// ///////////////////////
	// GUI methods
	// ///////////////////////

	protected TwoColumnsColorScalePanel twoColumnsPanel;

	/**
	 * @return the panel choosing the representation, the criteria and the colors
	 */
	@Override
	protected JComponent createAttributesPanel(DataStorageIterator dsi) {
		// This replaces the superclass's attributes panel. Here every column name is offered, not
		// the filtered names that Histogram uses.
		twoColumnsPanel = new TwoColumnsColorScalePanel(colorScale, this);
		twoColumnsPanel.setAvailableNames(Arrays.asList(dsi.getDataColumnNames()));
		twoColumnsPanel.addColorScaleListener(this);

		JPanel typePanel = new JPanel();
		ButtonGroup bg = new ButtonGroup();
		for (final MultiRepType t : MultiRepType.values()) {
			// The button of the current representation starts selected.
			JRadioButton b = new JRadioButton(t.toString(), t == multiRepType);
			bg.add(b);
			b.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// ItemListener is also notified on deselection; only the newly selected button
					// applies its type.
					if (((JRadioButton) e.getSource()).isSelected()) {
						setMultiRepType(t);
					}
				}
			});
			typePanel.add(b);
		}
		Box box = Box.createVerticalBox();
		box.add(typePanel);
		box.add(twoColumnsPanel);
		return box;
	}

	@Override
	public void refreshGUI(DataStorageIterator dsi) {
		super.refreshGUI(dsi);
		if (twoColumnsPanel != null) {
			twoColumnsPanel.setAvailableNames(Arrays.asList(dsi.getDataColumnNames()));
		}
	}

	@Override
	public void colorScaleChanged(ColorScalePanel panel) {
		// Changes from the two-columns panel regenerate the graphics; any other panel is left to
		// the superclass, which handles its own panel and the colorizer's.
		if (panel == twoColumnsPanel) {
			refresh();
		} else {
			super.colorScaleChanged(panel);
		}
	}

	// ///////////////////////
	// Getters and setters
	// ///////////////////////

	public MultiRepType getMultiRepType() {
		return multiRepType;
	}

	public void setMultiRepType(MultiRepType t) {
		multiRepType = t;
		if (t == MultiRepType.PIE) {
			// Pies cannot be stacked, so the choice is reset to keep
			// getUseColorizationWith2Columns and the panel consistent.
			twoCriteriaRepType = TwoCriteriaRepType.SIMPLE;
		}
		if (twoColumnsPanel != null) {
			// The panel is refreshed before regeneration so that it reflects the new mode.
			twoColumnsPanel.refreshPanel();
		}
		refresh();
	}

	public TwoCriteriaRepType getTwoCriteriaRepType() {
		return twoCriteriaRepType;
	}

	public void setTwoCriteriaRepType(TwoCriteriaRepType t) {
		twoCriteriaRepType = t;
		if (twoColumnsPanel != null) {
			twoColumnsPanel.refreshPanel();
		}
		refresh();
	}

	/**
	 * @return true if the colors of the parts are given by the colorizer on the second
	 *         criterion, not by the color scale
	 */
	public boolean getUseColorizationWith2Columns() {
		// False for pies whatever twoCriteriaRepType holds.
		return multiRepType != MultiRepType.PIE && twoCriteriaRepType == TwoCriteriaRepType.STACKED;
	}

	public boolean getKeepEveryAttributes() {
		return keepEveryAttributes;
	}

	public void setKeepEveryAttributes(boolean b) {
		keepEveryAttributes = b;
		refresh();
	}

	public String getCriteriaName1ColumnName() {
		return criteriaName1ColumnName;
	}

	public void setCriteriaName1ColumnName(String name) {
		// Unlike the other setters, these do not call refresh; the new column is used at the next
		// generation.
		criteriaName1ColumnName = name;
	}

	public String getCriteriaName2ColumnName() {
		return criteriaName2ColumnName;
	}

	public void setCriteriaName2ColumnName(String name) {
		criteriaName2ColumnName = name;
	}

	public String getCriteriaValueColumnName() {
		return criteriaValueColumnName;
	}

	public void setCriteriaValueColumnName(String name) {
		criteriaValueColumnName = name;
	}
}
