package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoly;

import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ColorScalePanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.HistogramColorScalePanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicConfPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicGUI;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.HistogramDrawingAttributes;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMOffsetable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMSizeableGraphicList;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableHistogramLegend;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScale;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MinMaxValues;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Offseter;
import fr.lorvetor.openmap.util.Util;

import java.awt.Color;
import java.awt.Paint;
import java.util.Properties;

import javax.swing.JComponent;

/**
 * This class draws a histogram at each centroid: one bar per data column (attribute),
 * of a length proportional to its value and of the color of the attribute in the color
 * scale. The bar tops can also be joined by a curve.
 */
public class Histogram extends MultiColumnsRep {

	/** true for bars, false for curves */
	protected boolean bars = true;

	/** One color per attribute */
	protected ColorScale colorScale = new ColorScale();

	protected HistogramColorScalePanel colorScalePanel;

	public Histogram(ThematicDataDisplayLayer layer, String name) {
		this(layer, name, i18n.get(Histogram.class, "histogram", "Histogram"));
	}

	public Histogram(ThematicDataDisplayLayer layer, String name, String typeName) {
		super(layer, name, typeName);
	}

	@Override
	protected void buildDrawingAttributes() {
		drawingAttributes = new HistogramDrawingAttributes(this, true, false, false, true, false);
	}

	// //////////////////////
	// Properties handling
	// //////////////////////

	@Override
	public void setProperties(String prefix, Properties properties) {
		super.setProperties(prefix, properties);
		colorScale.setProperties(prefix, properties);
		bars = Util.isTrue(properties.getProperty(prefix + barsPropertyString, "true"));
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		properties = colorScale.getProperties(prefix, properties);
		properties.put(prefix + barsPropertyString, String.valueOf(bars));
		return properties;
	}

	// //////////////////////////////
	// OMGraphics generation methods
	// //////////////////////////////

	/**
	 * @return the number of bars: the attributes having a color
	 */
	protected int getBarsNumber() {
		// Attributes beyond the color number get no bar.
		return Math.min(colorDataColumnNames.length, colorScale.getColorNumber());
	}

	@Override
	public OMGraphicList generateGraphics(DataStorageIterator dsi) {
		// Called only for its side effects; the list it returns is discarded.
		super.generateGraphics(dsi);
		mouseControlPointsListener.clearControlPoints();
		OMSizeableGraphicList<OMGraphic> omgl = new OMSizeableGraphicList<OMGraphic>();
		int n = getBarsNumber();
		if (n == 0) {
			return omgl;
		}

		// the bars of all the attributes have the same scale
		resizer.setMinMaxValue();
		for (int i = 0; i < n; i++) {
			resizer.adjustMinMaxValue(dsi, colorDataColumnNames[i]);
		}

		// The labels name only the drawn columns.
		String[] names = new String[n];
		System.arraycopy(colorDataColumnNames, 0, names, 0, n);
		while (dsi.hasNext()) {
			DataObject data = dsi.next();
			Centroid centroid = nullCentroid;
			if (!getXyRendering()) {
				OMDataLocation omdl = data.getOMDataLocation(geometryColumnName);
				if (omdl == null || omdl.getCentroid() == null) {
					continue;
				}
				centroid = omdl.getCentroid();
			}
			double[] values = new double[n];
			Object[] texts = new Object[n];
			for (int i = 0; i < n; i++) {
				// The bar length comes from the parsed number; the label shows the raw cell.
				values[i] = Util.parseDouble(data.getData(colorDataColumnNames[i])).doubleValue();
				texts[i] = data.getData(colorDataColumnNames[i]);
			}
			Offseter.OffsetLocationAndKey loc = offseter.getOffsetLocation(data);
			OMHistogram histo = new OMHistogram(this, loc, centroid, values);
			if (getColorize()) {
				// This color replaces the attribute colors of every bar; in curve mode it is
				// ignored.
				histo.setFillPaint(colorizer.getColor(data.getData(colorDataColumnName.get())));
			}
			histo.setStroke(drawingAttributes.getStroke());
			histo.setMatted(drawingAttributes.isMatted());
			histo.setMattingPaint(drawingAttributes.getMattingPaint());

			Place place = new Place(getXyRendering());
			place.setCentroid(centroid);
			place.setLoc(loc);
			addLabels(histo, data, place, texts, names);
			omgl.add(histo);
		}
		omgl.sort();
		minMaxValues = MinMaxValues.createMinMaxValues(omgl);
		return omgl;
	}

