package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

import fr.lorvetor.openmap.dataStorage.DataObject;

/**
 * Computes the value used to size a symbol.
 * This base computer reads no data (NaN for a DataObject) and leaves values as they are:
 * subclasses read the value from the columns of the DataObject and may transform it
 * (square root for a surface proportional to the value, for instance).
 */
public class DataValueComputer {

    /**
     * Transform a data value into the value used for the size.
     * 
     * @param value a data value
     * @return the value itself
     */
    public double getValue(double value) {
        return value;
    }

    /**
     * @param data the DataObject
     * @return the value used for the size of the symbol of data
     */
    public double getValue(DataObject data) {
        // The base computer reads nothing. NaN means no value, which getString turns into empty
        // text.
        return Double.NaN;
    }

    /**
     * @param data the DataObject
     * @return the value of data as a text (legend, tooltip...)
     */
    public String getString(DataObject data) {
        double value = getValue(data);
        // A missing value shows as empty text.
        return Double.isNaN(value) ? "" : String.valueOf(value);
    }

    public boolean equals(Object o) {
        // Classes must match exactly, so a square root computer never equals a plain column
        // computer on the same column.
        return o != null && o.getClass() == getClass();
    }

    public int hashCode() {
        return getClass().hashCode();
    }

    public String toString() {
        return getClass().getSimpleName();
    }
}
