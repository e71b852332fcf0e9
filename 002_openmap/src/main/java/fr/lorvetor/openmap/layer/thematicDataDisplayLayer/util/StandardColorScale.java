package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

import com.bbn.openmap.util.Debug;

import java.awt.Color;

/**
 * Implementation of ControlledColorScale interface.
 * Set a standard name and a number of colors to the different SimpleColorScale
 * of the array colorScales[colorNumber][index].
 */
public class StandardColorScale extends AbstractColorScale {

    private String displayName = "";

    private SimpleColorScale[] colorScales;

    /**
     * @param name of this standard color scale
     * @param colorScalesInHex of differents color scale
     */
    public StandardColorScale(String name, String[] colorScalesInHex) {
        displayName = name;
        colorScales = new SimpleColorScale[colorScalesInHex.length];
        for (int i = 0; i < colorScalesInHex.length; i++) {
            // Scale i holds i + 1 colors, so colorScales[n - 1] is the n-color variant that
            // getColor uses.
            colorScales[i] = new SimpleColorScale(i + 1, colorScalesInHex[i]);
        }
    }

    /* (non-Javadoc)
     * Overriding of initFromColorScaleInHex to prevent a call.
     * Error message write by Debug.error.
     * 
     * @see fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.AbstractColorScale#initFromColorScaleInHex(int, java.lang.String)
     */
    protected void initFromColorScaleInHex(int colorNumber, String colorScaleInHex) {
        Debug.error("*** Error call of StandardColorScale.initFromColorScaleInHex(" + colorNumber + ", \"" + colorScaleInHex +"\")");
    }

    /**
     * Returns the display name of this standard color scale.
     */
    public String getName() { return displayName; }


    /**
     * @see fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.AbstractColorScale#setColorNumber
     */
    public void setColorNumber(int nb) {
        // Only the upper bound is clamped. Zero or a negative number makes getColor return white
        // for every index.
        this.colorNumber = (nb > colorScales.length) ? colorScales.length : nb;
    }

    /**
     * colorScales[colorNumber - 1].getColor(index)
     * !!! return white if index < 0 or index >= colorNumber
     * 
     * @see fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.AbstractColorScale#getColor(int)
     */
    public Color getColor(int index) {
        // The index is checked against colorNumber only. A position the chosen scale lacks still
        // comes back white from SimpleColorScale.
        return ((index >= 0) && (index < getColorNumber())) ? colorScales[getColorNumber()-1].getColor(index) : Color.white;
    }

    /**
     * NOTHING TO DO ! DON'T USE ME !
     * 
     * @see fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.AbstractColorScale
     * #setColor(int, Color)
     */
    public void setColor(int index, Color color) { }
}
