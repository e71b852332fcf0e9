package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.util.Util;

/**
 * Computes the value of a symbol from one data column.
 */
public class DataColumnValueComputer extends DataValueComputer {

    protected String dataColumnName;

    /**
     * @param dataColumnName the name of the column holding the value
     */
    public DataColumnValueComputer(String dataColumnName) {
        this.dataColumnName = dataColumnName;
    }

    public String getDataColumnName() {
        return dataColumnName;
    }

    public void setDataColumnName(String dataColumnName) {
        this.dataColumnName = dataColumnName;
    }

    /**
     * @return the value of the data column of data (see Util.parseDouble)
     */
    public double getValue(DataObject data) {
        // The column value goes through Util.parseDouble.
        return Util.parseDouble(data.getData(dataColumnName)).doubleValue();
    }

    /**
     * @return the value of the data column of data as it is stored
     */
    public String getString(DataObject data) {
        Object value = data.getData(dataColumnName);
        // A missing value gives empty text rather than "null".
        return value == null ? "" : value.toString();
    }

    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        // super.equals already required o to be of exactly this class, so this cast cannot fail.
        String other = ((DataColumnValueComputer) o).dataColumnName;
        // Two computers with no column name are equal.
        return dataColumnName == null ? other == null : dataColumnName.equals(other);
    }

    public int hashCode() {
        // Consistent with equals: the same class and column name give the same hash.
        return super.hashCode() ^ (dataColumnName == null ? 0 : dataColumnName.hashCode());
    }

    public String toString() {
        return super.toString() + "(" + dataColumnName + ")";
    }
}
