package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Thematic;
import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Configuration palette of the thematic visus of a ThematicDataDisplayLayer:
 * one tab for the ThematicGUI of each visu, in the order of the layer. The
 * palette listens to the layer to add and remove the tabs of the visus; the
 * GUI of a visu is registered under the key String.valueOf(visu.hashCode()).
 */
public class ThematicPalette extends JPanel implements ThematicListener {

	/** direction along which the configuration panels of a visu follow each other */
	public static final int AXIS = BoxLayout.X_AXIS;

	protected static I18n i18n = Environment.getI18n();

	protected ThematicDataDisplayLayer layer;

	protected DataStorageIterator dataStorageIterator;

	/** a tab for each visu */
	protected JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);

	/** the tab component of each visu, by key */
	protected HashMap<String, Component> thematicGUIs = new HashMap<String, Component>();

	protected ThematicVisuManagement visuManager;

	protected JButton refreshButton;

	public ThematicPalette(ThematicDataDisplayLayer layer, DataStorageIterator dsi) {
		super(new BorderLayout());
		this.layer = layer;
		this.dataStorageIterator = dsi;
		add(tabs, BorderLayout.CENTER);

		visuManager = new ThematicVisuManagement(null, layer);

		refreshButton = new JButton(Util.loadIcon("testRefresh.png"));
		refreshButton.setToolTipText(i18n.get(ThematicPalette.class, "refresh", "Refresh the visualizations"));
		refreshButton.setBorderPainted(false);
		refreshButton.setContentAreaFilled(false);
		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The graphics are marked for regeneration first, so that the refresh builds them
				// again.
				ThematicPalette.this.layer.setNeedsToRegenerateGraphics(true);
				ThematicPalette.this.layer.refreshGraphicsAndGUI();
			}
		});

		// The palette listens first, then the visus already in the layer get their tabs; the key
		// check keeps any visu from getting two tabs.
		layer.addThematicListener(this);
		addMissingThematicGUIs();
	}

	/** @return the key under which the GUI of the visu is registered */
	protected static String getKey(Thematic tv) {
		// Visus with the same hash code share one key, and the second one gets no tab.
		return String.valueOf(tv.hashCode());
	}

	/** Adds the GUIs of the visus of the layer that have none yet. */
	protected void addMissingThematicGUIs() {
		for (Thematic tv : layer.getThematicArray()) {
			addThematicGUI(tv);
		}
	}

	/**
	 * Adds a tab with the GUI of the visu, at the rank of the visu in the
	 * layer, unless the visu has one already.
	 */
	protected void addThematicGUI(Thematic tv) {
		String key = getKey(tv);
		// A GUI is built only once for each visu, and not before an iterator is set;
		// setDataStorageIterator builds the ones skipped.
		if (thematicGUIs.containsKey(key) || dataStorageIterator == null) return;
		JComponent gui;
		try {
			gui = tv.getGUI(dataStorageIterator);
		} catch (Exception e) {
			Debug.error("[ThematicPalette] no GUI for " + tv + ": " + e);
			e.printStackTrace();
			return;
		}
		if (gui == null) return;
		JScrollPane scroll = new JScrollPane(gui);
		thematicGUIs.put(key, scroll);
		// The index is kept between 0 and the tab count, because insertTab rejects an index out of
		// range. A visu not in the layer (-1) goes first, and a rank past the tabs built so far
		// goes last.
		int index = Math.min(Math.max(layer.getThematicArray().indexOf(tv), 0), tabs.getTabCount());
		tabs.insertTab(tv.getName(), null, scroll, tv.getTypeName(), index);
		tabs.setSelectedComponent(scroll);
	}

	/**
	 * Removes the GUI registered under the key.
	 * 
	 * @param key
	 *            String.valueOf(visu.hashCode())
	 */
	public void removeThematicGUI(String key) {
		Component c = thematicGUIs.remove(key);
		// Removing a key that has no GUI does nothing.
		if (c != null) tabs.remove(c);
	}

	/**
	 * Sets the data storage iterator given to the visus to build their GUI,
	 * and builds the GUIs still missing.
	 */
	public void setDataStorageIterator(DataStorageIterator dsi) {
		dataStorageIterator = dsi;
		addMissingThematicGUIs();
	}

	/** @return the manager adding visus to the layer */
	public ThematicVisuManagement getVisuManager() {
		return visuManager;
	}

	/** @return the buttons shown after the tabs of the visus (the refresh button) */
	public JComponent getAdditionnalButtons() {
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		buttons.setOpaque(false);
		// This is the same button on each call; a Swing component has only one parent, so a second
		// call moves it out of the first panel.
		buttons.add(refreshButton);
		return buttons;
	}

	// ThematicListener

	public void thematicAdded(Thematic thema) {
		addThematicGUI(thema);
	}

	public void thematicChanged(Thematic thema) {
		Component c = thematicGUIs.get(getKey(thema));
		if (c != null) {
			int index = tabs.indexOfComponent(c);
			// Only the title follows the visu; the tooltip keeps the type name it had.
			if (index >= 0) tabs.setTitleAt(index, thema.getName());
		}
	}

	public void thematicRemoved(Thematic thema) {
		removeThematicGUI(getKey(thema));
	}
}
