package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ColorScalePanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ColorizerPanel;
import fr.lorvetor.openmap.util.classification.Classification;
import fr.lorvetor.openmap.util.classification.ClassificationListener;
import fr.lorvetor.openmap.util.classification.CustomizedClassification;
import fr.lorvetor.openmap.util.classification.CustomizedClassificationOfDouble;

import java.awt.Color;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.SwingUtilities;

/**
 * Gives a color to a value: the classification gives the class of the value, the
 * color scale the color of the class.
 * The listeners are told when the classification changes (with the Colorizer as
 * source) and when the color scale is changed in its panel.
 */
public class Colorizer implements ColorScaleListener {

	public static final String classificationPropertyString = "classification";
	public static final String nbClassesPropertyString = "nbClasses";
	public static final String breaksPropertyString = "breaks";
	public static final String colorizeLinesPropertyString = "colorizeLines";
	public static final String colorScalePrefixPropertyString = "colorizer.";

	/** Number of classes of a new classification when there is none */
	public static final int DEFAULT_NB_CLASSES = 4;

	/**
	 * Holds DEFAULT_NB_CLASSES colors until a classification sets the number of colors.
	 */
	protected ColorScale colorScale = new ColorScale(ColorScalePanel.getStandardShadedColorScale(),
			DEFAULT_NB_CLASSES);

	protected Classification classification;

	/** true if the gui offers to colorize the lines */
	protected boolean withColorizeLines = true;

	/** true if the lines are colorized (instead of the surfaces) */
	protected boolean colorizeLines = false;

	/** Data last classified */
	private DataStorageIterator dsi;
	private String dataColumnName;

	protected ColorizerPanel colorizerPanel;

	public Colorizer() {
	}

	// ----------------------------------------------------------
	// Colors
	// ----------------------------------------------------------

	/**
	 * @return the color of the class of value; white if value has no class
	 */
	public Color getColor(Object value) {
		// -1 marks a value without a class, or the absence of a classification; the color scale
		// gives the color for it.
		int c = (classification == null) ? -1 : classification.getClass(value);
		return colorScale.getColor(c);
	}

	/**
	 * @return the text describing the class of the color i
	 */
	public String getColorText(int i) {
		return (classification == null) ? "" : classification.getClassText(i);
	}

	/**
	 * @return the texts describing the classes, one for each color
	 */
	public String[] getColorsTexts() {
		// The classification's own texts take precedence. Otherwise there is one text per color,
		// all empty when there is no classification.
		String[] texts = (classification == null) ? null : classification.getClassesTexts();
		if (texts == null) {
			texts = new String[colorScale.getColorNumber()];
			for (int i = 0; i < texts.length; i++) {
				texts[i] = getColorText(i);
			}
		}
		return texts;
	}

	public ColorScale getColorScale() {
		return colorScale;
	}

	public void setColorScale(ColorScale colorScale) {
		this.colorScale = colorScale;
	}

	// ----------------------------------------------------------
	// Classification
	// ----------------------------------------------------------

	public Classification getClassification() {
		return classification;
	}

	/**
	 * Use a classification; the number of colors follows its number of classes.
	 */
	public void setClassification(Classification c) {
		classification = c;
		// The number of colors is synchronised before the listeners are told, so they read
		// matching counts.
		syncColorNumber();
		Debug.message("Colorizer", this + " setClassification " + c);
		fireClassificationChanged();
	}

	/**
	 * Replace the classification by a new one of the class className, with the same number
	 * of classes, classifying the same data. A customized classification is built from the
	 * current one.
	 * 
	 * @param className the fully qualified name of a Classification subclass
	 */
	public void resetClassification(String className) {
		// Without a classification, the number of classes comes from the number of colors.
		int nbClasses = (classification == null) ? colorScale.getColorNumber() : classification.getNumberOfClasses();
		Classification c = createClassification(className, nbClasses);
		if (c != null) {
			setClassification(c);
		}
	}

