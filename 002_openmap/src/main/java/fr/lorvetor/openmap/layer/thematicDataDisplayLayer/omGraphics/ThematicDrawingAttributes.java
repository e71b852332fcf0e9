package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Thematic;
import fr.lorvetor.openmap.omGraphics.DrawingAttributes;

import java.beans.PropertyChangeEvent;
import java.util.Properties;

/**
 * The drawing attributes of a Thematic: a change made with their GUI
 * refreshes the graphics of the Thematic.
 */
public class ThematicDrawingAttributes extends DrawingAttributes {

	/** The visu drawn with these attributes. */
	protected Thematic thematic;

	/** true while the properties are read: the changes do not refresh. */
	private boolean settingProperties = false;

	/**
	 * @param thematic
	 *            the visu drawn with these attributes
	 * @param bColorMenu
	 *            true to show the color menu
	 * @param bCapMenu
	 *            true to show the cap decoration menu
	 * @param bJointMenu
	 *            true to show the joint decoration menu
	 * @param bLinePaint
	 *            true to show the line color item
	 * @param bFillPaint
	 *            true to show the fill color item
	 */
	public ThematicDrawingAttributes(Thematic thematic, boolean bColorMenu, boolean bCapMenu, boolean bJointMenu,
			boolean bLinePaint, boolean bFillPaint) {
		super(bColorMenu, bCapMenu, bJointMenu, bLinePaint, bFillPaint);
		this.thematic = thematic;
	}

	/**
	 * Updates the GUI and, when the change comes from the GUI, refreshes the
	 * graphics of the Thematic.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent pce) {
		super.propertyChange(pce);
		// No refresh while properties are being read, or before lineButton exists.
		if (thematic != null && !settingProperties && lineButton != null) {
			Debug.message("ThematicDataDisplayLayer", thematic + " drawing attributes changed: "
					+ pce.getPropertyName());
			// The Thematic takes the new attributes before it is refreshed, so the refresh draws
			// them.
			thematic.drawingAttributesChanged();
			thematic.refresh();
		}
	}

	@Override
	public void setProperties(String prefix, Properties props) {
		settingProperties = true;
		try {
			super.setProperties(prefix, props);
		} finally {
			// The finally resets the flag even when reading throws; otherwise GUI changes would
			// stop refreshing for good.
			settingProperties = false;
		}
	}
}
