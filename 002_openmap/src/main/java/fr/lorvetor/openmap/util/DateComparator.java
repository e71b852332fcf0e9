package fr.lorvetor.openmap.util;

import fr.lorvetor.openmap.dataStorage.SortDataStorage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * A Comparator for Date Strings
 */
class DateComparator implements Comparator<String>
{

    /**
     * SimpleDateFormat keeps parse state, so one comparator must not be used from several threads
     * at once.
     */
    private SimpleDateFormat dateFormat;
    private boolean ascending;

    public DateComparator( SortDataStorage.Format format, boolean ascending )
    {
        dateFormat = new SimpleDateFormat( format.getInnerFormat() );
        this.ascending = ascending;
    }

    /**
     * Compare 2 Strings to sort with
     * @param o1 first String
     * @param o2 second String
     * @return a negative integer, zero, or a positive integer as the first argument is less
     * than, equal to, or greater than the second; zero if a String can't be parsed.
     * @throw NullPointerException if an argument is null.
     */
    public int compare( String o1, String o2 )
    {
        // Stays zero when either string fails to parse, so such a pair counts as equal.
        int v = 0;
        try
        {
            Date date1 = dateFormat.parse( o1 );
            Date date2 = dateFormat.parse( o2 );

            Long time1 = date1.getTime();
            Long time2 = date2.getTime();

            // Multiplying by -1 reverses the order for descending sorts.
            v = (ascending ? 1 : -1) * time1.compareTo( time2 );

        }
        catch ( ParseException ex )
        {
        }

        return v;
    }
}
