package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.util.Util;


/**
 * Computes the sum of the values of several data columns (the parts of a pie for instance).
 */
public class DataSumColumnsValueComputer extends DataValueComputer {

    protected String[] dataColumnNames;

    /** Number of columns used, from the first one */
    protected int length;

    /**
     * @param dataColumnNames the names of the columns
     * @param length the number of columns used (the first ones)
     */
    public DataSumColumnsValueComputer(String[] dataColumnNames, int length) {
        this.dataColumnNames = dataColumnNames;
        // Capped to the number of names, so getValues never reads past the array: 5 for 3 names
        // gives 3.
        this.length = Math.min(length, dataColumnNames.length);
    }

    /**
     * @param data the DataObject
     * @return the values of the columns, followed by their sum (length + 1 values);
     *         null if a value is missing or is not a number
     */
    public double[] getValues(DataObject data) {
        // The extra last slot holds the sum.
        double[] values = new double[length + 1];
        double sum = 0;
        for (int i = 0; i < length; i++) {
            Object value = data.getData(dataColumnNames[i]);
            // A missing or empty part discards the whole row; it is not counted as 0.
            if (value == null || "".equals(value.toString())) {
                return null;
            }
            values[i] = Util.parseDouble(value).doubleValue();
            // A part that is not a number also discards the row.
            if (Double.isNaN(values[i])) {
                return null;
            }
            sum += values[i];
        }
        values[length] = sum;
        return values;
    }

    /**
     * @return the sum of the columns, NaN if a value is missing
     */
    public double getValue(DataObject data) {
        double[] values = getValues(data);
        // NaN marks a row without a value.
        return values == null ? Double.NaN : values[length];
    }

    /**
     * @return the sum of the columns as a text
     */
    public String getString(DataObject data) {
        double[] values = getValues(data);
        return values == null ? "" : String.valueOf(values[length]);
    }

    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        DataSumColumnsValueComputer other = (DataSumColumnsValueComputer) o;
        // Only the first length names are compared. Names past length do not affect equality.
        if (length != other.length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (!dataColumnNames[i].equals(other.dataColumnNames[i])) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        // The hash covers the same first length names as equals.
        int h = super.hashCode() ^ length;
        for (int i = 0; i < length; i++) {
            h = 31 * h + dataColumnNames[i].hashCode();
        }
        return h;
    }
}
