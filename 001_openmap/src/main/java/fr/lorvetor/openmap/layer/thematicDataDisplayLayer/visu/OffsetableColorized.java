package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import com.bbn.openmap.omGraphics.OMGraphicList;

import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicConfPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicGUI;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MinMaxValues;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Offseter;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.OffseterListener;

import java.util.Properties;

import javax.swing.JComponent;

/**
 * A colorized visu drawing symbols (regular polygons, proportional symbols, histograms...)
 * that the user can move with the mouse: their offsets are kept by the offseter.
 * With the xy rendering, the symbols are not drawn at the centroids but at the positions
 * given by the offseter (diagrams in pixels).
 */
public abstract class OffsetableColorized extends ColorizedAndWithMouseListener implements Offsetable, OffseterListener {

	/**
	 * Key suffix of the xyRendering setting, saved as "true" or "false".
	 */
	public static final String xyRenderingPropertyString = "xyRendering";

	/** Centroid used for the symbols of the xy rendering */
	protected static final Centroid nullCentroid = new Centroid(0, 0);

	/** Offsets of the symbols */
	protected Offseter offseter = new Offseter();

	/** Extreme values of the symbols, for the legend */
	protected MinMaxValues minMaxValues;

	/** true if the symbols are placed in pixels, not at the centroids */
	protected boolean xyRendering = false;

	/**
	 * Built on the first call to getGUI only; later calls reuse it.
	 */
	protected ThematicConfPanel offseterConfPanel;

	public OffsetableColorized(ThematicDataDisplayLayer layer, String name, String typeName) {
		super(layer, name, typeName);
		// Any change of the offsets then regenerates the graphics through offseterChanged.
		offseter.addOffseterListener(this);
	}

	// //////////////////////
	// Properties handling
	// //////////////////////

	@Override
	public void setProperties(String prefix, Properties properties) {
		// Order kept: inherited settings, then the offsets, then xyRendering. A missing key gives
		// false.
		super.setProperties(prefix, properties);
		offseter.setProperties(prefix, properties);
		xyRendering = Boolean.parseBoolean(properties.getProperty(prefix + xyRenderingPropertyString, "false"));
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		// Each step keeps the object it gets back, so a step that returns a new Properties is not
		// lost.
		properties = super.getProperties(prefix, properties);
		properties = offseter.getProperties(prefix, properties);
		properties.put(prefix + xyRenderingPropertyString, String.valueOf(xyRendering));
		return properties;
	}

	// //////////////////
	// Offsetable
	// //////////////////

	@Override
	public Offseter getOffseter() {
		return offseter;
	}

	@Override
	public void offseterChanged(Offseter o) {
		// Only changes of this visu's own offseter trigger a refresh.
		if (o == offseter) {
			refresh();
		}
	}

	/** @return true if the symbols are placed in pixels, not at the centroids */
	public boolean getXyRendering() {
		return xyRendering;
	}

	/**
	 * Keep the extreme values of the generated symbols for the legend.
	 */
	protected void initMinMaxValues(OMGraphicList list) {
		minMaxValues = MinMaxValues.createMinMaxValues(list);
	}

	// ////////////
	// GUI
	// ////////////

	/**
	 * The gui of Colorized with a panel for the offsets.
	 */
	@Override
	public JComponent getGUI(DataStorageIterator dsi) {
		// The inherited gui is asked for on each call, while the offsets panel is created once.
		thematicGUI = (ThematicGUI) super.getGUI(dsi);
		if (offseterConfPanel == null) {
			offseterConfPanel = ThematicConfPanel.createThematicConfPanel(i18n.get(OffsetableColorized.class, "offsets",
					"Offsets"), offseter.getGUI(dsi), thematicGUI, false);
			// The offsets panel starts collapsed.
			offseterConfPanel.collapse();
		}
		return thematicGUI;
	}

	@Override
	public void refreshGUI(DataStorageIterator dsi) {
		super.refreshGUI(dsi);
		// The offsets gui is refreshed after the inherited gui.
		offseter.refreshGUI(dsi);
	}
}
