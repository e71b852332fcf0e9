package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.layer.legendLayer.LegendLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;

import java.util.ArrayList;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * Composite of resizeable graphics. Each child's whole graphic list is nested as one entry in
 * graphics, so drawing this list draws every child.
 */
public class OMResizeableGraphicList extends OMResizeableGraphic {
	private int guiOrientation = BoxLayout.Y_AXIS;

	/**
	 * Constructor for OMResizeableGraphicList
	 * 
	 * @see OMResizeableGraphic#OMResizeableGraphic(Refreshable,
	 *      MouseControlPointsListener, String)
	 */
	public OMResizeableGraphicList(Refreshable r, MouseControlPointsListener ml, String nameForGUI) {
		super(r, ml, nameForGUI);
	}

	/**
	 * Constructor for OMResizeableGraphicList
	 * @see OMResizeableGraphic#OMResizeableGraphic(Refreshable, MouseControlPointsListener, String, boolean)
	 */
	public OMResizeableGraphicList(Refreshable r, MouseControlPointsListener ml, String nameForGUI, boolean ra) {
		super(r, ml, nameForGUI, ra);
	}

	protected ArrayList<OMResizeableGraphic> resizeableGraphics = new ArrayList<OMResizeableGraphic>();

	public ArrayList<OMResizeableGraphic> getResizeableGraphics() {
		return resizeableGraphics;
	}

	public void add(OMResizeableGraphic g) {
		resizeableGraphics.add(g);
		// getGraphics also runs the child's updateFromGUI.
		graphics.add(g.getGraphics());
	}

	public void add(int index, OMResizeableGraphic g) {
		resizeableGraphics.add(index, g);
		graphics.add(index, g.getGraphics());
	}

	public void remove(OMResizeableGraphic g) {
		resizeableGraphics.remove(g);
		// Works because getGraphics hands back the child's own graphics field, the same list
		// object added earlier.
		graphics.remove(g.getGraphics());
		refreshGUI();
	}

	/**
	 * @see java.util.ArrayList#contains(java.lang.Object)
	 */
	public boolean contains(OMResizeableGraphic omg) {
		return resizeableGraphics.contains(omg);
	}

	/**
	 * @see java.util.ArrayList#size()
	 */
	public int size() {
		return resizeableGraphics.size();
	}

	protected void setGraphicsVisible(boolean v) {
		// Parent first, then children. Every child gets the same flag, overriding its own
		// visibility.
		super.setGraphicsVisible(v);
		for (OMResizeableGraphic omrg : getResizeableGraphics())
			omrg.setGraphicsVisible(v);
	}

	/**
	 * No-op, so anchor and size keys at list level have no effect. Children are placed through
	 * their own indexed keys.
	 */
	public void translate(int dx, int dy) {
		// Move must be applied to children
	}

	public void extend(int dw, int dh) {
		// extend must be applied to children
	}

	/** Undefined since there is no specific OMGraphic for this anchor */
	public int getXAnchor() {
		// Always 0, so toString shows (0, 0) and getProperties writes zeros for the list itself.
		return 0;
	}

	/** Undefined since there is no specific OMGraphic for this anchor */
	public int getYAnchor() {
		return 0;
	}

	/** Undefined since there is no specific OMGraphic for this anchor */
	public int getWidth() {
		return 0;
	}

	/** Undefined since there is no specific OMGraphic for this anchor */
	public int getHeight() {
		return 0;
	}

	/**
	 * Lazy initialised display area for all children GUIs
	 */
	protected JComponent guiPanel = null;

	public JComponent getGUI() {
		if (guiPanel == null) {
			// Orientation is read only when the panel is first created. Calling setGuiOrientation
			// afterwards does not change the panel.
			if (guiOrientation == BoxLayout.Y_AXIS)
				guiPanel = Box.createVerticalBox();
			else {
				guiPanel = new LegendLayer.TopBox();
			}

		}
		refreshGUI();
		return guiPanel;
	}

	public void setGuiOrientation(int o) {
		guiOrientation = o;
	}

	protected void refreshGUI() {
		if (guiPanel == null)
			return;
		// Rebuilt from scratch each time. Null children and children without a GUI are skipped.
		guiPanel.removeAll();
		for (OMResizeableGraphic omrg : getResizeableGraphics()) {

			if (omrg != null) {
				JComponent gui = omrg.getGUI();
				if (gui != null) {
					guiPanel.add(gui);
				}
			}
		}
		guiPanel.updateUI();
	}

	/**
	 * Does not call super, because the base version is empty.
	 */
	protected void updateFromGUI() {
		for (OMResizeableGraphic om : resizeableGraphics) {
			om.updateFromGUI();
		}
	}

	public String toString() {
		StringBuffer ret = new StringBuffer(super.toString());
		for (OMResizeableGraphic omrg : getResizeableGraphics())
			ret.append(" " + omrg.toString());
		return ret.toString();
	}

	public void resetPositionProperties(String prefix, Properties props) {
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		// Each child's prefix is the scoped prefix plus the child's index, so reordering children
		// changes which keys each one reads.
		for (int i = 0; i < resizeableGraphics.size(); i++)
			resizeableGraphics.get(i).resetPositionProperties(prefix + i, props);
	}

	public void setProperties(String prefix, Properties props) {
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		// The list's own keys come first, so a child's own visible key overrides the visibility
		// cascaded from the list.
		super.setProperties(prefix, props);
		for (int i = 0; i < resizeableGraphics.size(); i++) {
			resizeableGraphics.get(i).setProperties(prefix + i, props);
		}
	}

	public Properties getProperties(String prefix, Properties props) {
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		// props may be null. The object super creates or fills is then passed on to every child.
		props = super.getProperties(prefix, props);
		for (int i = 0; i < resizeableGraphics.size(); i++) {
			props = resizeableGraphics.get(i).getProperties(prefix + i, props);
		}
		return props;
	}

	/**
	 * Remove the anchor properties of this list and of its children from the
	 * properties given as parameter.
	 * 
	 * @param prefix
	 * @param props
	 */
	public Properties removeAnchorFromProperties(String prefix, Properties props) {
		// The list's anchors are removed only if its own removableAnchors is set. Each child
		// decides for itself.
		super.removeAnchorFromProperties(prefix, props);
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		for (int i = 0; i < resizeableGraphics.size(); i++) {
			props = resizeableGraphics.get(i).removeAnchorFromProperties(prefix + i, props);
		}
		return props;
	}

	/**
	 * Remove the width and height properties of this list and of its children
	 * from the properties given as parameter.
	 * 
	 * @param prefix
	 * @param props
	 */
	public Properties removeSizeFromProperties(String prefix, Properties props) {
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		super.removeSizeFromProperties(prefix, props);
		for (int i = 0; i < resizeableGraphics.size(); i++) {
			props = resizeableGraphics.get(i).removeSizeFromProperties(prefix + i, props);
		}
		return props;
	}

	@Override
	public Properties removeTextDataFromProperties(String prefix, Properties props) {
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		super.removeTextDataFromProperties(prefix, props);
		for (int i = 0; i < resizeableGraphics.size(); i++) {
			props = resizeableGraphics.get(i).removeTextDataFromProperties(prefix + i, props);
		}
		return props;
	}

	public void closePopUp() {
		for (OMResizeableGraphic omrg : resizeableGraphics) {
			omrg.closePopUp();
		}
	}

}
