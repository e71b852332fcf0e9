package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Thematic;

import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Configuration panel of a thematic visu: the visu and its super classes add
 * their ThematicConfPanels (wrapped in panels) one after the other along the
 * axis of the palette, and register them with addThematicConfigurationPanel.
 * 
 * @see Thematic#getGUI(fr.lorvetor.openmap.dataStorage.DataStorageIterator)
 * @see ThematicPalette
 */
public class ThematicGUI extends JPanel implements CollapsablePanelsListener {

	/** the visu configured by this panel */
	protected Thematic thematic;

	/** the configuration panels of the visu, in the order they were added */
	protected ArrayList<ThematicConfPanel> configPanels = new ArrayList<ThematicConfPanel>();

	/**
	 * @param axis
	 *            BoxLayout.X_AXIS or BoxLayout.Y_AXIS, the direction along
	 *            which the configuration panels follow each other
	 * @param thematic
	 *            the visu to configure
	 */
	public ThematicGUI(int axis, Thematic thematic) {
		this.thematic = thematic;
		// BoxLayout must be given this panel as its target.
		setLayout(new BoxLayout(this, axis));
	}

	/**
	 * Registers a configuration panel of the visu; the panel must be added
	 * to this one (usually in a wrapping panel) by the caller.
	 */
	public void addThematicConfigurationPanel(ThematicConfPanel confPanel) {
		// Listening to each panel lets this panel lay itself out again when one of them is
		// expanded or collapsed.
		configPanels.add(confPanel);
		confPanel.addCollapseListener(this);
	}

	/**
	 * @return the configuration panels of the visu, in the order they were
	 *         added
	 */
	public ArrayList<ThematicConfPanel> getConfigPanels() {
		// The list itself is returned, so any change made by the caller changes this panel's list.
		return configPanels;
	}

	/** A configuration panel was expanded: the layout changes. */
	public void panelOpened(String id) {
		Debug.message("ThematicDataDisplayLayer", thematic + " panel opened: " + id);
		// revalidate recomputes the sizes for the new state of the panel, then repaint draws it.
		revalidate();
		repaint();
	}

	/** A configuration panel was collapsed: the layout changes. */
	public void panelClosed(String id) {
		Debug.message("ThematicDataDisplayLayer", thematic + " panel closed: " + id);
		revalidate();
		repaint();
	}
}
