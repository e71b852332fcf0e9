package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

import com.bbn.openmap.util.ColorFactory;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ColorScalePanel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The color scale edited by the color scale panels and used by the visus.
 * Its colors are its own (custom colors) or those of a model (a StandardColorScale
 * giving a set of colors for each number of colors).
 * The colors can be shown shaded (gradient from the first to the last color) and
 * in reverse order.
 */
public class ColorScale extends AbstractColorScale {

    /**
     * Property keys below are appended to the prefix given to setProperties and getProperties.
     */
    public static final String colorScalePropertyString = "colorScale";
    public static final String colorNumberPropertyString = "colorNumber";
    public static final String shadedPropertyString = "shaded";
    public static final String reversePropertyString = "reverse";

    private String name = "";

    /** Base colors, before shading and reversal */
    private ArrayList<Color> colors = new ArrayList<Color>();

    /** Model giving the base colors; null for custom colors */
    private AbstractColorScale model;

    private boolean shaded = false;

    private boolean reverse = false;

    /**
     * A color scale with the 8 colors of the standard pastel color scale.
     */
    public ColorScale() {
        // The default scale follows the standard pastel model with 8 colors.
        this(ColorScalePanel.getStandardPastelColorScale(), 8);
    }

    /**
     * @param model the model giving the colors
     * @param colorNumber the number of colors
     */
    public ColorScale(AbstractColorScale model, int colorNumber) {
        this.colorNumber = colorNumber;
        setModel(model);
    }

    /**
     * @param colorScaleInHex the colors in hex separated by spaces or tabs
     * @param name the name shown to the user
     */
    public ColorScale(String colorScaleInHex, String name) {
        this.name = name;
        initFromColorScaleInHex(-1, colorScaleInHex);
    }

    /**
     * The colors become the colors of the String, in custom colors.
     * 
     * @see fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.AbstractColorScale#initFromColorScaleInHex(int, java.lang.String)
     */
    protected void initFromColorScaleInHex(int colorNumber, String colorScaleInHex) {
        colors = new ArrayList<Color>();
        // Tokens are split on runs of spaces and tabs. Leading whitespace yields an empty first
        // token, which the next check skips.
        for (String hex : colorScaleInHex.split("[ \t]+")) {
            if (!"".equals(hex)) {
                try {
                    colors.add(ColorFactory.parseColor(hex));
                } catch (NumberFormatException e) {
                    Debug.error("ColorScale: bad color " + hex);
                    // A color that fails to parse is kept as white, so the colors after it keep
                    // their positions.
                    colors.add(Color.WHITE);
                }
            }
        }
        // A number of 0 or less (the constructor passes -1, as does a missing property) means as
        // many colors as were parsed, e.g. 3 tokens give 3.
        this.colorNumber = (colorNumber > 0) ? colorNumber : colors.size();
        model = null;
        shaded = false;
    }

    /**
     * Take the colors of a model: they follow the model when the number of colors changes,
     * until a color is set. The shading is removed.
     * 
     * @param model a color scale (a StandardColorScale usually), not modified
     */
    public void setModel(AbstractColorScale model) {
        this.model = model;
        shaded = false;
        loadModel();
    }

    /** Copy the colors of the model for the current number of colors. */
    private void loadModel() {
        if (model == null) {
            return;
        }
        // The model's number of colors is changed and restored below. Holding its lock keeps
        // others that lock the same model from seeing or changing the temporary number.
        synchronized (model) {
            int modelNumber = model.getColorNumber();
            // A model's colors depend on its number of colors, so it is set to this scale's number
            // before reading.
            model.setColorNumber(colorNumber);
            for (int i = 0; i < model.getColorNumber(); i++) {
                // setBaseColor grows the list when needed. Base colors past the model's number
                // stay in the list.
                setBaseColor(i, model.getColor(i));
            }
            model.setColorNumber(modelNumber);
        }
    }

    /**
     * Change the number of colors; the colors of a model follow.
     */
    public void setColorNumber(int nb) {
        // Colors past the new number stay in the list. Reducing then increasing a custom scale
        // gives back its earlier colors; positions never set read as white.
        colorNumber = nb;
        loadModel();
    }

    /**
     * @return the color of position index, shaded and reversed if asked;
     *         white if there is no such color
     */
    public Color getColor(int index) {
        if (index < 0) {
            return Color.WHITE;
        }
        int i = position(index);
        // Shading needs at least 3 colors. Indexes at or past colorNumber are shown as their base
        // colors, unshaded.
        if (shaded && colorNumber > 2 && i < colorNumber) {
            return shade(i);
        }
        return getBaseColor(i);
    }

    /**
     * Set the color of position index: the colors become custom colors.
     */
    public void setColor(int index, Color color) {
        if (index < 0) {
            return;
        }
        // Detached from the model, so a later setColorNumber does not reload the model and
        // overwrite this color.
        model = null;
        // Mapped through the reversal, so the color lands at the position the user sees.
        setBaseColor(position(index), color);
    }

