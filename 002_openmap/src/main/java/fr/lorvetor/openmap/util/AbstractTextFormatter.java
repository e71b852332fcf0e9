package fr.lorvetor.openmap.util;

import com.bbn.openmap.Layer;

import java.awt.Color;

/**
 * Abstract class for text (non cartographic) exporting.
 */
public abstract class AbstractTextFormatter {

    /**
     * Creates text from the Graphic of the given layers
     * @param theLayers layers of the graphics
     * @param nbRows number of rows
     * @param nbCols number of columns
     * @param color color to display the characters
     * @return the bytes of the text representing the image
     */
    public abstract byte[] getTextFromLayers(Layer[] theLayers, int nbRows, int nbCols, Color color);

    /**
     * Implementations return the label naming the text format they produce.
     */
    public abstract String getFormatLabel();
}