	/**
	 * A histogram: its bars (or its curve) placed in pixels from the location. A bar can be
	 * made of several stacked segments.
	 */
	@SuppressWarnings("serial")
	protected class OMHistogram extends OMOffsetable {

		/**
		 * A histogram with one segment per bar, of the color of its attribute.
		 * 
		 * @param loc the offset of the histogram
		 * @param centroid the location (not used with the xy rendering)
		 * @param values the values of the bars
		 */
		public OMHistogram(Offsetable visu, Offseter.OffsetLocationAndKey loc, Centroid centroid, double[] values) {
			this(visu, loc, centroid, toSegments(values), attributesPaints(values.length));
		}

		/**
		 * @param loc the offset of the histogram
		 * @param centroid the location (not used with the xy rendering)
		 * @param segments the values of the stacked segments of each bar
		 * @param paints the fill paints of the segments
		 */
		public OMHistogram(Offsetable visu, Offseter.OffsetLocationAndKey loc, Centroid centroid, double[][] segments,
				Paint[][] paints) {
			super(visu, loc.getKey(), centroid.getLat(), centroid.getLon(), loc.getX(), loc.getY(), loc.getXMid(),
					loc.getYMid(), maxText(segments), offseter.isVisible(), offseter.isLineVisible());
			int n = segments.length;
			// The bars are at least 1 pixel wide, and the histogram is centered on the offset.
			// Example: n=3, w=10 gives start -15 and bars -15..-5, -5..5, 5..15. The division
			// truncates, so n=3, w=5 gives start -7.
			int w = (int) Math.max(1, Math.round(barsWidth));
			int start = -n * w / 2;
			int[] curve = new int[2 * n];
			for (int i = 0; i < n; i++) {
				// the bar goes across from start + i*w to start + (i+1)*w, along from the axis (0)
				int a0 = start + i * w;
				int a1 = a0 + w;
				int from = 0;
				for (int j = 0; j < segments[i].length; j++) {
					double v = segments[i][j];
					// Each segment starts where the previous one ended; a NaN segment adds no
					// length.
					int to = from + (Double.isNaN(v) ? 0 : Math.round(resizer.getSize(v)));
					// A zero-length segment adds no polygon, but a curve point is still taken.
					if (bars && to != from) {
						// The last point repeats the first, closing the rectangle.
						OMPoly p = newPoly(toXY(new int[] { a0, from, a1, from, a1, to, a0, to, a0, from }));
						p.setFillPaint(paints[i][j]);
						p.setLinePaint(drawingAttributes.getLinePaint());
						addSymbol(p);
					}
					from = to;
				}
				// size keeps the farthest bar end, whichever side of the axis it is on.
				size = Math.max(size, Math.abs(from));
				// The curve point is the middle of the bar's end.
				int[] top = toXY(new int[] { (a0 + a1) / 2, from });
				curve[2 * i] = top[0];
				curve[2 * i + 1] = top[1];
			}
			if (!bars) {
				OMPoly axis = newPoly(toXY(new int[] { start, 0, start + n * w, 0 }));
				axis.setLinePaint(drawingAttributes.getLinePaint());
				addSymbol(axis);
				OMPoly line = newPoly(curve);
				// The curve is drawn with the fill paint, since there are no bars to fill.
				line.setLinePaint(drawingAttributes.getFillPaint());
				addSymbol(line);
			}
		}

		/**
		 * @param along pairs (position across the bars, position along the bars) in pixels
		 * @return the points in pixels, the bars growing from the offset in the direction of
		 *         the orientation
		 */
		private int[] toXY(int[] along) {
			int[] xy = new int[along.length];
			for (int i = 0; i < along.length; i += 2) {
				int a = along[i];
				int l = along[i + 1];
				// The across position a and the along position l are turned into pixels; screen y
				// grows downward, so UP subtracts l.
				switch (orientation) {
				case UP:
					xy[i] = offX + a;
					xy[i + 1] = offY - l;
					break;
				case DOWN:
					xy[i] = offX + a;
					xy[i + 1] = offY + l;
					break;
				case LEFT:
					xy[i] = offX - l;
					xy[i + 1] = offY + a;
					break;
				case RIGHT:
					xy[i] = offX + l;
					xy[i + 1] = offY + a;
					break;
				}
			}
			return xy;
		}

		private OMPoly newPoly(int[] xy) {
			// In xy rendering the points are absolute pixels; otherwise they are pixel offsets
			// from lat/lon.
			return isXyRendering() ? new OMPoly(xy) : new OMPoly(lat, lon, xy, OMPoly.COORDMODE_ORIGIN);
		}

