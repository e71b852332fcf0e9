/*
 * Draws a box plot at each data row's centroid from several numeric columns. It scales the values
 * through a shared resizer and can fill boxes from a colorizer. generateGraphics checks the column
 * setup, sets the resizer's range from the outer columns, builds one box per row at an offset from
 * the offseter, and sorts the result. getGUI adds an orientation selector and an attributes panel,
 * and refreshGUI keeps that panel in step with the data columns. getLegend gives a frame only once
 * min and max values have been set.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.AttributesPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicConfPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicGUI;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMBoxPlot;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMSizeableGraphicList;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableColorScaleLegend;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableFrame;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Offseter;
import fr.lorvetor.openmap.util.Util;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Class BoxPlot.
 */
public class BoxPlot extends MultiColumnsRep {

	/** The attributes panel. */
	protected AttributesPanel attributesPanel;

	/**
	 * Instantiates a new box plot.
	 *
	 * @param layer the layer
	 * @param name the name
	 */
	public BoxPlot(ThematicDataDisplayLayer layer, String name) {
		this(layer, name, i18n.get(BoxPlot.class, "boxplot", "BoxPlot"));
	}

	/**
	 * Instantiates a new box plot.
	 *
	 * @param layer the layer
	 * @param name the name
	 * @param typeName the type name
	 */
	public BoxPlot(
			ThematicDataDisplayLayer layer,
			String name,
			String typeName) {
		super(layer, name, typeName);
		// Caps drawn sizes at 20 through the resizer.
		resizer.setMaxSize(20d);
	}

	@Override
	public OMGraphicList generateGraphics(
			DataStorageIterator dsi) {
		super.generateGraphics(dsi);
		// Old control points are cleared because every box is rebuilt.
		mouseControlPointsListener.clearControlPoints();
		OMSizeableGraphicList omgl = new OMSizeableGraphicList();

		// With no columns configured, an empty list is returned.
		if(colorDataColumnNames.length <= 0) {
			return omgl;
		}

		// Entries 1 to 3 are required, so at least four entries must exist; a null or empty one
		// logs an error and returns an empty list.
		for(int i=1; i<4; i++)
			if(colorDataColumnNames[i] == null || "".equals(colorDataColumnNames[i])) {
				Debug.error("*** BoxPlot must set Q_" + (i+1));
				return omgl;
			}
		Debug.message("BoxPlot", "Boxplot usng data columns: " + Arrays.asList(colorDataColumnNames));
		resizer.setMinMaxValue();

		// The size range comes from the outer columns: entry 0, or entry 1 when entry 0 is unset,
		// then the last entry, or the one before it when the last is unset. With columns min, Q1,
		// median, Q3, max the range spans min to max; if min is empty it starts from Q1 instead.
		if(colorDataColumnNames[0] == null || "".equals(colorDataColumnNames[0])) {
			resizer.adjustMinMaxValue(dsi, colorDataColumnNames[1]);
		} else {
			resizer.adjustMinMaxValue(dsi, colorDataColumnNames[0]);
		}

		if(colorDataColumnNames[colorDataColumnNames.length-1] == null || "".equals(colorDataColumnNames[colorDataColumnNames.length-1]))  {
			resizer.adjustMinMaxValue(dsi, colorDataColumnNames[colorDataColumnNames.length-2]);
		} else {
			resizer.adjustMinMaxValue(dsi, colorDataColumnNames[colorDataColumnNames.length-1]);
		}

		while (dsi.hasNext()) {
			DataObject data = dsi.next();
			OMDataLocation omdl = data.getOMDataLocation(geometryColumnName);
			if (omdl == null) {
				continue;
			}
			Centroid centroid = omdl.getCentroid();
			// A row without a centroid has no anchor point and is skipped.
			if(centroid == null)
				continue;

			double[] values = new double[colorDataColumnNames.length];
			String[] labels = new String[colorDataColumnNames.length];
			boolean valuesAreAllNull = true;
			// Each set column gives a resized value and a label with the raw number. Each unset
			// column gives NaN and an empty label, so every index stays aligned with its column.
			for(int i=0; i<colorDataColumnNames.length; i++) {
				if(colorDataColumnNames[i] != null && !"".equals(colorDataColumnNames[i])) {
					Object data_i = data.getData(colorDataColumnNames[i]);
					// A row counts as having data if any set column holds a non-null, non-empty
					// value.
					if(data_i != null && !"".equals(data_i.toString()))
						valuesAreAllNull = false;
					double v = Util.parseDouble(data.getData(colorDataColumnNames[i]));
					values[i] = resizer.getSize(v);
					labels[i] = ""+v;
				} else {
					values[i] = Double.NaN;
					labels[i] = "";
				}
			}
			// Rows that are empty in every column are logged and get no box.
			if(valuesAreAllNull) {
				Debug.message(ThematicDataDisplayLayer.class.getSimpleName(), "no BoxPlot because all values are nul for: " + data);
				continue;
			}
			// The offseter supplies this row's key and its x and y offset from the centroid.
			Offseter.OffsetLocationAndKey loc = offseter.getOffsetLocation(data);
			OMBoxPlot boxplot = new OMBoxPlot(this, loc.getKey(), centroid.getLat(), centroid.getLon(), loc.getX(),
					loc.getY(), getBarsWidth(), values, labels, drawingAttributes.getLinePaint(),
					drawingAttributes.getFillPaint(), orientation, offseter.isVisible(),offseter.isLineVisible());
			// When coloring is on, the fill from the drawing attributes is replaced by the
			// colorizer's color for this row's color-column value.
			if(getColorize()) {
				Object value = data.getData(colorDataColumnName.get());
				boxplot.setFillPaint(colorizer.getColor(value));
			}
			// Stroke and matting are copied from the drawing attributes onto each box.
			boxplot.setStroke(getDrawingAttributes().getStroke());
			boxplot.setMatted(getDrawingAttributes().isMatted());
			boxplot.setMattingPaint(getDrawingAttributes().getMattingPaint());


			omgl.add(boxplot);
		}
		// initMinMaxValues runs only after all boxes exist; getLegend returns null while
		// minMaxValues is null.
		omgl.sort();
		initMinMaxValues();
		return omgl;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public JComponent getGUI(DataStorageIterator dsi) {
		thematicGUI = (ThematicGUI) super.getGUI(dsi);



		Box box = Box.createVerticalBox();
		// Lists every orientation and starts at the current one.
		JComboBox orientationBox = new JComboBox(Orientation.values());
		orientationBox.setSelectedItem(getOrientation());
		orientationBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(
					ItemEvent evt) {
				// itemStateChanged fires for both the deselected and the selected item. Reading
				// the combo's current selection means both calls set the same orientation.
				JComboBox cb = (JComboBox)evt.getSource();


				// Get the affected item
				Object item = cb.getSelectedItem();  

				setOrientation((Orientation) item);
			} 
		});

