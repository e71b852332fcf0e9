package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.layer.legendLayer.LegendLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.util.Util;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Base for legend items that can be moved and resized. Subclasses supply anchor, size, translate
 * and extend. Position, size and visibility round-trip through the anchor.x, anchor.y, width,
 * height and visible property keys.
 */
public abstract class OMResizeableGraphic {

	/*
	 * The radius of the OMControlPoints (pixels), a static value for all
	 * OMResizeableGraphic.
	 */
	public static final int OMControlPointRadius = 4;
	protected OMGraphicList omControlPoints = new OMGraphicList();
	protected Refreshable refreshable;
	protected JCheckBox visibleCB;
	private String name = "";
	private boolean removableAnchors;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	protected MouseControlPointsListener ml = null;

	/**
	 * Constructor for objects whose anchors are removed by layer reset.
	 * 
	 * @param nameForGUI
	 *            (do not use any coma or newline)
	 */
	public OMResizeableGraphic(Refreshable r, MouseControlPointsListener ml, String nameForGUI) {
		this(r, ml, nameForGUI, true);
	}

	/**
	 * Constructor used for GUI and auto Properties
	 * 
	 * @param ml
	 *            if Not null it will be added to it (so ml will send appropriate mouse events to GUI interaction).
	 * @param nameForGUI
	 *            (do not use any coma or newline)
	 * @param ra
	 *            : true if anchors are removed by layer reset
	 */
	public OMResizeableGraphic(Refreshable r, MouseControlPointsListener ml, String nameForGUI, boolean ra) {
		removableAnchors = ra;
		this.refreshable = r;
		// The control point list joins the drawn graphics only when a listener is given. Without
		// one, control points are neither drawn nor given mouse events.
		if (ml != null) {
			add(omControlPoints);
			this.ml = ml;
		}
		setName(nameForGUI);
		// Does nothing when ml is null. It uses only fields of this class, so calling it from the
		// constructor is fine even though subclass fields are not yet initialised.
		addOMControlPointsToMouseListener();
	}

	public void addOMControlPointsToMouseListener() {
		if (ml != null)
			ml.addOMControlPoints(omControlPoints);
	}

	protected OMControlPoint addOMControlPoint(OMControlPoint omc) {
		// Tags the point with its owner so a point hit by the mouse leads back to this graphic.
		omc.setAppObject(this);
		omControlPoints.add(omc);
		return omc;
	}

	protected OMGraphicList graphics = new OMGraphicList();

	protected void add(OMGraphic g) {
		graphics.add(g);
	}

	/**
	 * May return an empty list
	 */
	public OMGraphicList getGraphics() {
		// Runs on every request, so subclasses can pull widget state into the graphics just before
		// drawing.
		updateFromGUI();
		return graphics;
	}

	private boolean visible = true;

	protected void setVisible(boolean v) {
		// Goes through setGraphicsVisible so that overrides, such as the list's cascade to its
		// children, are applied.
		setGraphicsVisible(v);
	}

	public boolean getVisible() {
		return visible;
	}

	protected void setGraphicsVisible(boolean v) {
		Debug.message("Legend3", "Legend =>setGraphicsVisible to " + v + " for " + this);
		visible = v;
		graphics.setVisible(v);
		// Control points show only if the graphic is visible, a listener exists and the listener
		// reports control points as visible.
		omControlPoints.setVisible(v && ml != null && ml.getOMControlPointVisible());
		refreshVisibleCB();
	}

	public abstract void translate(int dx, int dy);

	public abstract void extend(int dw, int dh);

	public void moveTo(int x, int y) {
		// Works as a translate by the difference. Anchor (10, 20) moved to (15, 18) gives
		// translate(5, -2).
		translate(x - getXAnchor(), y - getYAnchor());
	}

	public abstract int getXAnchor();

	public abstract int getYAnchor();

	public abstract int getWidth();

	public abstract int getHeight();

	public OMGraphicList getOMControlPoints() {
		return omControlPoints;
	}

	public void refreshGraphics() {
		refreshable.refreshGraphicsAndGUI();
	}

	public void refreshInteractiveGraphics() {
		refreshable.refreshInteractiveGraphics();
	}

	/**
	 * Requires refreshable to be a LegendLayer; the cast throws ClassCastException otherwise. The
	 * same holds for addToInteractiveGraphic.
	 */
	public void released() {
		((LegendLayer) refreshable).clearInteractiveGraphics();
	}

	public void addToInteractiveGraphic() {
		((LegendLayer) refreshable).addInteractiveGraphics(this);
	}

	protected void refreshVisibleCB() {
		if (visibleCB != null) {
			visibleCB.setIcon(Util.loadIcon(getVisible() ? "enabled.png" : "disabled.png"));
			visibleCB.setToolTipText(getVisible() ? "disable" : "enable");
		}
	}

	public JComponent getGUI() {
		// Null means no GUI; the list's refreshGUI skips null GUIs.
		return null;
	}

	protected JComponent toolGUI = null;
	public static final String X_ANCHOR_PROPERTY_NAME = "anchor.x";
	public static final String Y_ANCHOR_PROPERTY_NAME = "anchor.y";
	public static final String WIDTH_PROPERTY_NAME = "width";
	public static final String HEIGHT_PROPERTY_NAME = "height";
	public static final String VISIBILITY_PROPERTY_NAME = "visible";

