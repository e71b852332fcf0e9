/*
 * Gives a DataStorage a cursor so callers can walk its rows with hasNext and next, and rewind with
 * reset. The other methods forward to the storage or to its default table model. The cursor
 * belongs to the adapter and is shared by all its users; getBoundingBox rewinds it before and
 * after its own walk, so calling it during an iteration loses the caller's position.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.Debug;

import java.util.Map;
import java.util.Properties;

import javax.swing.JComponent;

/**
 * A simple adapter that add Iterator functions to a DataStorage
 * 
 * Use a reference to the DataStorage that implements the next() function.
 */
public class DataStorageIteratorAdapter implements DataStorageIterator {

	/**
	 * Index of the row next() returns; it runs from 0 up to getCount().
	 */
	protected int current;

	protected DataStorage dataStorage;

	public DataStorageIteratorAdapter(DataStorage dataStorage) {
		current = 0;
		this.dataStorage = dataStorage;
		reset();
	}

	@Override
	public boolean hasNext() {
		// Compares against the current count on each call, so rows added during iteration are
		// reached.
		return current < dataStorage.getCount();
	}

	@Override
	public DataObject next() {
		// Does not check hasNext; what happens past the end depends on getElementAt.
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
	public Properties getProperties(String prefix, Properties ret) {
		return dataStorage.getProperties(prefix, ret);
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
		// Empty array when there is no storage or no table model.
		if (dataStorage != null && dataStorage.getDefaultDataTableModel() != null) {
			return dataStorage.getDefaultDataTableModel().getDataColumnNames();
		} else {
			return new String[0];
		}
	}

	@Override
	public String[] getOMColumnNames() {
		if (dataStorage.getDefaultDataTableModel() == null)
			return new String[0];
		return dataStorage.getDefaultDataTableModel().getOMColumnNames();
	}

	@Override
	public String getRealColumnName(int i) {
		return dataStorage.getDefaultDataTableModel().getRealColumnName(i);
	}

	@Override
	public String getRealOMColumnName(int i) {
		return dataStorage.getDefaultDataTableModel().getRealOMColumnName(i);
	}

	@Override
	public int getIndexForColumnName(String itemAt) {
		// Returns -1 when there is no table model.
		if (dataStorage.getDefaultDataTableModel() == null)
			return -1;
		return dataStorage.getDefaultDataTableModel().getIndexForColumnName(itemAt);
	}

	@Override
	public int getIndexForOMColumnName(String itemAt) {
		return dataStorage.getDefaultDataTableModel().getIndexForOMColumnName(itemAt);
	}

	@Override
	public BoundingBox getBoundingBox() {
		// Unions the box of every location of every row; a location without a box counts as a
		// point at its centroid, and one with neither is skipped. For example, centroids (2,48)
		// then (5,43): the first gives a zero-size box, and extendTo grows it to the second point.
		// Null when no location qualifies.
		try {
			BoundingBox boundingBox = null;
			reset();
			while (hasNext()) {
				DataObject dObj = next();
				Map<String, OMDataLocation> omdls = dObj.getOmdls();
				for (Map.Entry<String, OMDataLocation> entry : omdls.entrySet()) {
					OMDataLocation omdl = entry.getValue();
					BoundingBox bb = omdl.getBoundingBox();
					double upperLeftLon, upperLeftLat, lowerRightLon, lowerRightLat;
					if (bb != null) {
						upperLeftLon = bb.getUpperLeftLon();
						upperLeftLat = bb.getUpperLeftLat();
						lowerRightLon = bb.getLowerRightLon();
						lowerRightLat = bb.getLowerRightLat();
					} else {
						Centroid c = omdl.getCentroid();
						if (c == null) {
							continue;
						} else {
							upperLeftLon = c.getLon();
							upperLeftLat = c.getLat();
							lowerRightLon = c.getLon();
							lowerRightLat = c.getLat();
						}
					}
					if (boundingBox == null) {
						boundingBox = new BoundingBox(upperLeftLon, upperLeftLat, lowerRightLon, lowerRightLat);
					} else {
						boundingBox.extendTo(upperLeftLon, upperLeftLat);
						boundingBox.extendTo(lowerRightLon, lowerRightLat);
					}
				}
			}
			reset();
			Debug.message("DataStorage", "DataStorageIteratorAdapter.getBoundingBox() -> " + boundingBox);
			return boundingBox;
		} catch (java.lang.NullPointerException e) {
			// On a NullPointerException the method returns null and skips the closing reset, so
			// the cursor stays where the walk stopped.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void setProjection(Projection proj) {
		// Ignored unless the storage implements ProjectionSettable.
		if (dataStorage instanceof ProjectionSettable) {
			((ProjectionSettable) dataStorage).setProjection(proj);
		}
	}
}
