/*
 * Orders DataObjects by a date stored under one column, parsing each value's text with the pattern
 * that SortDataStorage.Format supplies. Missing values come first, then values that do not parse,
 * then valid dates in time order.
 */
package fr.lorvetor.openmap.dataStorage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DateDataObjectComparator extends DataObjectComparator {

    /**
     * Built once in the constructor and reused by every comparison.
     */
    SimpleDateFormat dateFormat;
    
    public DateDataObjectComparator(String ColumnName, SortDataStorage.Format format) {
        super(ColumnName, format);
        dateFormat = new SimpleDateFormat(format.getInnerFormat());

    }

    @Override
    public int compare(DataObject dataObject1, DataObject dataObject2) {
        if (sortParameter == null) {
            // With no column to sort on, every pair of rows compares equal.
            return 0;
        }
        Object data1 = dataObject1.getData(sortParameter);
        Object data2 = dataObject2.getData(sortParameter);
        if (data1 == null) {
            return (data2 == null) ? 0 : -1;
        }
        // Missing values sort before present ones
        if (data2 == null) {
            return 1;
        }

        try {
            
            Date date1 = dateFormat.parse(data1.toString());
            Date date2 = dateFormat.parse(data2.toString());
            Long time1 = date1.getTime();
            Long time2 = date2.getTime();

            // With pattern "dd/MM/yyyy", "02/01/2020" against "01/02/2020" gives a negative
            // result, as January comes before February.
            return time1.compareTo(time2);
        } catch (ParseException ex) {
            Logger.getLogger(DateDataObjectComparator.class.getName()).logp(Level.SEVERE, "SortDataStorage", "Bad format ", data1.toString());
            // Unparseable values sort before valid dates, and among themselves by text
            Long time1 = parseTime(data1);
            // Each value is parsed again on its own to learn which one failed: if data1 parses and
            // data2 does not, the result is 1.
            Long time2 = parseTime(data2);
            if (time1 != null) {
                return 1;
            }
            if (time2 != null) {
                return -1;
            }
            // When neither value parses, plain text order decides, so "abc" sorts before "abd".
            return data1.toString().compareTo(data2.toString());

        }

    }

    private Long parseTime(Object data) {
        try {
            // Answers null instead of throwing so the catch branch in compare can tell which value
            // failed.
            return dateFormat.parse(data.toString()).getTime();
        } catch (ParseException ex) {
            return null;
        }
    }

}