		/** A colorized histogram: the colorizer colors the bars */
		@Override
		public void setFillPaint(Paint paint) {
			// In curve mode the fill paint is ignored, leaving the axis and the line their own
			// paints.
			if (bars) {
				for (OMGraphic g : symbolParts) {
					g.setFillPaint(paint);
				}
			}
		}
	}

	/** @return one segment per value */
	private static double[][] toSegments(double[] values) {
		double[][] segments = new double[values.length][];
		for (int i = 0; i < values.length; i++) {
			segments[i] = new double[] { values[i] };
		}
		return segments;
	}

	/** @return the colors of the n first attributes, one segment per bar */
	private Paint[][] attributesPaints(int n) {
		Paint[][] paints = new Paint[n][];
		for (int i = 0; i < n; i++) {
			paints[i] = new Paint[] { colorScale.getColor(i) };
		}
		return paints;
	}

	/** @return the maximum of the absolute values of the bars as a text */
	private static String maxText(double[][] segments) {
		double max = Double.NaN;
		for (double[] bar : segments) {
			double sum = 0;
			for (double v : bar) {
				if (!Double.isNaN(v)) {
					// NaN segments are skipped; the sum is signed before abs, so segments 3 and -5
					// give 2.
					sum += v;
				}
			}
			// The first bar always sets max; with no bar the text is "".
			if (Double.isNaN(max) || Math.abs(sum) > max) {
				max = Math.abs(sum);
			}
		}
		return Double.isNaN(max) ? "" : String.valueOf(max);
	}

	// ///////////////////////
	// GUI methods
	// ///////////////////////

	protected ThematicConfPanel attributesConfPanel;

	@Override
	public JComponent getGUI(DataStorageIterator dsi) {
		thematicGUI = (ThematicGUI) super.getGUI(dsi);
		// The attributes panel is built on the first call only and reused afterwards.
		if (attributesConfPanel == null) {
			attributesConfPanel = ThematicConfPanel.createThematicConfPanel(i18n.get(Histogram.class,
					"attributes_choice", "Attributes choice"), createAttributesPanel(dsi), thematicGUI, false, 3);
		}
		return thematicGUI;
	}

	/**
	 * @return the panel choosing the attributes and their colors
	 */
	protected JComponent createAttributesPanel(DataStorageIterator dsi) {
		colorScalePanel = new HistogramColorScalePanel(this, colorScale, this);
		colorScalePanel.setAvailableNames(getNoColorDataColumnNames(dsi));
		colorScalePanel.addColorScaleListener(this);
		return colorScalePanel;
	}

	@Override
	public void refreshGUI(DataStorageIterator dsi) {
		super.refreshGUI(dsi);
		if (colorScalePanel != null) {
			colorScalePanel.setAvailableNames(getNoColorDataColumnNames(dsi));
			// The available names are set before the attributes are actualised and the panel is
			// refreshed.
			actualiseAttributesNames(dsi);
			colorScalePanel.refreshPanel();
		}
	}

	/**
	 * The colors of the attributes changed in the attributes panel: refresh; other panels
	 * are those of the colorizer.
	 */
	@Override
	public void colorScaleChanged(ColorScalePanel panel) {
		if (panel == colorScalePanel) {
			refresh();
		} else {
			super.colorScaleChanged(panel);
		}
	}

	// ///////////////////////
	// Legend
	// ///////////////////////

	@Override
	public OMResizeableGraphic getLegend(Refreshable r, MouseControlPointsListener ml) {
		// Null until graphics have been generated.
		if (minMaxValues == null) {
			return null;
		}
		String[] names = new String[getBarsNumber()];
		System.arraycopy(colorDataColumnNames, 0, names, 0, names.length);
		OMResizeableHistogramLegend legend = new OMResizeableHistogramLegend(r, ml, 0, 0, resizer, minMaxValues,
				barsWidth, drawingAttributes.getLinePaint(), bars ? new Color(0, 0, 0, 0) : drawingAttributes.getFillPaint(),
				colorScale, names, getFullName());
		legend.setVisuFrame(true);
		return legend;
	}

	// ///////////////////////
	// Getters and setters
	// ///////////////////////

	/** @return true for bars, false for curves */
	public boolean isBars() {
		return bars;
	}

	public void setBars(boolean b) {
		bars = b;
		refresh();
	}

	public ColorScale getColorScale() {
		return colorScale;
	}
}
