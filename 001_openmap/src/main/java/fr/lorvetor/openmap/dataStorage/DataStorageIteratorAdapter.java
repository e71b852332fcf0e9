/*
 * Wraps a DataStorage as a cursor-style iterator and forwards GUI, properties, projection and
 * column-name queries to the storage and its default DataTableModel. The cursor `current` is
 * shared by hasNext, next and getBoundingBox. getBoundingBox scans from index 0 and resets the
 * cursor to 0 when it finishes, so calling it during an iteration restarts that iteration. When
 * there is no table model, column-name queries return an empty array, "" or -1 instead of failing.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;

import java.util.Map;
import java.util.Properties;

import javax.swing.JComponent;

/**
 * This is an adapter class that must be used when an existing DataStorage is
 * practical as it is, but that you want to add special behavior for a given
 * purpose. In this case, you must extend this class and overload the correct
 * methods.
 * 
 *
 */
public class DataStorageIteratorAdapter implements DataStorageIterator {

    protected DataStorage dataStorage;

    /**
     * Index of the element the next call to next() returns; it runs from 0 up to the storage's
     * count.
     */
    protected int current = 0;

    /**
     * Creates a new DataStorageIterator from the given DataStorage.
     * 
     * @param dataStorage
     *            The dataStorage that was built using
     *            {@link fr.lorvetor.openmap.dataStorage.DataStorageFactory} and
     *            that will be used in this iterator
     */
    public DataStorageIteratorAdapter(DataStorage dataStorage) {
        this.dataStorage = dataStorage;
        reset();
    }

    @Override
    public boolean hasNext() {
        // The count is read from the storage on every call, so rows added or removed during
        // iteration change where it stops.
        return current < dataStorage.getCount();
    }

    @Override
    public DataObject next() {
        // Post-increment returns the element at the current index, then advances; this method
        // itself does no end-of-data check.
        return dataStorage.getElementAt(current++);
    }

    @Override
    public void reset() {
        current = 0;
    }

    @Override
    public boolean isReady() {
        return dataStorage != null && dataStorage.isReady();
    }

    @Override
    public JComponent getGUI() {
        return dataStorage.getGUI();
    }

    @Override
    public JComponent getDataGUI() {
        return dataStorage.getDataGUI();
    }

    @Override
    public Properties getProperties(String prefix, Properties properties) {
        return dataStorage.getProperties(prefix, properties);
    }

    @Override
    public DataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public int getCurrentIndex() {
        return current;
    }

    @Override
    public String[] getDataColumnNames() {
        // An empty array rather than null lets callers such as the column combo box loop over the
        // result directly.
        if (dataStorage == null || dataStorage.getDefaultDataTableModel() == null) {
            return new String[0];
        }
        return dataStorage.getDefaultDataTableModel().getDataColumnNames();
    }

    @Override
    public String[] getOMColumnNames() {
        if (dataStorage == null || dataStorage.getDefaultDataTableModel() == null) {
            return new String[0];
        }
        return dataStorage.getDefaultDataTableModel().getOMColumnNames();
    }

    @Override
    public String getRealColumnName(int index) {
        DataTableModel dtm = dataStorage.getDefaultDataTableModel();
        return dtm == null ? "" : dtm.getRealColumnName(index);
    }

    @Override
    public String getRealOMColumnName(int index) {
        DataTableModel dtm = dataStorage.getDefaultDataTableModel();
        return dtm == null ? "" : dtm.getRealOMColumnName(index);
    }

    @Override
    public int getIndexForColumnName(String name) {
        DataTableModel dtm = dataStorage.getDefaultDataTableModel();
        // -1 stands for "no such column" as well as "no table model".
        return dtm == null ? -1 : dtm.getIndexForColumnName(name);
    }

    @Override
    public int getIndexForOMColumnName(String name) {
        DataTableModel dtm = dataStorage.getDefaultDataTableModel();
        return dtm == null ? -1 : dtm.getIndexForOMColumnName(name);
    }

    /**
     * For every location of every object, the location's own bounding box is used, or else its
     * centroid as a zero-size box. A centroid at lon 2, lat 48, for example, gives upper-left and
     * lower-right both (2, 48). The first usable location creates the result, and each later one
     * passes its two corners to extendTo. Null locations, and locations with neither a box nor a
     * centroid, are skipped. If nothing contributes, null is returned.
     */
    @Override
    public BoundingBox getBoundingBox() {
        try {
            BoundingBox boundingBox = null;
            // The scan must start at index 0 whatever position earlier calls to next() left.
            reset();
            BoundingBox bb;
            while (this.hasNext()) {
                DataObject dObj = next();
                Map<String, OMDataLocation> omdls = dObj.getOmdls();
                for (Map.Entry<String, OMDataLocation> entry : omdls.entrySet()) {
                    OMDataLocation omdl = entry.getValue();
                    if (omdl == null) {
                        continue;
                    }
                    double upperLeftLon;
                    double upperLeftLat;
                    double lowerRightLon;
                    double lowerRightLat;
                    if ((bb = omdl.getBoundingBox()) != null) {
                        upperLeftLon = bb.getUpperLeftLon();
                        upperLeftLat = bb.getUpperLeftLat();
                        lowerRightLon = bb.getLowerRightLon();
                        lowerRightLat = bb.getLowerRightLat();
                    } else {
                        Centroid c = omdl.getCentroid();
                        if (c == null) {
                            continue;
                        }
                        upperLeftLon = c.getLon();
                        upperLeftLat = c.getLat();
                        lowerRightLon = c.getLon();
                        lowerRightLat = c.getLat();
                    }
                    if (boundingBox == null) {
                        boundingBox = new BoundingBox(upperLeftLon, upperLeftLat,
                                lowerRightLon, lowerRightLat);
                    } else {
                        boundingBox.extendTo(upperLeftLon, upperLeftLat);
                        boundingBox.extendTo(lowerRightLon, lowerRightLat);
                    }
                }
            }
            // The cursor is left at 0, so any position held before the call is lost.
            this.reset();
            Debug.message("DataStorage", "DataStorageIteratorAdapter.getBoundingBox() -> " + boundingBox);
            return boundingBox;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void setProjection(Projection proj) {
        this.dataStorage.setProjection(proj);
    }
}
