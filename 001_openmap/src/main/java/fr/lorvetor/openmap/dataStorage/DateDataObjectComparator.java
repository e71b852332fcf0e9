/*
 * Orders DataObjects by the date stored under sortParameter. Each value's toString() is parsed
 * with a SimpleDateFormat built from the format's inner pattern, and the millisecond times are
 * compared. Null values sort before non-null ones, and two nulls are equal.
 */
package fr.lorvetor.openmap.dataStorage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Compare two DataObject objects with a specified parameter thanks to the DataStorage getData.
 *
 *
 */
public class DateDataObjectComparator extends DataObjectComparator {
        
    /**
     * One SimpleDateFormat per comparator, reused for every comparison; SimpleDateFormat is not
     * thread-safe, so one instance must not sort on several threads at once.
     */
    SimpleDateFormat dateFormat;

    public DateDataObjectComparator(String sortParameter, SortDataStorage.Format format) {
        super(sortParameter,format);
        this.dateFormat = new SimpleDateFormat(format.getInnerFormat());
    }

    @Override
    public int compare(DataObject d1, DataObject d2) {
        if (sortParameter == null) {
            return 0;
        }
        Object data1 = d1.getData(sortParameter);
        Object data2 = d2.getData(sortParameter);
        // For example, null versus any date gives -1, so objects missing the field come first in
        // ascending order.
        if (data1 == null) {
            return (data2 == null) ? 0 : -1;
        } else if (data2 == null) {
            return 1;
        }

        try {
            Date date1 = dateFormat.parse(data1.toString());
            Date date2 = dateFormat.parse(data2.toString());
            Long time1 = date1.getTime();
            Long time2 = date2.getTime();
            return time1.compareTo(time2);
        } catch (ParseException ex) {
            Logger.getLogger(DateDataObjectComparator.class.getName()).logp(Level.SEVERE, "SortDataStorage", "Bad format ", data1.toString());
        }
        return 0;

    }
}
