package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

import fr.lorvetor.openmap.dataStorage.DataObject;

/**
 * Computes the square root of the value of a data column: the surface of a
 * symbol sized with it is proportional to the value.
 * A negative value gives the opposite of the square root of its absolute value.
 */
public class DataSquareRootColumnValueComputer extends DataColumnValueComputer {

    public DataSquareRootColumnValueComputer(String dataColumnName) {
        super(dataColumnName);
    }

    /**
     * @return the signed square root of value
     */
    public double getValue(double value) {
        // Same transform as getValue(DataObject), for values that were not read from a DataObject.
        return signedSquareRoot(value);
    }

    public double getValue(DataObject data) {
        return signedSquareRoot(super.getValue(data));
    }

    /**
     * @return the square root of |value| with the sign of value
     */
    static double signedSquareRoot(double value) {
        // e.g. -9 gives -3 and 16 gives 4. NaN is not below 0 and stays NaN.
        return value < 0 ? -Math.sqrt(-value) : Math.sqrt(value);
    }
}
