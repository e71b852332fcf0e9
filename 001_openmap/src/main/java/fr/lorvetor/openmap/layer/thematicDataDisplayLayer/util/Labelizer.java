package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

import com.bbn.openmap.proj.Projection;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMLabel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.VisuWithMouseListener;

import java.awt.Color;

/**
 * Writes the value of a data column as a label at the location of the data, with a font
 * sized by the map scale, an alignment, a rotation angle and an offset (the labels can be
 * moved by the user). The labels belong to the graphics of a visu; the gui lets the user
 * choose the data column.
 */
public class Labelizer extends SimpleLabelizer {

	/**
	 * Creates a new Labelizer, always on.
	 */
	public Labelizer(VisuWithMouseListener visu) {
		this(visu, true);
	}

	/**
	 * @param visu the visu showing the labels
	 * @param alwaysOn if true, the labels are always on
	 */
	public Labelizer(VisuWithMouseListener visu, boolean alwaysOn) {
		super(visu, alwaysOn);
		// black until the user or the properties choose (the properties save a color)
		setFontColor(Color.BLACK);
	}

	/**
	 * @return a label showing the value of the data column of data, null if it has no value
	 */
	public OMLabel createOMLabel(double lat, double lon, DataObject data, Projection proj, boolean xyRendering) {
		// The column is read at each call from the shared MutableString, so a column chosen in the
		// gui applies at once. data must not be null.
		return createOMLabel(lat, lon, data.getData(dataColumnName.get()), data, proj, xyRendering);
	}

	/** Switch the labels on or off, and the moving of the labels with them */
	@Override
	public void setOnOff(boolean on) {
		// Always-on labels leave the offseter as it is; otherwise, moving the labels follows the
		// on/off state.
		if (!alwaysOn) {
			offseter.setEnabled(on);
		}
		super.setOnOff(on);
	}
}
