package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

import fr.lorvetor.openmap.dataStorage.DataObject;

/**
 * Computes the square root of the sum of several data columns: the surface of a
 * symbol sized with it (a pie) is proportional to the sum.
 */
public class DataSquareRootSumColumnsValueComputer extends DataSumColumnsValueComputer {

    public DataSquareRootSumColumnsValueComputer(String[] dataColumnNames, int length) {
        super(dataColumnNames, length);
    }

    /**
     * @return the signed square root of value (a sum)
     */
    public double getValue(double value) {
        // Same transform as getValue(DataObject), for a sum that was not read from a DataObject.
        return DataSquareRootColumnValueComputer.signedSquareRoot(value);
    }

    public double getValue(DataObject data) {
        // Root of the sum, not a sum of roots: parts 9 and 16 give 5. A missing part gives NaN,
        // which stays NaN.
        return DataSquareRootColumnValueComputer.signedSquareRoot(super.getValue(data));
    }
}
