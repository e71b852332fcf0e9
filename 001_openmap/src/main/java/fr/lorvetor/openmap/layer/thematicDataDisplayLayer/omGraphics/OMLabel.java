package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import com.bbn.openmap.omGraphics.OMText;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Offsetable;

import java.awt.Font;

/**
 * A text showing a value of the data, at a pixel offset from a lat/lon or on
 * the screen, which the user can move with the mouse (see OMOffsetable).
 */
@SuppressWarnings("serial")
public class OMLabel extends OMOffsetable {

	/** The text. */
	protected OMText text;

	/**
	 * A label on the screen.
	 * 
	 * @param offsetable
	 *            the labelizer keeping the offsets of the labels
	 * @param id
	 *            the key of the label for the Offseter
	 * @param x
	 *            x of the label on the screen
	 * @param y
	 *            y of the label on the screen
	 * @param xMid
	 *            not used on the screen
	 * @param yMid
	 *            not used on the screen
	 * @param label
	 *            the text
	 * @param font
	 *            the font, the default one if null
	 * @param alignment
	 *            OMText.JUSTIFY_LEFT, JUSTIFY_CENTER or JUSTIFY_RIGHT
	 * @param angle
	 *            rotation of the text, in radians
	 */
	public OMLabel(Offsetable offsetable, String id, int x, int y, int xMid, int yMid, String label, Font font,
			int alignment, double angle) {
		// The parent constructor runs before the text exists, so the text only becomes a symbol
		// part in init(). xMid and yMid are ignored here.
		super(offsetable, id, x, y, label);
		// The font is not passed here; init() sets it.
		text = new OMText(x, y, label, alignment);
		init(font, angle);
	}

	/**
	 * A label at a pixel offset from a lat/lon.
	 * 
	 * @param x
	 *            x offset of the label from the lat/lon
	 * @param y
	 *            y offset of the label from the lat/lon
	 * @param xMid
	 *            x offset of the middle point of the line to the label
	 * @param yMid
	 *            y offset of the middle point of the line to the label
	 */
	public OMLabel(Offsetable offsetable, String id, double lat, double lon, int x, int y, int xMid, int yMid,
			String label, Font font, int alignment, double angle) {
		super(offsetable, id, lat, lon, x, y, xMid, yMid, label);
		// x and y are kept as pixel offsets from the projected lat/lon, not as a screen position.
		text = new OMText(lat, lon, (float) x, (float) y, label, font, alignment);
		init(font, angle);
	}

	/**
	 * Shared by both constructors. As a symbol part, the text gets the paints and stroke set on
	 * the label and is moved by translate().
	 */
	private void init(Font font, double angle) {
		text.setFont(font);
		text.setRotationAngle(angle);
		addSymbol(text);
	}
}
