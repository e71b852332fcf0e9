/*
 * Turns each data object into a text label placed at the centroid of its geometry, with the text,
 * font size and offset all delegated to a Labelizer. Reading and writing properties, building the
 * GUI and refreshing it each run the Raw step first and then the labelizer step. The same
 * ThematicMouseControlPointsListener is returned as both the control-point listener and the map
 * mouse listener, so moving labels and clicking on the map go through one object.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.omGraphics.OMGraphicList;

import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.LabelizerGUI;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicConfPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicGUI;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicMouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMLabel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Labelizer;

import java.util.Properties;

import javax.swing.JComponent;

/**
 * This class writes the values of a data column as labels at the centroids.
 * The labels can be moved with the mouse.
 */
public class Label extends Raw implements VisuWithMouseListener {

	/**
	 * The labelizer's properties sit under the visu prefix plus "label.", so a prefix "v." gives
	 * keys such as "v.label.…".
	 */
	public static final String labelPropertyString = "label";

	protected ThematicMouseControlPointsListener mouseControlPointsListener = new ThematicMouseControlPointsListener(this);

	/** Makes the labels */
	protected Labelizer labelizer = new Labelizer(this, true);

	public Label(ThematicDataDisplayLayer layer, String name) {
		// The type name is looked up through i18n under the key "label", with "Label" as the
		// fallback text.
		this(layer, name, i18n.get(Label.class, "label", "Label"));
	}

	public Label(ThematicDataDisplayLayer layer, String name, String typeName) {
		super(layer, name, typeName);
		interactive = true;
	}

	/** No drawing attributes: only texts are drawn */
	@Override
	protected void buildDrawingAttributes() {
		drawingAttributes = null;
	}

	// //////////////////////
	// Properties handling
	// //////////////////////

	@Override
	public void setProperties(String prefix, Properties properties) {
		// Raw's properties are read first, then the labelizer's own ones under the sub-prefix.
		super.setProperties(prefix, properties);
		labelizer.setProperties(prefix + labelPropertyString + ".", properties);
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		return labelizer.getProperties(prefix + labelPropertyString + ".", properties);
	}

	// //////////////////////////////
	// OMGraphics generation methods
	// //////////////////////////////

	@Override
	public OMGraphicList generateGraphics(DataStorageIterator dsi) {
		// Control points from the previous generation are cleared because every label is rebuilt
		// below.
		mouseControlPointsListener.clearControlPoints();
		OMGraphicList omgl = new OMGraphicList();
		// With no geometry column chosen, the first OM column of the iterator is used and kept in
		// the field, so later generations reuse it; with no OM column at all, an empty list is
		// returned.
		if ("".equals(geometryColumnName) || geometryColumnName == null) {
			if (dsi.getOMColumnNames().length == 0) {
				return omgl;
			}
			geometryColumnName = dsi.getOMColumnNames()[0];
		}
		while (dsi.hasNext()) {
			DataObject data = dsi.next();
			OMDataLocation omdl = data.getOMDataLocation(geometryColumnName);
			// Data objects with no location or no centroid for that column get no label and are
			// skipped without error.
			if (omdl == null) {
				continue;
			}
			Centroid centroid = omdl.getCentroid();
			if (centroid == null) {
				continue;
			}
			OMLabel label = labelizer.createOMLabel(centroid.getLat(), centroid.getLon(), data, getProjection(), false);
			// Only non-null labels from the labelizer are added to the list.
			if (label != null) {
				omgl.add(label);
			}
		}
		return omgl;
	}

	// ///////////////////////
	// GUI methods
	// ///////////////////////

	@Override
	public JComponent getGUI(DataStorageIterator dsi) {
		// The GUI is built once and cached, so the three panels below are never added twice.
		if (thematicGUI != null) {
			return thematicGUI;
		}
		thematicGUI = (ThematicGUI) super.getGUI(dsi);
		// the text panel of a Labelizer has the data column list, the font, the alignment and the rotation
		LabelizerGUI labelizerGUI = labelizer.getLabelizerGUI(dsi);

		ThematicConfPanel.createThematicConfPanel(i18n.get(Label.class, "text", "Text"),
				labelizerGUI.getTextAndFontPanel(), thematicGUI, false);
		// The font size and position panels start collapsed; only the text panel is open at first.
		ThematicConfPanel.createThematicConfPanel(i18n.get(Label.class, "fontSize", "Font Size"),
				labelizerGUI.getFontSizeScalePanel(), thematicGUI, false).collapse();
		ThematicConfPanel.createThematicConfPanel(i18n.get(Label.class, "position", "Label Position"),
				labelizerGUI.getOffseterPanel(), thematicGUI, false).collapse();
		return thematicGUI;
	}

	@Override
	public void refreshGUI(DataStorageIterator dsi) {
		super.refreshGUI(dsi);
		// Raw's GUI is refreshed first, then the labelizer's panels against the same iterator.
		labelizer.refreshGUI(dsi);
	}

	@Override
	public boolean isReady() {
		return super.isReady() && labelizer.getDataColumnName().get() != null
				&& !labelizer.getDataColumnName().equals("");
	}

	// ///////////////////////
	// Mouse
	// ///////////////////////

	@Override
	public ThematicMouseControlPointsListener getMouseControlPointsListener() {
		return mouseControlPointsListener;
	}

	@Override
	public MapMouseListener getMapMouseListener() {
		return mouseControlPointsListener;
	}

	/** @return the labelizer making the labels */
	public Labelizer getLabelizer() {
		return labelizer;
	}
}