	/**
	 * @return a new classification of the class className classifying the current data, null
	 *         if it can't be built
	 */
	protected Classification createClassification(String className, int nbClasses) {
		try {
			Class<?> cl = Class.forName(className);
			Constructor<?> fromClassification = null;
			Constructor<?> fromData = null;
			// A (Classification, int) constructor copies another classification, and a
			// (non-primitive, int) constructor builds from data. When several constructors match,
			// the last one returned wins.
			for (Constructor<?> ct : cl.getConstructors()) {
				Class<?>[] types = ct.getParameterTypes();
				if (types.length == 2 && types[1] == int.class) {
					if (types[0] == Classification.class) {
						fromClassification = ct;
					} else if (!types[0].isPrimitive()) {
						fromData = ct;
					}
				}
			}
			// The copy constructor is used for customized classifications, or when no data
			// constructor exists.
			if (fromClassification != null
					&& (fromData == null || CustomizedClassification.class.isAssignableFrom(cl))) {
				// without a current classification, from classes of the same width on the data
				Classification from = classification;
				if (from == null) {
					from = new CustomizedClassificationOfDouble(null, nbClasses);
					if (dsi != null) {
						from.reInit(dsi, dataColumnName);
						// Rewinds the iterator that reInit has read, so the next reader starts at
						// the first record.
						dsi.reset();
					}
				}
				return (Classification) fromClassification.newInstance(from, nbClasses);
			}
			if (fromData != null) {
				// Built with null data, then given the stored data by reInit. It stays
				// unclassified when no data has been set yet.
				Classification c = (Classification) fromData.newInstance(null, nbClasses);
				if (dsi != null) {
					c.reInit(dsi, dataColumnName);
					dsi.reset();
				}
				return c;
			}
			Debug.error("Colorizer: no constructor (data, int) in " + className);
		} catch (Exception e) {
			Debug.error("Colorizer: can't create a " + className + ": " + e);
		}
		return null;
	}

