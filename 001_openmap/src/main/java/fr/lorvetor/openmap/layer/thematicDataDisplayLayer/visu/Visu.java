package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;

import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;

import java.util.Properties;

import javax.swing.JComponent;

/**
 * A visualization of the data of a ThematicDataDisplayLayer: it has properties, a gui, and
 * collects the interactive graphics (graphics that the user can move).
 */
public interface Visu {

	/**
	 * @return the layer displaying the visu
	 */
	public ThematicDataDisplayLayer getLayer();

	/**
	 * Reads the settings whose keys start with prefix.
	 */
	public void setProperties(String prefix, Properties properties);

	/**
	 * Callers keep the returned object, as OffsetableColorized does, rather than the one passed
	 * in.
	 */
	public Properties getProperties(String prefix, Properties properties);

	/**
	 * Refresh the gui after a change of the data.
	 */
	public void refreshGUI(DataStorageIterator dsi);

	/**
	 * @return the gui of the visu
	 */
	public JComponent getGUI(DataStorageIterator dsi);

	/**
	 * @return the graphics that can be moved by the user
	 */
	public OMGraphicList getInteractiveGraphics();

	/**
	 * Adds omg to the graphics the user can move.
	 */
	public void addInteractiveGraphic(OMGraphic omg);

	public void removeInteractiveGraphic(OMGraphic omg);

	/**
	 * Remove a graphic from the graphics of the visu.
	 */
	public void removeGraphic(OMGraphic g);

	/**
	 * Empties the list returned by getInteractiveGraphics.
	 */
	public void clearInteractiveGraphics();

	/**
	 * Regenerate the graphics and repaint the layer.
	 */
	public void refresh();
}
