package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

import com.bbn.openmap.util.ColorFactory;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Implementation of ControlledColorScale interface.
 * This is a one color scale (no colorNumber to use more than one color scale)
 */
public class SimpleColorScale extends AbstractColorScale {
    private ArrayList<Color>colorScale;

    public SimpleColorScale(int colorNumber, String colorScaleinHex) {
        initFromColorScaleInHex(colorNumber, colorScaleinHex);
    }

    /**
     * Starts empty: getColor returns white until setColor fills positions.
     */
    public SimpleColorScale(int colorNumber) {
        this.colorNumber = colorNumber; 
        colorScale = new ArrayList<Color>();
    }

    /**
     * Initialise... ColorScale [Color, ...]
     * 
     * @param colorNumber negative -> size of colorScaleTabInHex
     * @param colorScaleInHex  String of numbers of colors in hex
     * separeted by space or tab
     * @see fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.AbstractColorScale#initFromColorScaleInHex(int, java.lang.String)
     */
    protected void initFromColorScaleInHex(int colorNumber, String colorScaleInHex) {
        // Runs of spaces or tabs split the string. A leading separator yields an empty first
        // token, which is skipped below.
        String[] colorScaleTabInHex = colorScaleInHex.split("[ \t]+");
        colorScale = new ArrayList<Color>(colorScaleTabInHex.length);
        for (int i = 0; i < colorScaleTabInHex.length; i++) {
            if (! "".equals(colorScaleTabInHex[i]))
                colorScale.add(ColorFactory.parseColor(colorScaleTabInHex[i]));
        }
        // A non-positive colorNumber takes the token count, which includes a skipped empty token:
        // a leading space and two colors give 3.
        this.colorNumber = (colorNumber > 0) ? colorNumber : colorScaleTabInHex.length;
    }

    /**
     * Get the color of position 'index'.
     * 
     * !!! color white if index < 0 or index >= colorScale.size(). 
     * 
     * @see fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.AbstractColorScale#getColor(int)
     */
    public Color getColor(int index) {
        if ((index >= 0) && (index < colorScale.size()))
            return colorScale.get(index);
        else
            return Color.WHITE;
    }

    /**
     * Set colorScale[index] = color 
     * colorScale is expanded if index >= colorScale.size()
     * 
     * @see fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.AbstractColorScale
     * #setColor(int, Color)
     */
    public void setColor(int index, Color color) {
        // Pad up to index with the same color.
        while (index >= colorScale.size())
            colorScale.add(color);
        // With 2 colors and index 4, positions 2 to 4 all get the color.
        colorScale.set(index, color);
    }

    /**
     * @return the colors of this scale and the hash codes as a String.
     */
    public String colorScaleToString() {
        return " " + colorScale + " " + hashCode() + " " + colorScale.hashCode();
    }
}