	/**
	 * Classify the values of a data column. The listeners are told when the data column
	 * (or the data) changed.
	 */
	public void setData(DataStorageIterator dsi, String dataColumnName) {
		// The iterator is compared by identity, so the same iterator with new contents counts as
		// unchanged. Two null column names compare equal.
		boolean changed = dsi != this.dsi
				|| (dataColumnName == null ? this.dataColumnName != null : !dataColumnName.equals(this.dataColumnName));
		this.dsi = dsi;
		this.dataColumnName = dataColumnName;
		// The data is kept even without a classification, for a later createClassification.
		if (classification == null) {
			return;
		}
		classification.reInit(dsi, dataColumnName);
		// dsi must not be null once a classification exists.
		dsi.reset();
		syncColorNumber();
		if (changed && SwingUtilities.isEventDispatchThread()) {
			fireClassificationChanged();
		} else if (changed) {
			// a layer drawing in its own thread: its panels are told on the event thread
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fireClassificationChanged();
				}
			});
		}
	}

	private void syncColorNumber() {
		// A classification with no classes leaves the number of colors unchanged.
		if (classification != null && classification.getNumberOfClasses() > 0) {
			colorScale.setColorNumber(classification.getNumberOfClasses());
		}
	}

	// ----------------------------------------------------------
	// Lines
	// ----------------------------------------------------------

	/** @return true if the gui offers to colorize the lines */
	public boolean getWithColorizeLines() {
		return withColorizeLines;
	}

	public void setWithColorizeLines(boolean b) {
		withColorizeLines = b;
	}

	/** @return true if the lines are colorized */
	public boolean getColorizeLines() {
		// Lines are colorized only when the gui offers it, whatever colorizeLines holds.
		return withColorizeLines && colorizeLines;
	}

	public void setColorizeLines(boolean b) {
		colorizeLines = b;
	}

	// ----------------------------------------------------------
	// Properties
	// ----------------------------------------------------------

	/**
	 * Set the classification (its class and number of classes: it classifies the data at
	 * the next setData), the colors and the colorization of the lines.
	 */
	public void setProperties(String prefix, Properties properties) {
		colorScale.setProperties(prefix + colorScalePrefixPropertyString, properties);
		// The color scale is read first. Its number of colors is the default nbClasses, and
		// syncColorNumber then replaces it with the classification's count.
		colorizeLines = PropUtils.booleanFromProperties(properties, prefix + colorizeLinesPropertyString, colorizeLines);
		String className = properties.getProperty(prefix + classificationPropertyString, "");
		if (!"".equals(className)) {
			int nbClasses = PropUtils.intFromProperties(properties, prefix + nbClassesPropertyString,
					colorScale.getColorNumber());
			Classification c = createClassification(className, nbClasses);
			String breaks = properties.getProperty(prefix + breaksPropertyString);
			if (c != null && breaks != null) {
				// Breaks are split on tabs, and they apply only when the classification could be
				// built.
				c.setBreaks(breaks.split("\t"));
			}
			if (c != null) {
				// Set without firing: listeners learn of it at the next setData that changes the
				// data.
				classification = c;
				syncColorNumber();
			}
		}
	}

	public Properties getProperties(String prefix, Properties properties) {
		colorScale.getProperties(prefix + colorScalePrefixPropertyString, properties);
		properties.put(prefix + colorizeLinesPropertyString, Boolean.toString(colorizeLines));
		if (classification != null) {
			properties.put(prefix + classificationPropertyString, classification.getClass().getName());
			properties.put(prefix + nbClassesPropertyString, Integer.toString(classification.getNumberOfClasses()));
			// Only customized classifications save their breaks; the others are rebuilt from the
			// data.
			if (classification instanceof CustomizedClassification) {
				properties.put(prefix + breaksPropertyString, classification.getBreaksAsString());
			}
		}
		return properties;
	}

	// ----------------------------------------------------------
	// GUI
	// ----------------------------------------------------------

	/**
	 * @return the panel choosing the classification and the colors
	 */
	public ColorizerPanel getGUI() {
		if (colorizerPanel == null) {
			colorizerPanel = new ColorizerPanel(this);
		}
		return colorizerPanel;
	}

	/**
	 * @return true if colorScalePanel is the color scale panel of the gui of this Colorizer
	 */
	public boolean hasForColorScalePanel(ColorScalePanel colorScalePanel) {
		return colorizerPanel != null && colorizerPanel.hasForColorScalePanel(colorScalePanel);
	}

	// ----------------------------------------------------------
	// Listeners
	// ----------------------------------------------------------

	private ArrayList<ClassificationListener> classificationListeners = new ArrayList<ClassificationListener>();

	private ArrayList<ColorScaleListener> colorScaleListeners = new ArrayList<ColorScaleListener>();

	public void addClassificationListener(ClassificationListener l) {
		// A listener that is already registered is not added twice.
		if (!classificationListeners.contains(l)) {
			classificationListeners.add(l);
		}
	}

	public void addColorScaleListener(ColorScaleListener l) {
		if (!colorScaleListeners.contains(l)) {
			colorScaleListeners.add(l);
		}
	}

	/**
	 * Tell the listeners that the classification changed, with this Colorizer as source.
	 */
	protected void fireClassificationChanged() {
		// Iterates over a copy, so a listener may add or remove listeners while being told.
		for (ClassificationListener l : new ArrayList<ClassificationListener>(classificationListeners)) {
			l.classificationChanged(this);
		}
	}

	/**
	 * The colors changed in a panel: tell the listeners.
	 */
	public void colorScaleChanged(ColorScalePanel colorScalePanel) {
		Debug.message("Colorizer", this + " colorScaleChanged " + colorScalePanel);
		for (ColorScaleListener l : new ArrayList<ColorScaleListener>(colorScaleListeners)) {
			l.colorScaleChanged(colorScalePanel);
		}
	}
}