    /**
     * Copy the colors (as shown) and the number of colors of another color scale;
     * the name and the reversal of this color scale are kept.
     */
    public void copy(ColorScale cs) {
        if (cs == this) {
            return;
        }
        colorNumber = cs.colorNumber;
        shaded = false;
        // An unshaded, unreversed copy of a model scale shares the model and keeps following it.
        // Otherwise the shown colors are frozen as custom colors.
        if (cs.model != null && !cs.shaded && !cs.reverse) {
            model = cs.model;
            colors = new ArrayList<Color>(cs.colors);
        } else {
            ArrayList<Color> copy = new ArrayList<Color>();
            // Colors past colorNumber are copied too, so they survive a later increase of the
            // number.
            for (int i = 0; i < Math.max(cs.colorNumber, cs.colors.size()); i++) {
                copy.add(cs.getColor(i));
            }
            model = null;
            colors = copy;
        }
    }

    /**
     * Replace the colors between the first and the last one by a gradient between them.
     */
    public void doShade() {
        // With 2 colors or fewer there is nothing between the first and the last color.
        if (colorNumber <= 2) {
            return;
        }
        ArrayList<Color> shadedColors = new ArrayList<Color>();
        for (int i = 0; i < colorNumber; i++) {
            shadedColors.add(shade(i));
        }
        // Colors past colorNumber are not part of the gradient and are kept as they are.
        for (int i = colorNumber; i < colors.size(); i++) {
            shadedColors.add(colors.get(i));
        }
        colors = shadedColors;
        model = null;
        // The base colors now hold the gradient, so the display flag is cleared. Shading them
        // again would give the same colors.
        shaded = false;
    }

    /**
     * Show (or not) the colors as a gradient between the first and the last color.
     */
    public void setShaded(boolean b) {
        shaded = b;
    }

    /**
     * Show (or not) the colors in reverse order.
     */
    public void setReverse(boolean b) {
        reverse = b;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The position of index in the base colors */
    private int position(int index) {
        // Reversal applies only to the first colorNumber positions. With 5 colors, index 1 maps to
        // 3, and index 6 stays 6.
        return (reverse && index < colorNumber) ? colorNumber - 1 - index : index;
    }

    private Color getBaseColor(int i) {
        return (i < colors.size()) ? colors.get(i) : Color.WHITE;
    }

    private void setBaseColor(int i, Color color) {
        // A gap is filled with the same color: setting position 5 of a 3-color list also sets
        // positions 3 and 4.
        while (i >= colors.size()) {
            colors.add(color);
        }
        colors.set(i, color);
    }

    /** The color of position i in the gradient between the first and the last base colors */
    private Color shade(int i) {
        Color first = getBaseColor(0);
        Color last = getBaseColor(colorNumber - 1);
        // t goes from 0 to 1 because i < colorNumber. With 5 colors, i = 2 gives t = 0.5, the
        // midpoint of the first and last colors. Components, alpha included, stay within 0–255.
        double t = (double) i / (colorNumber - 1);
        return new Color(
                (int) Math.round(first.getRed() + t * (last.getRed() - first.getRed())),
                (int) Math.round(first.getGreen() + t * (last.getGreen() - first.getGreen())),
                (int) Math.round(first.getBlue() + t * (last.getBlue() - first.getBlue())),
                (int) Math.round(first.getAlpha() + t * (last.getAlpha() - first.getAlpha())));
    }

    /**
     * @return the negative of a color (same transparency), used for negative values
     */
    public static Color negative(Color c) {
        if (c == null) {
            return null;
        }
        // The alpha is kept; only red, green and blue are inverted.
        return new Color(255 - c.getRed(), 255 - c.getGreen(), 255 - c.getBlue(), c.getAlpha());
    }

    /**
     * Set the colors, the shading and the reversal from the properties.
     */
    public void setProperties(String prefix, Properties properties) {
        String hex = properties.getProperty(prefix + colorScalePropertyString);
        // A missing or blank color property keeps the current colors. Shaded and reverse fall back
        // to their current values when absent.
        if (hex != null && !"".equals(hex.trim())) {
            initFromColorScaleInHex(PropUtils.intFromProperties(properties, prefix + colorNumberPropertyString, -1), hex);
        }
        shaded = PropUtils.booleanFromProperties(properties, prefix + shadedPropertyString, shaded);
        reverse = PropUtils.booleanFromProperties(properties, prefix + reversePropertyString, reverse);
    }

    /**
     * Put the colors (in hex, separated by spaces), their number, the shading and the
     * reversal in the properties.
     */
    public Properties getProperties(String prefix, Properties properties) {
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < colorNumber; i++) {
            if (i > 0) {
                hex.append(' ');
            }
            // Base colors are saved, before shading and reversal, so reading them back with the
            // saved flags shows the same scale. Only the first colorNumber colors are written.
            hex.append(ColorFactory.getHexColorString(getBaseColor(i)));
        }
        properties.put(prefix + colorScalePropertyString, hex.toString());
        properties.put(prefix + colorNumberPropertyString, Integer.toString(colorNumber));
        properties.put(prefix + shadedPropertyString, Boolean.toString(shaded));
        properties.put(prefix + reversePropertyString, Boolean.toString(reverse));
        return properties;
    }
}
