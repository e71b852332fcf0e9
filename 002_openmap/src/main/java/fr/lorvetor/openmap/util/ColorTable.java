package fr.lorvetor.openmap.util;

import com.bbn.openmap.util.ColorFactory;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * A class to deal with trees of colors. Fills a treemap in which colors are associated
 * to an interval.
 * 
 */
public class ColorTable
{

    /**
     * Keys are "inf sup" strings, so entries sort as text, not numerically: "10.0 20.0" comes
     * before "2.0 10.0".
     */
    protected TreeMap<String, Colors> colors;
    protected boolean empty = true;

    public ColorTable()
    {
        this( "" );
    }

    public ColorTable( String props )
    {
        colors = new TreeMap<String, Colors>();
        parseColors( props );
    }

    /**
     *
     * @return true if the color table is empty
     */
    public boolean isEmpty()
    {
        return empty;
    }

    /**
     *
     * adds colors associated to values between <b>inf</b> and <b>sup</b>
     *
     */
    public void addColors( double inf, double sup, Colors colors )
    {

        // Doubles concatenate as e.g. "0.0 1.5"; adding the same bounds again replaces the earlier
        // Colors.
        String key = inf + " " + sup;
        this.colors.put( key, colors );
        empty = false;
    }

    /**
     * returns the item corresponding to <b>value</b>
     * @param value
     * @return Colors, or null if no interval contains the value
     */
    public Colors getColors( double value )
    {
        Iterator iter = colors.keySet().iterator();
        String key = "";

        // Intervals are half-open, [inf, sup); with overlaps, "last" means last in the text order
        // of the keys.
        while ( iter.hasNext() )
        {
            String next_key = ( String ) iter.next();
            String[] inf_sup = next_key.split( " " );
            double inf = Double.parseDouble( inf_sup[0] );
            double sup = Double.parseDouble( inf_sup[1] );

            // the last matching interval wins
            if ( value >= inf && value < sup )
            {
                key = next_key;
            }
        }

        return ( Colors ) colors.get( key );
    }

    /**
     * Returns the live map: entries changed through it bypass the empty flag.
     */
    public TreeMap getColors()
    {
        return colors;
    }

    /**
     * @return the number of intervals for which a color is specified
     */
    public int getColorNumber()
    {
        return colors.size();
    }

    public void reset()
    {
        colors = new TreeMap<String, Colors>();
        empty = true;
    }

    /**
     * returns a string summing the colors in all the intervals, usable
     * with parseColors
     */
    public String toString()
    {
        // Writes seven tokens per interval in the order parseColors reads them; selected fill
        // falls back to selected line color because it is null when fill is off.
        Iterator iter = colors.keySet().iterator();
        String key;
        String s = "";
        String[] inf_sup;
        Colors c;
        while ( iter.hasNext() )
        {
            key = ( String ) iter.next();
            inf_sup = key.split( " " );
            c = ( Colors ) colors.get( key );
            s += " " + Double.parseDouble( inf_sup[0] );
            s += " " + Double.parseDouble( inf_sup[1] );
            s += " " + ColorFactory.getHexColorString( c.getLineColor() );
            s += " " + ColorFactory.getHexColorString( c.getFillColor() );
            s += " " + ColorFactory.getHexColorString( c.getSelectedLineColor() );
            s += " " + ColorFactory.getHexColorString( c.getSelectedFillColor() != null ? c.getSelectedFillColor() : c.getSelectedLineColor() );
            s += " " + new Boolean( c.getFillMode() );
        }
        return s;
    }

    /**
     * parse the <b>propertyString</b> creating a Colors object at each given value threshold until
     * propertyString isn't finished.
     * @param propertyString string to be parsed
     */
    private void parseColors( String propertyString )
    {
        // Tokens must be separated by single spaces; the leading space toString emits is removed
        // here.
        String trimmed = propertyString.trim();
        if ( trimmed.isEmpty() )
            return;
        String[] properties = trimmed.split( " " );
        int i = 0;
        Colors c;
        double inf, sup;
        // Each interval consumes seven tokens; a count that is not a multiple of seven ends in
        // ArrayIndexOutOfBoundsException.
        while ( i < properties.length )
        {
            c = new Colors();
            inf = Double.parseDouble( properties[i++] );
            sup = Double.parseDouble( properties[i++] );
            c.setLineColor( properties[i++] );
            c.setFillColor( properties[i++] );
            c.setSelectedLineColor( properties[i++] );
            c.setSelectedFillColor( properties[i++] );
            c.setFillMode( Util.isTrue( properties[i++] ) );
            addColors( inf, sup, c );

        }
    }

}
