package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.LabelizerGUI;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MultiColumnsRepLabelizerGUI;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.MultiColumnsRep;

import java.util.Properties;

/**
 * The labelizer of a MultiColumnsRep (histograms, pies...): it writes the values of the
 * columns (or only the maximum one) and, optionally, the names of the criteria.
 */
public class MultiColumnsRepLabelizer extends SimpleLabelizer {

	public final static String displayOnlyMaxValuePropertyString = "displayOnlyMaxValue";
	public final static String displayCriteriaPropertyString = "displayCriteria";

	/** true if only the maximum value is written */
	protected boolean displayOnlyMaxValue = false;

	/** true if the names of the criteria are written */
	protected boolean displayCriteria = false;

	/**
	 * Creates a new labelizer for visu, switched off.
	 */
	public MultiColumnsRepLabelizer(MultiColumnsRep visu) {
		// Starts switched off, since it is not alwaysOn.
		super(visu, false);
	}

	/** @return true if only the maximum value is written */
	public boolean displayOnlyMaxValue() {
		return displayOnlyMaxValue;
	}

	public void setDisplayOnlyMaxValue(boolean b) {
		displayOnlyMaxValue = b;
		// These setters redraw at once, while setProperties sets the same fields without
		// refreshing.
		refresh();
	}

	/** @return true if the names of the criteria are written */
	public boolean displayCriteria() {
		return displayCriteria;
	}

	public void setDisplayCriteria(boolean b) {
		displayCriteria = b;
		refresh();
	}

	/** @return the gui with the options of the MultiColumnsRep labels */
	@Override
	public LabelizerGUI getLabelizerGUI(DataStorageIterator dsi) {
		if (labelizerGUI == null) {
			// Built once, with the first dsi; later calls reuse it whatever dsi is passed.
			labelizerGUI = new MultiColumnsRepLabelizerGUI(this, dsi);
		}
		// The enabled state is reapplied on every call.
		enableGUI();
		return labelizerGUI;
	}

	@Override
	public void setProperties(String prefix, Properties properties) {
		super.setProperties(prefix, properties);
		// A missing value, or any text other than "true" (in any case), gives false.
		displayOnlyMaxValue = Boolean.parseBoolean(properties.getProperty(prefix + displayOnlyMaxValuePropertyString, "false"));
		displayCriteria = Boolean.parseBoolean(properties.getProperty(prefix + displayCriteriaPropertyString, "false"));
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		properties.put(prefix + displayOnlyMaxValuePropertyString, String.valueOf(displayOnlyMaxValue));
		properties.put(prefix + displayCriteriaPropertyString, String.valueOf(displayCriteria));
		return properties;
	}
}