	public JComponent getToolGUI() {
		// Built once and cached. visibleCB exists only after this first call, so refreshVisibleCB
		// does nothing before it.
		if (toolGUI != null) {
			// If the gui is already created, use it.
			return toolGUI;
		}

		visibleCB = new JCheckBox(Util.loadIcon(getVisible() ? "enabled.png" : "disabled.png"), getVisible());
		visibleCB.setToolTipText(getVisible() ? "disable" : "enable");
		visibleCB.setBackground(Color.white);
		visibleCB.setOpaque(false);
		visibleCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Applies the new visibility first, then asks the refreshable to redraw.
				setVisible(visibleCB.isSelected());
				refreshGraphics();
			}
		});

		toolGUI = new JPanel();
		toolGUI.add(visibleCB);
		return toolGUI;

	}

	/* Called before the graphics are returned */
	protected void updateFromGUI() { // nothing to do in simple case
	}

	/**
	 * Initialise widget state from these properties using the given prefix.
	 * 
	 * @param prefix
	 *            string used to prefix property keys.
	 * @param props
	 *            the <code>Properties</code> object.
	 */
	public void setProperties(String prefix, Properties props) {

		// A null props leaves the graphic unchanged.
		if (props == null)
			return;
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		// Properties hold absolute values, but only translate and extend exist, so they are turned
		// into deltas. A missing key defaults to the current value, giving a delta of 0. For
		// example, anchor.x=100 with a current x of 40 translates by 60. Translation happens
		// before resizing.
		translate(PropUtils.intFromProperties(props, prefix + X_ANCHOR_PROPERTY_NAME, getXAnchor()) - getXAnchor(),
				PropUtils.intFromProperties(props, prefix + Y_ANCHOR_PROPERTY_NAME, getYAnchor()) - getYAnchor());
		extend(PropUtils.intFromProperties(props, prefix + WIDTH_PROPERTY_NAME, getWidth()) - getWidth(),
				PropUtils.intFromProperties(props, prefix + HEIGHT_PROPERTY_NAME, getHeight()) - getHeight());
		// A missing key keeps the current visibility. setVisible is still called, so the checkbox
		// icon is refreshed either way.
		Boolean v = PropUtils.booleanFromProperties(props, prefix + VISIBILITY_PROPERTY_NAME, getVisible());
		setVisible(v);
	}

	/**
	 * Returns the properties of this graphic. This object's property keys
	 * will each be prepended with the scoped prefix before being added to the
	 * Properties object.
	 * 
	 * @param prefix
	 *            token to prepend to property strings.
	 * @param props
	 *            the Properties object to fill. If null, then a new
	 *            Properties object is created.
	 * @return Properties object.
	 * @see #setProperties
	 */
	public Properties getProperties(String prefix, Properties props) {
		if (props == null)
			props = new Properties();
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		props.put(prefix + X_ANCHOR_PROPERTY_NAME, Integer.toString(getXAnchor()));
		props.put(prefix + Y_ANCHOR_PROPERTY_NAME, Integer.toString(getYAnchor()));
		props.put(prefix + WIDTH_PROPERTY_NAME, Integer.toString(getWidth()));
		props.put(prefix + HEIGHT_PROPERTY_NAME, Integer.toString(getHeight()));
		props.put(prefix + VISIBILITY_PROPERTY_NAME, String.valueOf(getVisible()));
		return props;
	}

	/**
	 * Remove the anchor properties from the properties given as parameter, if
	 * anchors are removable.
	 * 
	 * @param prefix
	 * @param props
	 */
	public Properties removeAnchorFromProperties(String prefix, Properties props) {
		// Anchors stay when removableAnchors is false. Here props must not be null, unlike in
		// getProperties.
		if (removableAnchors) {
			prefix = PropUtils.getScopedPropertyPrefix(prefix);
			props.remove(prefix + X_ANCHOR_PROPERTY_NAME);
			props.remove(prefix + Y_ANCHOR_PROPERTY_NAME);
		}
		return props;
	}

	/**
	 * Remove the width and height properties from the properties given as
	 * parameter.
	 * 
	 * @param prefix
	 * @param props
	 */
	public Properties removeSizeFromProperties(String prefix, Properties props) {
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		props.remove(prefix + WIDTH_PROPERTY_NAME);
		props.remove(prefix + HEIGHT_PROPERTY_NAME);
		return props;
	}

	/*
	 * Removes the position properties so that the graphic can be placed again
	 */

	public void resetPositionProperties(String prefix, Properties props) {
		// Only the anchors are cleared; width and height stay.
		removeAnchorFromProperties(prefix, props);
	}

	/**
	 * In particular for text and group of text to remove the data that might have
	 * been added to the properties
	 * 
	 * @param props
	 *            the original properties
	 * @return the cleaned properties
	 */
	public Properties removeTextDataFromProperties(String prefix, Properties props) {
		// The base class stores no text, so props comes back unchanged.
		return props;
	}

	public String toString() {
		return Util.className(this) + " (" + getXAnchor() + ", " + getYAnchor() + ")" + (getVisible() ? " v" : "");
	}

	public void closePopUp() {
	}

	public void editText(MouseEvent me) {
	}
}
