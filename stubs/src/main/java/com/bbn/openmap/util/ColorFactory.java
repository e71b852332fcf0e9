// Stand-in for OpenMap's com.bbn.openmap.util.ColorFactory: holds only what ThemaMap calls.
package com.bbn.openmap.util;

import java.awt.Color;
import java.util.Properties;

/** Colors to and from hex strings (AARRGGBB or RRGGBB, with an optional # or 0x). */
public class ColorFactory {

    /** Parses a hex color; alpha is read when the string has more than 6 digits. */
    public static Color parseColor(String colorString) throws NumberFormatException {
        return parseColor(colorString, false);
    }

    /**
     * Parses a hex color.
     *
     * @param forceAlpha if true the top byte of the value is the alpha even
     *        for a short string.
     */
    public static Color parseColor(String colorString, boolean forceAlpha) throws NumberFormatException {
        if (colorString == null) {
            throw new NumberFormatException("null color");
        }
        String s = colorString.trim();
        if (s.startsWith("#")) {
            s = s.substring(1);
        } else if (s.startsWith("0x") || s.startsWith("0X")) {
            s = s.substring(2);
        }
        int value = (int) Long.parseLong(s, 16);
        if (forceAlpha || s.length() > 6) {
            return new Color(value, true);
        }
        return new Color(value);
    }

    /** The color of a property, or of the default string if unset or unreadable. */
    public static Color parseColorFromProperties(Properties props, String propName, String dfault,
            boolean forceAlpha) {
        String value = props.getProperty(propName);
        if (value != null) {
            try {
                return parseColor(value, forceAlpha);
            } catch (NumberFormatException e) {
                Debug.error("ColorFactory: bad color " + propName + "=" + value);
            }
        }
        return parseColor(dfault, forceAlpha);
    }

    /** The color as 8 hex digits, AARRGGBB. */
    public static String getHexColorString(Color color) {
        String hex = Integer.toHexString(color.getRGB());
        while (hex.length() < 8) {
            hex = "0" + hex;
        }
        return hex;
    }
}
