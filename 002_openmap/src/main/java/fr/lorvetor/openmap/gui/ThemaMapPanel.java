package fr.lorvetor.openmap.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.PropertyHandler;
import com.bbn.openmap.gui.BasicMapPanel;

import fr.lorvetor.openmap.gui.dnd.DndTransferHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The ThemaMap map panel: the map, with the components that the properties
 * name around it.
 */
public class ThemaMapPanel extends BasicMapPanel {

	/** The drag and drop handler shared by the movable boxes. */
	public static DndTransferHandler transferHandler = new DndTransferHandler();

	public ThemaMapPanel(PropertyHandler propertyHandler, boolean delayCreation) {
		super(propertyHandler, delayCreation);
	}

	/**
	 * Places the boxes of the panels manager around the map, inside the
	 * other components that the basic map panel places.
	 */
	public void findAndInit(Object obj) {
		// The manager's boxes go around the map bean in a new center panel; any other object goes
		// to the basic map panel.
		if (obj instanceof ThemaMapPanelsManager) {
			ThemaMapPanelsManager manager = (ThemaMapPanelsManager) obj;
			JPanel center = new JPanel(new BorderLayout());
			center.add(getMapBean(), BorderLayout.CENTER);
			center.add(manager.getWestBox(), BorderLayout.WEST);
			// the configuration box takes at most half the height: the map and the tree stay usable;
			// not before the panel has a height: the frame is packed to the map's asked size and the whole box
			JPanel south = new JPanel(new BorderLayout()) {
				public Dimension getPreferredSize() {
					Dimension size = super.getPreferredSize();
					if (ThemaMapPanel.this.getHeight() > 0) {
						// A 900 px high panel caps the south box at 450 px; a box asking for 300
						// px keeps 300.
						size.height = Math.min(size.height, ThemaMapPanel.this.getHeight() / 2);
					}
					return size;
				}
			};
			south.add(manager.getSouthBox(), BorderLayout.CENTER);
			center.add(south, BorderLayout.SOUTH);
			center.add(manager.getEastBox(), BorderLayout.EAST);
			add(center, BorderLayout.CENTER);
			// The layer GUI panel is only replaced when the manager has a configuration panel.
			if (manager.getConfigPanel() != null) {
				manager.setLayerGUIPanel(manager.getConfigPanel());
			}
			// The components were added after layout, so the panel is laid out again to show them.
			revalidate();
		} else {
			super.findAndInit(obj);
		}
	}

	/**
	 * @return the width of the frame holding the map, or the "mapWidth"
	 *         setting while it has none.
	 */
	public int getMapFrameWidth() {
		Window frame = mapBean == null ? null : SwingUtilities.getWindowAncestor(mapBean);
		// Before the map bean is in a window, the setting is used, 1024 by default; a setting that
		// is not an integer makes parseInt throw NumberFormatException.
		return frame != null ? frame.getWidth() : Integer.parseInt(Environment.get("mapWidth", "1024"));
	}

	/**
	 * @return the height of the frame holding the map, or the "mapHeight"
	 *         setting while it has none.
	 */
	public int getMapFrameHeight() {
		Window frame = mapBean == null ? null : SwingUtilities.getWindowAncestor(mapBean);
		// Same rule as the width, with 768 as the default.
		return frame != null ? frame.getHeight() : Integer.parseInt(Environment.get("mapHeight", "768"));
	}
}