		JPanel panOrientation = new JPanel();
		panOrientation.add(new JLabel(i18n.get(this, "orientation", "Orientation")));
		panOrientation.add(orientationBox);
		box.add(panOrientation);


		// The attributes panel is created here and kept in a field, so refreshGUI updates it only
		// after getGUI has run.
		attributesPanel = new AttributesPanel(this, 5, i18n.get(this, "attributes", "Attributes"));
		attributesPanel.setAvailableNames(dsi.getDataColumnNames());
		box.add(attributesPanel);

		// Uses the attributes-choice label from Histogram's translations. The panel is registered
		// with the GUI and also inserted, wrapped, at position 3.
		ThematicConfPanel histoConfPan = ThematicConfPanel.createThematicConfPanel(i18n.get(Histogram.class, 
				"attributes_choice", "Attributes choice"), false);
		histoConfPan.setContent(box);


		thematicGUI.addThematicConfigurationPanel(histoConfPan);
		JPanel wrapHisto = new JPanel();
		wrapHisto.add(histoConfPan);
		thematicGUI.add(wrapHisto, 3);

		return thematicGUI;
	}

	@Override
	/** Synchronize UI Components to current displayer's values */
	public void refreshGUI(DataStorageIterator dsi) {
		super.refreshGUI(dsi);
		// Column names are updated first, then the attribute selections are matched to the data
		// before the panel redraws.
		if(attributesPanel != null) {
			attributesPanel.setAvailableNames(dsi.getDataColumnNames());
			actualiseAttributesNames(dsi);

			attributesPanel.refreshPanel();
		}
	}

	/** 
	 * Returns a framed legend with the title and, when colorized, the color scale.
	 * 
	 * @param r the refreshable requesting the legend
	 */
	@Override
	public OMResizeableGraphic getLegend(Refreshable r, MouseControlPointsListener ml) {
		// There is no legend until generateGraphics has set the min and max values.
		if(minMaxValues == null) {
			return null;
		}

		OMResizeableFrame frame = new OMResizeableFrame(r, ml, 0, 0, 10, 10, 
				colorDataColumnNames[0], getFullName());

		frame.clearAndAddTitle();

		int width = frame.getOMTitleWidth();
		// Twice the title height leaves a gap below the title, where the color scale is placed.
		int height = frame.getOMTitleHeight()*2; // space between the two legends
		

	

		// With coloring on, the color scale is added without its own border. The frame widens to
		// the wider of title and scale and grows by the scale's height.
		if(getColorize()) {
			OMResizeableFrame scl = new OMResizeableColorScaleLegend(r, ml, 0, frame.getOMTitleHeight()*2,
					colorizer.getColorScale(), colorizer.getColorsTexts(),
					colorDataColumnName.get(), colorDataColumnName.get());

			scl.showBorder(false);			
			width = Math.max(width, scl.getWidth());
			height += scl.getHeight();
			frame.add(scl);
		}		
		
		// The border is extended to the computed size before the title is recentred on the final
		// width.
		frame.extendBorder(width, height);

		frame.recenterTitle(frame.getWidth());

		frame.setVisuFrame(true);
		return frame;
	}
}
