/*
 * Holds an integer rectangle, given as an origin (x0, y0) plus a width and a height, that can be
 * read from and written to OpenMap Properties under a prefix, which defaults to "rect".
 * setProperties reads four keys built from the scoped prefix and the name constants, and keeps the
 * current value when a key is absent. getProperties writes the same keys back as decimal strings,
 * so the two round-trip. getPropertyInfo describes these keys for the Inspector that popUpGUI
 * opens.
 */
package fr.lorvetor.openmap.util;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;
import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.util.PropUtils;
import com.bbn.openmap.util.propertyEditor.Inspector;

import java.util.Properties;

/**
 * Rectangle : a bit like java.awt.Rectangle, but with Properties
 */
public class Rectangle implements PropertyConsumer {

    /**
     * These names are key suffixes appended to the scoped prefix; with the prefix "rect" the keys
     * become "rect.x0", "rect.y0", "rect.width" and "rect.height".
     */
    public static final String x0PropertyString = "x0";
    public static final String y0PropertyString = "y0";
    public static final String widthPropertyString = "width";
    public static final String heightPropertyString = "height";
    private int x0 ;
    private int y0 ;
    private int width;
    private int height;

    /**
     * All four values start at zero.
     */
    public Rectangle () {
        this(0, 0, 0, 0);
    }

    public Rectangle(int x0, int y0, int width, int height) {
        this.x0 = x0;
        this.y0 = y0;
        this.width = width;
        this.height = height;
    }

    public int getX0() {
        return x0;
    }

    public int getY0() {
        return y0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setProperties(Properties properties) {
        setProperties(getPropertyPrefix(), properties);
    }

    /**
     * Each read falls back to the field's current value. For example, properties holding only
     * "rect.width=200" set width to 200 and leave x0, y0 and height unchanged.
     */
    public void setProperties(String prefix, Properties properties) {

        prefix = PropUtils.getScopedPropertyPrefix(prefix);

        x0 = PropUtils.intFromProperties(properties, prefix + x0PropertyString, x0);
        y0 = PropUtils.intFromProperties(properties, prefix + y0PropertyString, y0);
        width = PropUtils.intFromProperties(properties, prefix + widthPropertyString, width);
        height = PropUtils.intFromProperties(properties, prefix + heightPropertyString, height);
    }
    
    public Properties getProperties(Properties properties) {
        return getProperties(getPropertyPrefix(), properties);
    }

    /**
     * Fills and returns the caller's Properties object, overwriting any earlier values under the
     * same keys.
     */
    public Properties getProperties(String prefix, Properties properties) {
        prefix = PropUtils.getScopedPropertyPrefix(prefix);

        properties.put(prefix + x0PropertyString, String.valueOf(x0));
        properties.put(prefix + y0PropertyString, String.valueOf(y0));
        properties.put(prefix + widthPropertyString, String.valueOf(width));
        properties.put(prefix + heightPropertyString, String.valueOf(height));
        return properties;
    }

    public Properties getPropertyInfo(Properties list) {
        I18n i18n = new BasicI18n();

        PropUtils.setI18NPropertyInfo(i18n, list, Rectangle.class, x0PropertyString,
                "x0",
                "The x coordinate of the origin (upper left corner)",
                null);

        PropUtils.setI18NPropertyInfo(i18n, list, Rectangle.class, y0PropertyString,
                "y0",
                "The y coordinate of the origin (upper left corner)",
                null);

        PropUtils.setI18NPropertyInfo(i18n, list, Rectangle.class, widthPropertyString,
                "width",
                "The width of the rectangle",
                null);

        PropUtils.setI18NPropertyInfo(i18n, list, Rectangle.class, heightPropertyString,
                "height",
                "The height of the rectangle",
                null);

        // Lists the four keys, separated by spaces, as the properties that describe this object.
        list.put(PropertyConsumer.initPropertiesProperty, x0PropertyString + " " + y0PropertyString + " " + widthPropertyString +  " " + heightPropertyString);



        return list;
    }

    /**
     * Used by the overloads that take no prefix, until setPropertyPrefix replaces it.
     */
    protected String propertyPrefix = "rect";

    public void setPropertyPrefix(String prefix) {
        this.propertyPrefix = prefix;
    }

    public String getPropertyPrefix() {
        return this.propertyPrefix;
    }

    /**
     * Pops up an inspector to edit the properties of this Rectangle.
     */
    public void popUpGUI() {
        // Hands this object to the Inspector as a PropertyConsumer, so the editing works on the
        // keys and descriptions defined above.
        Inspector inspector = new Inspector();
        inspector.inspectPropertyConsumer(this);
    }

    /**
     * For example, x0=10, y0=20, width=300, height=200 gives "[10,20] 300 x 200".
     */
    public String toString () {
        return "[" + x0 + "," + y0 + "] " + width + " x " + height;
    }

}
