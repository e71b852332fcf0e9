/*
 * Draws each data row as a symbol at the centroid of its geometry. The symbol's size comes from
 * the inherited resizer, and its fill colour comes from the colorizer reading a second data
 * column. generateGraphics first primes the resizer's min/max and the colorizer's data. It then
 * walks the iterator once, builds a regular polygon, a disc or a one-pixel point per row, and
 * stores min/max values that getLegend needs later. The colorizer calls back through
 * classificationChanged and colorScaleChanged, which re-feed its data and refresh the display.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoint;

import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ColorScalePanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ColorizerPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.DataColumnNameList;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicConfPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicGUI;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMDisc;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMRegularPolygon;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMSizeableGraphicList;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.ThematicDrawingAttributes;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableColoredProportionalSymbolLegend;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableFrame;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScale;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScaleListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Colorizer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MinMaxValues;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MutableString;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Offseter;
import fr.lorvetor.openmap.util.classification.ClassificationListener;
import fr.lorvetor.openmap.util.classification.Quantile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ColoredProportionalSymbol
		extends ProportionalSymbol
		implements ClassificationListener, ColorScaleListener {

	/**
	 * Suffix appended to the caller's prefix to store and restore the colour column name in
	 * setProperties and getProperties.
	 */
	public final static String colorDataColumnNamePropertyString = "colorDataColumnName";
	/**
	 * Held in a MutableString rather than a String so the same instance can be handed to the
	 * DataColumnNameList built in initDataList.
	 */
	protected MutableString colorDataColumnName = new MutableString("");
	protected Colorizer colorizer = new Colorizer();
	DataColumnNameList dataList;

	public ColoredProportionalSymbol(ThematicDataDisplayLayer layer, String name) {
		this(layer,
				name,
				i18n.get(ColoredProportionalSymbol.class,
				"coloredProportionalSymbol",
				"Colored Proportional Symbol"));
	}

	public ColoredProportionalSymbol(ThematicDataDisplayLayer layer, String name, String typeName) {
		super(layer, name, typeName);
		// The colorizer reports classification changes and colour scale changes back to this
		// object through these two callbacks.
		colorizer.addClassificationListener(this);
		colorizer.addColorScaleListener(this);
	}

	@Override
	protected void buildDrawingAttributes() {
		drawingAttributes = new ThematicDrawingAttributes(this, true, false, false, true, false);
	}

	@Override
	public JComponent getGUI(DataStorageIterator dsi) {

		// Builds on the parent's GUI and appends a collapsed Classification panel holding the
		// colour column list, the classification list and the colorizer panel.
		thematicGUI = (ThematicGUI) super.getGUI(dsi);
		JPanel mainPan = new JPanel();
		mainPan.setLayout(new BoxLayout(mainPan, BoxLayout.X_AXIS));

		// classification panel
		JPanel coloredRegularpolygonPanel = new JPanel();
		try {
			graphicsPanelToggleControlsDisplay(false);
			coloredRegularpolygonPanel.setLayout(new BoxLayout(coloredRegularpolygonPanel, BoxLayout.Y_AXIS));
			ColorizerPanel colorizerPanel = colorizer.getGUI();
			initDataList();

			// data panel (dlist + classList)
			JPanel pData = new JPanel();
			pData.add(new JLabel(i18n.get(this,
					"colorDataColumnName",
					"Color Data Column Name: ")));
			pData.add(dataList);
			pData.add(colorizerPanel.getClassifList());

			JPanel wrapColorizerPanel = new JPanel(new BorderLayout());
			wrapColorizerPanel.add(pData, BorderLayout.NORTH);
			wrapColorizerPanel.add(colorizerPanel, BorderLayout.CENTER);
			coloredRegularpolygonPanel.add(wrapColorizerPanel);

			ThematicConfPanel classifConfPanel = ThematicConfPanel.createThematicConfPanel(i18n.get(this,
					"classification_color",
					"Classification"), false);
			classifConfPanel.setContent(coloredRegularpolygonPanel);
			JPanel wrapClassConf = new JPanel();
			wrapClassConf.add(classifConfPanel);
			thematicGUI.add(wrapClassConf);
			classifConfPanel.collapse();
			thematicGUI.addThematicConfigurationPanel(classifConfPanel);

			// force the classification, if not set
			if (colorizer.getClassification() == null) {
				Quantile quantile = new Quantile(null, 4);
				quantile.reInit(dsi, colorDataColumnName.get());
				colorizer.setClassification(quantile);
			}
		} catch (Exception e) {
		}
		return thematicGUI;
	}

	/**
	 * The list is built once; later calls call init on the same instance instead of creating a new
	 * component, so the one already placed in the panel stays in place.
	 */
	private void initDataList() {
		if (dataList == null) {
			dataList = new DataColumnNameList(this, colorDataColumnName);
		} else {
			dataList.init();
		}
	}

	@Override
	public void refreshGUI(DataStorageIterator dsi) {
		super.refreshGUI(dsi);
		initDataList();
	}

	@Override
	public void setProperties(String prefix, Properties properties) {
		super.setProperties(prefix, properties);

		colorizer.setProperties(prefix, properties);
		// Falls back to a column named "color" when the property is absent.
		colorDataColumnName.set(properties.getProperty(prefix + colorDataColumnNamePropertyString, "color"));

	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		properties = colorizer.getProperties(prefix, properties);
		properties.put(prefix + colorDataColumnNamePropertyString, colorDataColumnName.get());
		return properties;
	}

	@Override
	public OMGraphicList generateGraphics(DataStorageIterator dsi) {

		// Every call rebuilds all symbols, so control points from the previous pass are cleared
		// first.
		mouseControlPointsListener.clearControlPoints();
		OMGraphic p = null;

		// Both must run before the loop: the resizer needs the data's min/max to compute sizes,
		// and the colorizer needs the column's values to pick colours.
		resizer.setMinMaxValue(dsi);
		colorizer.setData(dsi, colorDataColumnName.get());

		// build graphics list
		OMSizeableGraphicList omglPoly = new OMSizeableGraphicList();
		// Tiny symbols drawn as points are gathered here and added to the result as one sublist
		// after the loop.
		OMGraphicList ompl = new OMGraphicList();

		double startAngleInRadians = getStartAngleInRadians();

		boolean offVis = offseter.isVisible();
		boolean offLineVis = offseter.isLineVisible();


		while (dsi.hasNext()) {
			DataObject data = dsi.next();
			OMDataLocation omdl = data.getOMDataLocation(geometryColumnName);

			// Rows with no location for the geometry column, or no centroid, get no symbol at all.
			if (omdl == null) {
				continue;
			}
			Centroid centroid = omdl.getCentroid();

			if (centroid == null) {
				continue;
			}

			double size = resizer.getSize(data);
			double lat = centroid.getLat();
			double lon = centroid.getLon();

			int offX = 0;
			int offY = 0;
			String key = "";
			// When the offseter is off, the symbol sits on the centroid with zero offsets and an
			// empty key.
			if (offseter.isOn()) {
				Offseter.OffsetLocationAndKey loc = offseter.getOffsetLocation(data);
				offX = loc.getX();
				offY = loc.getY();
				key = loc.getKey();
			}
			p = null;
			// Sizes with magnitude below 1 become points when the option is on, e.g. size 0.4
			// gives (int)0.8 = 0 and size -0.9 gives (int)1.8 = 1, both under 2, while size 1.0
			// gives 2 and is drawn normally.
			if (getShowNullAsPoint() && (int) Math.abs(2. * size) < 2) {
				p = new OMPoint(centroid.getLat(), centroid.getLon(), 1);
				ompl.add(p);
			}
			else {
				switch (getMode()) {
					case POLY:
						// A polygon is drawn only with fewer than 21 edges or a positive star
						// coefficient; e.g. 30 edges with starCoef 0 skips this branch and falls
						// into DISC.
						if (nbEdges < 21 || starCoef > 0) {
							p = new OMRegularPolygon(this,
									key,
									lat,
									lon,
									nbEdges,
									Math.abs(size),
									offX,
									offY,
									startAngleInRadians,
									starCoef,
									resizer.getString(data),
									offVis, offLineVis);
							break;
						}
						// too many edges and no star: falls through to a disc
					case DISC:
						// The disc diameter is twice the size, rounded, e.g. size 3.3 gives
						// round(6.6) = 7, and a negative size keeps its magnitude.
						p = new OMDisc(this,
								key,
								lat,
								lon,
								offX,
								offY,
								(int) Math.abs(Math.round(size * 2.)),
								resizer.getString(data),
								offVis, offLineVis);
						break;
				}
				omglPoly.add(p);
			}

			// A negative size is drawn at its absolute size, and the sign is shown by negating the
			// line colour.
			p.setLinePaint(size >= 0 ? drawingAttributes.getLinePaint() : ColorScale.negative((Color) drawingAttributes.getLinePaint()));
			// The fill is the colorizer's colour for this row's value in the colour column,
			// independent of the size column.
			p.setFillPaint(colorizer.getColor(data.getData(colorDataColumnName.get())));
			p.setStroke(drawingAttributes.getStroke());
			p.setMatted(getDrawingAttributes().isMatted());
			p.setMattingPaint(getDrawingAttributes().getMattingPaint());
		}
		// The point sublist is added only when it holds at least one point.
		if (ompl.size() > 0) {
			omglPoly.add(ompl);
		}
		omglPoly.sort();
		// Kept for getLegend, which returns null until this has run once.
		minMaxValues = MinMaxValues.createMinMaxValues(omglPoly);

		return omglPoly;
	}

	@Override
	public void classificationChanged(Object source) {

		// When the colorizer itself is the source, it already holds its data; any other source
		// triggers a re-feed from the layer's current iterator before redrawing.
		if (source != colorizer) {
			colorizer.setData(getLayer().getDataStorageIterator(),
					colorDataColumnName.get());
		}
		refresh();
	}

	public void colorScaleChanged(ColorScalePanel colorScalePanel) {
		// Changes from colour scale panels that do not belong to this colorizer are ignored.
		if (colorizer != null && colorizer.hasForColorScalePanel(colorScalePanel)) {
			refresh();
		}
	}

	public void setColorDataColumnName(String name) {
		colorDataColumnName.set(name);
		// Passing this as the source makes classificationChanged re-feed the colorizer with the
		// new column and then refresh.
		classificationChanged(this);
	}

	// ** INTERFACE
	// **********************************************************************

	@Override
	public boolean isReady() {
		// Also requires a colour column name to be set before the visualisation counts as ready.
		return super.isReady() && !colorDataColumnName.equals("");
	}

	@Override
	public String getMissingInfos() {
		String mess = super.getMissingInfos();
		if (colorDataColumnName.equals("")) {
			mess += i18n.get(this,
					"colorDataColumnName",
					"Color data column name") + "\n";
		}
		return mess;
	}

	@Override
	public OMResizeableGraphic getLegend(Refreshable r,
			MouseControlPointsListener ml) {
		// No legend exists until generateGraphics has computed the min/max values.
		if (minMaxValues == null) {
			return null;
		}
		OMResizeableFrame frame = new OMResizeableColoredProportionalSymbolLegend(r,
				ml,
				0, 0,
				resizer,
				minMaxValues,
				getMode(),
				nbEdges,
				getStartAngleInRadians(),
				starCoef,
				getDataColumnName(),
				drawingAttributes.getLinePaint(),
				new Color(0, 0, 0, 0),
				colorizer.getColorScale(),
				colorizer.getColorsTexts(),
				colorDataColumnName.get(),
				this.getFullName());
		frame.setVisuFrame(true);
		return frame;
	}
}
