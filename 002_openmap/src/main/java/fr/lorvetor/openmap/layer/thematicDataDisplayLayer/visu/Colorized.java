/*
 * Base for visualisations that can colour their graphics from a data column through a Colorizer.
 * Subclasses build the graphics themselves and colour them with the colorizeGraphic methods; this
 * class's generateGraphics only feeds the colorizer. Colouring is switched by isColorized through
 * setColorize or a checkbox, unless a subclass forces it by returning true from isAlwaysColorized.
 * getColorize combines both, and gates colorizer updates, listener callbacks and the enabled state
 * of the configuration controls. The column name, the classification and the on/off flag are saved
 * and restored through the properties methods.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ColorScalePanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ColorizerPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.DataColumnNameList;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicConfPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicGUI;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScale;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScaleListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Colorizer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MutableString;
import fr.lorvetor.openmap.util.classification.ClassificationListener;
import fr.lorvetor.openmap.util.classification.Quantile;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class Colorized
		extends Raw
		implements ClassificationListener, ColorScaleListener {

	public final static String colorDataColumnNamePropertyString = "colorDataColumnName";
	/**
	 * Suffix for the stored on/off colouring flag.
	 */
	public final static String classifiedPropertyString = "classified";
	protected MutableString colorDataColumnName = new MutableString("");
	protected Colorizer colorizer = new Colorizer();
	protected ThematicConfPanel colorizerConfPanel;
	private ColorizerPanel colorizerPanel;

	public Colorized(ThematicDataDisplayLayer layer, String name, String typeName) {
		super(layer, name, typeName);
		colorizer.addClassificationListener(this);
		colorizer.addColorScaleListener(this);
	}

	@Override
	public void setProperties(String prefix, Properties properties) {
		super.setProperties(prefix, properties);
		colorizer.addClassificationListener(this);
		colorizer.setProperties(prefix, properties);
		// Falls back to a column named "data" when the property is absent.
		colorDataColumnName.set(properties.getProperty(prefix + colorDataColumnNamePropertyString, "data"));
		// A missing property, or any value other than a case-insensitive "true", leaves colouring
		// off.
		isColorized = Boolean.parseBoolean(properties.getProperty(prefix + classifiedPropertyString, "false"));
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		properties = colorizer.getProperties(prefix, properties);
		properties.put(prefix + colorDataColumnNamePropertyString, colorDataColumnName.get());
		// Writes getColorize rather than the raw flag, so a subclass that is always colourised
		// saves true.
		properties.put(prefix + classifiedPropertyString, String.valueOf(getColorize()));
		return properties;
	}

	/**
	 * Lists are walked recursively, and every member gets the same value. Closed shapes are filled
	 * with the class colour and keep the default line. Lines, texts and open polylines carry the
	 * class colour on their line instead.
	 */
	protected void colorizeGraphic(OMGraphic omg, Object value) {

		if (omg instanceof OMGraphicList) {
			for (OMGraphic o : (OMGraphicList) omg) {
				colorizeGraphic(o, value);
			}
			return;
		}

		boolean fill = true;
		if (omg instanceof OMLine || omg instanceof OMText) {
			fill = false;
		}
		else if (omg instanceof OMPoly) {
			OMPoly poly = (OMPoly) omg;
			if (!poly.isPolygon()) {
				double[] points = poly.getLatLonArray();
				// not a closed Poly (ie a poly PoLine)
				if (!(points[0] == points[points.length - 2] && points[1] == points[points.length - 1])) {
					fill = false;
				}
			}
		}

		if (fill) {
			omg.setLinePaint(drawingAttributes.getLinePaint());
			omg.setFillPaint(colorizer.getColor(value));
		}
		else {
			omg.setLinePaint(colorizer.getColor(value));
			omg.setFillPaint(drawingAttributes.getFillPaint());
		}
		omg.setStroke(drawingAttributes.getStroke());
		omg.setMatted(getDrawingAttributes().isMatted());
		omg.setMattingPaint(getDrawingAttributes().getMattingPaint());
		// The raw value is stored on the graphic under the "Value" attribute.
		omg.putAttribute("Value", value);
	}

	/**
	 * With colouring off, the fill falls back to the default fill, negated for a negative size.
	 * The line paint follows the sign of the size whether colouring is on or off.
	 */
	protected void colorizeGraphic(OMGraphic omf, DataObject data, int size) {
		if (getColorize()) {
			Object value = data.getData(colorDataColumnName.get());
			omf.setFillPaint(colorizer.getColor(value));
		}
		else {
			omf.setFillPaint(size >= 0 ? drawingAttributes.getFillPaint() : ColorScale.negative((Color) drawingAttributes.getFillPaint()));
		}
		omf.setLinePaint(size >= 0 ? drawingAttributes.getLinePaint() : ColorScale.negative((Color) drawingAttributes.getLinePaint()));
		omf.setStroke(drawingAttributes.getStroke());
		omf.setMatted(getDrawingAttributes().isMatted());
		omf.setMattingPaint(getDrawingAttributes().getMattingPaint());
	}

	@Override
	public OMGraphicList generateGraphics(DataStorageIterator dsi) {
		// doit etre implementee ds les sous classes

		if (getColorize()) {
			colorizer.setData(dsi, colorDataColumnName.get());
		}

		return null;
	}

	/**
	 * A subclass returning true makes colouring permanent: setColorize becomes a no-op and getGUI
	 * shows no checkbox.
	 */
	public boolean isAlwaysColorized() {
		return false;
	}
	protected boolean isColorized = false;
	protected DataColumnNameList dataList;

	public void setColorize(boolean b) {
		if (isAlwaysColorized()) {
			return;
		}
		// The flag is set before enableConfPanel, which reads it back through getColorize.
		isColorized = b;
		enableConfPanel();
		refresh();
	}

	protected void enableConfPanel() {
		boolean b = getColorize();
		// dataList is null until the GUI is built, and until then no control is touched.
		if (dataList != null) {
			dataList.setEnabled(b);
			colorizerPanel.setEnabled(b);
			colorizerConfPanel.updateUI();
			graphicsPanelToggleControlsDisplay(!b);
		}
	}

	public boolean getColorize() {
		return isAlwaysColorized() || isColorized;
	}

	@Override
	public JComponent getGUI(DataStorageIterator dsi) {

		thematicGUI = (ThematicGUI) super.getGUI(dsi);
		try {
			graphicsPanelToggleControlsDisplay(false);

			initDataList();

			colorizerPanel = colorizer.getGUI();
			// data panel
			JPanel dataPanel = new JPanel();
			dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.X_AXIS));
			dataPanel.add(new JLabel(i18n.get(Area.class,
					"colorDataColumnName",
					"Color Data Column Name: ")));
			dataPanel.add(dataList);
			dataPanel.add(Box.createRigidArea(new Dimension(4, 2)));
			dataPanel.add(new JLabel(i18n.get(Colorized.class, "classification", "Classif ")));
			dataPanel.add(colorizerPanel.getClassifList());

			// Pins the column list to 120 by 20 pixels.
			ComponentSizer.fixComponentSize(dataList, new Dimension(120, 20));

			// checkbox control
			Box wrapColorizeCB = null;
			// The checkbox is offered only when colouring is optional.
			if (!isAlwaysColorized()) {
				wrapColorizeCB = Box.createHorizontalBox();
				final JCheckBox classifCB = new JCheckBox(i18n.get(Colorized.class,
						"classified",
						"Use the colorization"));
				classifCB.setSelected(getColorize());
				classifCB.addItemListener(new ItemListener() {

					public void itemStateChanged(ItemEvent ie) {
						setColorize(classifCB.isSelected());
					}
				});

				wrapColorizeCB.add(Box.createRigidArea(new Dimension(2, 2)));
				wrapColorizeCB.add(classifCB);
			}

			JPanel wrap = new JPanel(new BorderLayout());
			if (wrapColorizeCB != null) {
				wrap.add(wrapColorizeCB, BorderLayout.NORTH);
			}

			JPanel wrapCenter = new JPanel(new BorderLayout());
			wrapCenter.add(dataPanel, BorderLayout.NORTH);
			wrapCenter.add(colorizerPanel, BorderLayout.CENTER);
			wrap.add(wrapCenter, BorderLayout.CENTER);

			colorizerConfPanel = ThematicConfPanel.createThematicConfPanel(i18n.get(Colorized.class,
					"colorization",
					"Colorization"), false);
			colorizerConfPanel.setContent(wrap);

			JPanel wrapConf = new JPanel();
			wrapConf.add(colorizerConfPanel);
			thematicGUI.add(wrapConf);
			thematicGUI.addThematicConfigurationPanel(colorizerConfPanel);
			colorizerConfPanel.collapse();

			// When no classification was loaded, a 4-class quantile over the colour column is
			// installed.
			if (colorizer.getClassification() == null) {
				Quantile quantile = new Quantile(null, 4);
				quantile.reInit(dsi, colorDataColumnName.get());
				colorizer.setClassification(quantile);
			}

			// Runs after every panel exists, so the controls' enabled state matches the current
			// flag.
			enableConfPanel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return thematicGUI;
	}

	private void initDataList() {
		if (dataList == null) {
			dataList = new DataColumnNameList(this, colorDataColumnName);
		} else {
			dataList.init();
		}
	}

	public String getColorDataColumnName() {
		return colorDataColumnName.get();
	}

	public void setColorDataColumnName(String name) {

		Debug.message("ThematicDataDisplayLayer", this + " ** setDataColumnName: \"" + colorDataColumnName + "\" to \"" + name + "\"");

		// A null or unchanged name skips the colorizer update, but the display is still refreshed.
		if (name != null && !name.equals(colorDataColumnName.get())) {
			Debug.message("ThematicDataDisplayLayer", this + " **** setDataColumnName: \"" + colorDataColumnName + "\" to \"" + name + "\"");
			colorDataColumnName.set(name);
			if (getColorize()) {
				colorizer.setData(getLayer().getDataStorageIterator(), colorDataColumnName.get());
			}
			Debug.message("ThematicDataDisplayLayer", this + " **** setDataColumnName: \"" + colorDataColumnName + "\" to \"" + name + "\" " + colorizer);
		}
		refresh();
	}

	@Override
	public void refreshGUI(DataStorageIterator dsi) {
		super.refreshGUI(dsi);
		initDataList();
	}

	// ** INTERFACE
	// **********************************************************************
	public void classificationChanged(Object source) {

		// Changes are ignored while colouring is off. When it is on, the colorizer is re-fed for
		// other sources, but no refresh happens here.
		if (!getColorize()) {
			Debug.message("Colorizer",
					this + " => classificationChanged(" + "@" + source.hashCode() + "  " + source + ")" + " **discarded**: no colorization");
			return;
		}
		Debug.message("Colorizer",
				this + (source != colorizer ? " != " : " == ") + " classificationChanged(" + source + ")" + "colorDataColumn: " + colorDataColumnName);

		if (source != colorizer) {
			colorizer.setData(getLayer().getDataStorageIterator(),
					colorDataColumnName.get());
		}

		Debug.message("ThematicDataDisplayLayer", this + " <= classificationChanged(" + source + ")");
	}

	public void colorScaleChanged(ColorScalePanel colorScalePanel) {
		// Refreshes only when colouring is on and the changed panel belongs to this colorizer.
		if (getColorize() && colorizer != null && colorizer.hasForColorScalePanel(colorScalePanel)) {
			refresh();
		}
	}
}
