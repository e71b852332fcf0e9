package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

import java.awt.Color;

/**
 * A scale of colors: colorNumber colors, read and set by their index.
 * SimpleColorScale holds one list of colors, StandardColorScale one list per number
 * of colors, ColorScale adds shading and reversal to the colors of a model.
 */
public abstract class AbstractColorScale {

	/** Number of colors of the scale */
	protected int colorNumber;

	/**
	 * @return the number of colors of the scale
	 */
	public int getColorNumber() {
		return colorNumber;
	}

	/**
	 * @param nb the new number of colors of the scale
	 */
	public void setColorNumber(int nb) {
		// Only the count changes here; no color is set or removed.
		colorNumber = nb;
	}

	/**
	 * @return the color of position index
	 */
	public abstract Color getColor(int index);

	/**
	 * Set the color of position index.
	 */
	public abstract void setColor(int index, Color color);

	/**
	 * Initialise the colors from a String.
	 * 
	 * @param colorNumber the number of colors; negative: the number of colors of the String
	 * @param colorScaleInHex colors in hex (as for ColorFactory.parseColor) separated by
	 *            spaces or tabs
	 */
	protected abstract void initFromColorScaleInHex(int colorNumber, String colorScaleInHex);

	/**
	 * Initialise the colors from a String; the number of colors becomes the number of
	 * colors of the String.
	 * 
	 * @param colorScaleInHex colors in hex separated by spaces or tabs
	 */
	public void initFromColorScaleInHex(String colorScaleInHex) {
		// The value -1 tells the implementation to take the number of colors from the string.
		initFromColorScaleInHex(-1, colorScaleInHex);
	}

	/**
	 * @return the name shown to the user, "" by default
	 */
	public String getName() {
		return "";
	}

	/**
	 * The name, shown in the lists of color scales.
	 */
	public String toString() {
		// Lists of color scales show this text, so a scale without a name shows as an empty entry.
		return getName();
	}
}
