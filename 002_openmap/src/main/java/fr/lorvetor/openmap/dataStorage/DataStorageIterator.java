package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.proj.Projection;

import java.awt.Component;
import java.util.Properties;

import javax.swing.JComponent;

/**
 * Iterator through a DataStorage using a reference to the DataStorage
 * 
 * Provides some additional functions to access to a DataStorage that works on
 * indexes.
 */
public interface DataStorageIterator {

	public boolean hasNext();

	/**
	 * Advances the position reported by getCurrentIndex(). reset() sets it back to the first
	 * element.
	 */
	public DataObject next();

	public void reset();

	public boolean isReady();

	public Component getGUI();

	public JComponent getDataGUI();

	public Properties getProperties(String prefix, Properties ret);

	public DataStorage getDataStorage();

	public int getCurrentIndex();

	public String[] getDataColumnNames();

	public String[] getOMColumnNames();

	public String getRealColumnName(int i);

	public String getRealOMColumnName(int i);

	/**
	 * Returns -1 when no such column exists.
	 */
	public int getIndexForColumnName(String itemAt);

	public int getIndexForOMColumnName(String itemAt);

	public BoundingBox getBoundingBox();

	public void setProjection(Projection proj);

}
