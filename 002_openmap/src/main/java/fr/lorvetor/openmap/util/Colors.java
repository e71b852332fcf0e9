package fr.lorvetor.openmap.util;

import com.bbn.openmap.omGraphics.OMColor;
import com.bbn.openmap.util.ColorFactory;

import java.awt.Color;
import java.util.Properties;

/**
 * A class to put together in the same object, all the colors and fill mode used for the
 * display of the object (attribute or layer).
 */
public class Colors
{

    public static enum ColorType
    {

        FILL_COLOR, LINE_COLOR, SELECTED_FILL_COLOR, SELECTED_LINE_COLOR, AXES_LINE_COLOR
    }

    ;

    /**
     * Suffixes appended to a caller's prefix to form the property keys read by setProperties and
     * written by getProperties.
     */
    public static final String lineColorPropertyString = "lineColor"; // used in the MapProperties.
    public static final String fillColorPropertyString = "fillColor"; // used in the MapProperties.
    public static final String selectedFillColorPropertyString = "selectedFillColor"; // used in the MapProperties.
    public static final String selectedLineColorPropertyString = "selectedLineColor"; // used in the MapProperties.
    public static final String axesLineColorPropertyString = "axesLineColor"; // used in the MapProperties.
    public static final String fillPropertyString = "fill"; // used in the MapProperties.

    /**
     * Defaults used until a setter or setProperties runs; fill starts off, so getFillColor first
     * returns clear.
     */
    private Color lineColor = new Color( 0, 0, 0 );
    private Color fillColor = new Color( 254, 247, 198 );
    private Color selectedLineColor = Color.white;
    private Color selectedFillColor = Color.blue;
    private Color axesLineColor = Color.BLACK;
    private boolean fill = false;

    public Color getLineColor()
    {
        return lineColor;
    }

    public void setLineColor( Color lineColor )
    {
        this.lineColor = lineColor;
    }

    /**
     * The String setters go through parseColor, so they share its length rule and throw on a null
     * string.
     */
    public void setLineColor( String s )
    {
        lineColor = parseColor( s );
    }

    /** Get Axes Color */
    public Color getAxesLineColor()
    {
        return axesLineColor;
    }

    /** Set Axes Color */
    public void setAxesLineColor( Color c )
    {
        axesLineColor = c;
    }

    /** Set Axes Color */
    public void setAxesLineColor( String s )
    {
        axesLineColor = parseColor( s );
    }

    /**
     * @return the color even if clear;
     */
    public Color getRealFillColor()
    {
        return fillColor;
    }

    /**
     * With fill off this returns the clear color, and getProperties saves this value;
     * getRealFillColor gives the stored fillColor.
     */
    public Color getFillColor()
    {
        return fill ? fillColor : OMColor.clear;
    }

    public void setFillColor( Color fillColor )
    {
        this.fillColor = fillColor;
    }

    public void setFillColor( String s )
    {
        fillColor = parseColor( s );
    }

    public Color getSelectedLineColor()
    {
        return selectedLineColor;
    }

    public void setSelectedLineColor( Color selectedLineColor )
    {
        this.selectedLineColor = selectedLineColor;
    }

    public void setSelectedLineColor( String s )
    {
        selectedLineColor = parseColor( s );
    }

    /**
     * Null whenever fill is off, so getProperties then writes no selected fill key.
     */
    public Color getSelectedFillColor()
    {
        return fill ? selectedFillColor : null;
    }

    public void setSelectedFillColor( Color selectedFillColor )
    {
        this.selectedFillColor = selectedFillColor;
    }

    public void setSelectedFillColor( String s )
    {
        selectedFillColor = parseColor( s );
    }

    public boolean getFillMode()
    {
        return fill;
    }

    public void setFillMode( boolean fill )
    {
        this.fill = fill;
    }

    /**
     * The flag is true only for strings of seven characters or more: true for "ff000000", false
     * for "000000". A null string throws NullPointerException.
     */
    public static Color parseColor( String s )
    {
        return ColorFactory.parseColor( s, s.length() >= 7 );
    }

    /**
     * crappy String rendering for debugging.
     * @return String a pretty ugly rendering of the active colors
     */
    public String toString()
    {
        return "Colors:\n  "
                + "lineColor: " + ColorFactory.getHexColorString( lineColor ) + "\n  "
                + "fillColor: " + ColorFactory.getHexColorString( fillColor ) + "\n  "
                + "selectedLineColor: " + ColorFactory.getHexColorString( selectedLineColor ) + "\n  "
                + "selectedFillColor: " + ColorFactory.getHexColorString( selectedFillColor ) + "\n  "
                + "fill: " + fill + "\n";
    }

    /**
     * Reads colors as specified by the properties parameter.
     * @param prefix string prepended the the properties.
     * @param props properties to read from
     */
    public void setProperties( String prefix, Properties props )
    {
        // Each missing key falls back to its own default; fill defaults to true here, unlike the
        // field.
        setLineColor( props.getProperty( prefix + lineColorPropertyString, "ff8822d0" ) );
        setFillColor( props.getProperty( prefix + fillColorPropertyString, "fffef7c6" ) );
        setSelectedLineColor( props.getProperty( prefix + selectedLineColorPropertyString, "FF990099" ) );
        setSelectedFillColor( props.getProperty( prefix + selectedFillColorPropertyString, "C900FF55" ) );
        setFillMode( Util.isTrue( props.getProperty( prefix + fillPropertyString, "true" ) ) );
        setAxesLineColor( props.getProperty( prefix + axesLineColorPropertyString, "ff000000" ) );
    }

    /**
     * @param prefix the String that the prefix of the layer, if other properties concern the same
     * layer .
     * @param props properties the colors are added in
     * @return the properties edited
     */
    public Properties getProperties( String prefix, Properties props )
    {
        // Null colors are skipped so no key is written for them, while the fill key is always
        // written.
        if ( getLineColor() != null )
            props.put( prefix + lineColorPropertyString, ColorFactory.getHexColorString( getLineColor() ) );
        if ( getFillColor() != null )
            props.put( prefix + fillColorPropertyString, ColorFactory.getHexColorString( getFillColor() ) );
        if ( getSelectedLineColor() != null )
            props.put( prefix + selectedLineColorPropertyString, ColorFactory.getHexColorString( getSelectedLineColor() ) );
        if ( getSelectedFillColor() != null )
            props.put( prefix + selectedFillColorPropertyString, ColorFactory.getHexColorString( getSelectedFillColor() ) );
        if ( getAxesLineColor() != null )
            props.put( prefix + axesLineColorPropertyString, ColorFactory.getHexColorString( getAxesLineColor() ) );
        // Written as "true" or "false", which setProperties reads back through Util.isTrue.
        props.put( prefix + fillPropertyString, new Boolean( getFillMode() ).toString() );

        return props;
    }
}
