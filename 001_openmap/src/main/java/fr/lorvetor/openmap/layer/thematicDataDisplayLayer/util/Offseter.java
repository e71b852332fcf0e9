package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Keeps the offsets of the symbols of a visu: a symbol moved by the user is drawn at
 * (x, y) pixels from its location, linked to it by a line (straight, or through a middle
 * point (xMid, yMid) as a spline or as two segments).
 * The symbols are identified by a key: the value of a data column.
 */
public class Offseter {

	public static final String onPropertyString = "offsetsOn";
	public static final String visiblePropertyString = "offsetsVisible";
	public static final String lineVisiblePropertyString = "offsetsLineVisible";
	public static final String lineTypePropertyString = "offsetsLineType";
	public static final String keyColumnNamePropertyString = "offsetsKeyColumnName";
	public static final String offsetsPropertyString = "offsets";

	/** No middle point */
	public static final int NO_MID = -1;

	protected static I18n i18n = Environment.getI18n();

	/**
	 * Shape of the line between the location and the moved symbol.
	 */
	public enum LineType {
		/**
		 * The texts are read once, when the enum loads. toString gives them to the combo box,
		 * while the properties store name().
		 */
		STRAIGHT(i18n.get(Offseter.class, "straight", "straight")),
		SPLINE(i18n.get(Offseter.class, "spline", "curve")),
		ANGLE(i18n.get(Offseter.class, "angle", "angle"));

		private final String text;

		private LineType(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * The offset of a symbol: (x, y) and the middle point of its line (NO_MID if none).
	 */
	public static class OffsetLocation {
		protected String id;
		protected int x;
		protected int y;
		protected int xMid;
		protected int yMid;

		public OffsetLocation(String id, int x, int y, int xMid, int yMid) {
			this.id = id;
			this.x = x;
			this.y = y;
			this.xMid = xMid;
			this.yMid = yMid;
		}

		/** @return the key of the symbol */
		public String getId() {
			return id;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		/** @return the x of the middle point of the line, NO_MID if none */
		public int getXMid() {
			return xMid;
		}

		/** @return the y of the middle point of the line, NO_MID if none */
		public int getYMid() {
			return yMid;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof OffsetLocation)) {
				return false;
			}
			OffsetLocation other = (OffsetLocation) o;
			return (id == null ? other.id == null : id.equals(other.id)) && x == other.x && y == other.y
					&& xMid == other.xMid && yMid == other.yMid;
		}

		@Override
		public int hashCode() {
			// Combines the same fields as equals, so equal offsets hash alike.
			return (id == null ? 0 : id.hashCode()) + 31 * (x + 31 * (y + 31 * (xMid + 31 * yMid)));
		}

		@Override
		public String toString() {
			return id + " (" + x + "," + y + ") (" + xMid + "," + yMid + ")";
		}
	}

	/**
	 * The offset of a symbol given with its key.
	 */
	public static class OffsetLocationAndKey extends OffsetLocation {

		public OffsetLocationAndKey(String key, int x, int y, int xMid, int yMid) {
			super(key, x, y, xMid, yMid);
		}

		/** @return the key of the symbol */
		public String getKey() {
			return id;
		}
	}

	/** Offsets by key */
	private Map<String, OffsetLocation> offsets = new HashMap<String, OffsetLocation>();

	private boolean on = true;
	private boolean visible = false;
	private boolean lineVisible = true;
	private LineType lineType = LineType.STRAIGHT;

	/** Column whose value identifies the symbols */
	private String keyColumnName = "";

	// ----------------------------------------------------------
	// Offsets
	// ----------------------------------------------------------

	/**
	 * @return the key of the symbol of data: the value of the key column, or the hash code of
	 *         data if there is no key column
	 */
	public String buildKey(DataObject data) {
		// Without a key column, or with a null value in it, the key is the hash code of data. Data
		// with the same key value share one offset.
		Object key = ("".equals(keyColumnName)) ? null : data.getData(keyColumnName);
		return (key == null) ? String.valueOf(data.hashCode()) : key.toString();
	}

	/**
	 * @return the offset of the symbol of data and its key; a null offset when the offsets are
	 *         off
	 */
	public OffsetLocationAndKey getOffsetLocation(DataObject data) {
		String key = buildKey(data);
		// When off, every symbol gets (0, 0) and no middle point, but the stored offsets are kept
		// for when it is switched on again.
		OffsetLocation loc = on ? offsets.get(key) : null;
		// A new object is returned on each call, so changing it leaves the stored offset as it is.
		return (loc == null)
				? new OffsetLocationAndKey(key, 0, 0, NO_MID, NO_MID)
				: new OffsetLocationAndKey(key, loc.getX(), loc.getY(), loc.getXMid(), loc.getYMid());
	}

	/** @return the x offset of the symbol of key */
	public int getX(String key) {
		OffsetLocation loc = on ? offsets.get(key) : null;
		return (loc == null) ? 0 : loc.getX();
	}

	/** @return the y offset of the symbol of key */
	public int getY(String key) {
		OffsetLocation loc = on ? offsets.get(key) : null;
		return (loc == null) ? 0 : loc.getY();
	}

	/**
	 * Set the offset and the middle point of the line of the symbol of key.
	 */
	public void setOffsetLocation(String key, int x, int y, int xMid, int yMid) {
		// A null key is ignored. This method tells no listener.
		if (key == null) {
			return;
		}
		// Replaces any previous offset with the same key.
		offsets.put(key, new OffsetLocation(key, x, y, xMid, yMid));
		Debug.message("Offseter", "Offseter.setOffsetLocation " + offsets.get(key));
	}

	/**
	 * Put back all the symbols at their location.
	 */
	public void clearOffsets() {
		offsets.clear();
		fireOffseterChanged();
	}

	// ----------------------------------------------------------
	// Options
	// ----------------------------------------------------------

	/** @return true if the symbols are drawn at their offsets */
	public boolean isOn() {
		return on;
	}

	public void setOn(boolean b) {
		on = b;
		fireOffseterChanged();
	}

	/** @return true if the location of a moved symbol is marked */
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean b) {
		visible = b;
		fireOffseterChanged();
	}

	/** @return true if a moved symbol is linked to its location by a line */
	public boolean isLineVisible() {
		return lineVisible;
	}

	public void setLineVisible(boolean b) {
		lineVisible = b;
		fireOffseterChanged();
	}

	public LineType getLineType() {
		return lineType;
	}

	public void setLineType(LineType type) {
		lineType = type;
		fireOffseterChanged();
	}

	/** @return true if the line is a curve through its middle point */
	public boolean isLineIsSpline() {
		return lineType == LineType.SPLINE;
	}

	/** @return true if the line is made of two segments meeting at its middle point */
	public boolean isLineWithAngle() {
		return lineType == LineType.ANGLE;
	}

	/**
	 * Change the column identifying the symbols: the offsets are forgotten.
	 */
	public void setKeyColumnName(String name) {
		// The offsets are forgotten because keys built from the old column no longer match the
		// symbols. A null or unchanged name changes nothing.
		if (name == null || name.equals(keyColumnName)) {
			return;
		}
		keyColumnName = name;
		offsets.clear();
		fireOffseterChanged();
	}

	// ----------------------------------------------------------
	// Properties
	// ----------------------------------------------------------

	public void setProperties(String prefix, Properties properties) {
		on = PropUtils.booleanFromProperties(properties, prefix + onPropertyString, on);
		visible = PropUtils.booleanFromProperties(properties, prefix + visiblePropertyString, visible);
		lineVisible = PropUtils.booleanFromProperties(properties, prefix + lineVisiblePropertyString, lineVisible);
		try {
			// Read by name(), not by the translated text. An unknown name is logged and the
			// previous type is kept.
			lineType = LineType.valueOf(properties.getProperty(prefix + lineTypePropertyString, lineType.name()));
		} catch (IllegalArgumentException e) {
			Debug.error("Offseter: unknown line type " + properties.getProperty(prefix + lineTypePropertyString));
		}
		// Set directly, unlike setKeyColumnName; the offsets are replaced just below anyway.
		keyColumnName = properties.getProperty(prefix + keyColumnNamePropertyString, keyColumnName);
		offsets.clear();
		// key:x,y,xMid,yMid separated by spaces, the keys being URL encoded
		String list = properties.getProperty(prefix + offsetsPropertyString, "").trim();
		if (!"".equals(list)) {
			for (String item : list.split("[ \t]+")) {
				// For example, "Lyon:12,-5,-1,-1" gives key "Lyon", offset (12, -5) and no middle
				// point. An item without ':' throws, and is logged and skipped.
				int colon = item.lastIndexOf(':');
				String[] values = item.substring(colon + 1).split(",");
				try {
					String key = URLDecoder.decode(item.substring(0, colon), "UTF-8");
					// Fewer than four numbers, or a bad number, throws and the item is skipped.
					setOffsetLocation(key, Integer.parseInt(values[0]), Integer.parseInt(values[1]),
							Integer.parseInt(values[2]), Integer.parseInt(values[3]));
				} catch (RuntimeException e) {
					Debug.error("Offseter: bad offset " + item);
				} catch (UnsupportedEncodingException e) {
					Debug.error("Offseter: " + e);
				}
			}
		}
		// The gui shows the loaded options, but the listeners are not told.
		refreshGUI();
	}

	public Properties getProperties(String prefix, Properties properties) {
		properties.put(prefix + onPropertyString, Boolean.toString(on));
		properties.put(prefix + visiblePropertyString, Boolean.toString(visible));
		properties.put(prefix + lineVisiblePropertyString, Boolean.toString(lineVisible));
		properties.put(prefix + lineTypePropertyString, lineType.name());
		properties.put(prefix + keyColumnNamePropertyString, keyColumnName);
		StringBuffer list = new StringBuffer();
		// Follows HashMap order, so the order of the saved list varies; reading it back ignores
		// that order.
		for (OffsetLocation loc : offsets.values()) {
			try {
				// URL encoding turns spaces in keys into '+', so the space-separated list splits
				// back into the same items. UTF-8 is always supported.
				list.append(URLEncoder.encode(loc.getId(), "UTF-8")).append(':').append(loc.getX()).append(',')
						.append(loc.getY()).append(',').append(loc.getXMid()).append(',').append(loc.getYMid())
						.append(' ');
			} catch (UnsupportedEncodingException e) {
				Debug.error("Offseter: " + e);
			}
		}
		properties.put(prefix + offsetsPropertyString, list.toString().trim());
		return properties;
	}

	// ----------------------------------------------------------
	// GUI
	// ----------------------------------------------------------

	private JComponent gui;
	private JCheckBox onCB;
	private JCheckBox visibleCB;
	private JCheckBox lineVisibleCB;
	private JComboBox<LineType> lineTypeCombo;
	private JComboBox<String> keyColumnCombo;
	private JButton resetButton;

	/**
	 * @return the panel setting the options of the offsets
	 */
	public JComponent getGUI(DataStorageIterator dsi) {
		// Built once; later calls only refresh the column list and the options.
		if (gui != null) {
			refreshGUI(dsi);
			return gui;
		}
		onCB = new JCheckBox(i18n.get(Offseter.class, "on", "Symbols can be moved"), on);
		onCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setOn(onCB.isSelected());
				// The other controls depend on on, so their enabled state is updated with it.
				enableGUI();
			}
		});
		visibleCB = new JCheckBox(i18n.get(Offseter.class, "visible", "Show the locations"), visible);
		visibleCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(visibleCB.isSelected());
			}
		});
		lineVisibleCB = new JCheckBox(i18n.get(Offseter.class, "lineVisible", "Show the lines"), lineVisible);
		lineVisibleCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setLineVisible(lineVisibleCB.isSelected());
				// The line type is offered only while the lines are shown.
				enableGUI();
			}
		});
		lineTypeCombo = new JComboBox<LineType>(LineType.values());
		lineTypeCombo.setSelectedItem(lineType);
		lineTypeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setLineType((LineType) lineTypeCombo.getSelectedItem());
			}
		});
		keyColumnCombo = new JComboBox<String>();
		resetButton = new JButton(i18n.get(Offseter.class, "reset", "Put back the symbols"));
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearOffsets();
			}
		});

		Box box = Box.createVerticalBox();
		JPanel p = new JPanel();
		p.add(onCB);
		p.add(resetButton);
		box.add(p);
		p = new JPanel();
		p.add(new JLabel(i18n.get(Offseter.class, "keyColumnName", "Key")));
		p.add(keyColumnCombo);
		box.add(p);
		p = new JPanel();
		p.add(visibleCB);
		p.add(lineVisibleCB);
		p.add(lineTypeCombo);
		box.add(p);
		gui = box;
		refreshGUI(dsi);
		return gui;
	}

	/**
	 * Refresh the list of the key columns.
	 */
	public void refreshGUI(DataStorageIterator dsi) {
		if (keyColumnCombo == null || dsi == null) {
			return;
		}
		// Listeners are removed while the combo is refilled. Otherwise, the selection changes
		// fired by removeAllItems, addItem and setSelectedItem would call setKeyColumnName and
		// clear the offsets.
		for (ActionListener al : keyColumnCombo.getActionListeners()) {
			keyColumnCombo.removeActionListener(al);
		}
		keyColumnCombo.removeAllItems();
		// The empty item stands for no key column, in which case the keys are hash codes.
		keyColumnCombo.addItem("");
		for (String name : dsi.getDataColumnNames()) {
			keyColumnCombo.addItem(name);
		}
		keyColumnCombo.setSelectedItem(keyColumnName);
		keyColumnCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null selection is ignored.
				if (keyColumnCombo.getSelectedItem() != null) {
					setKeyColumnName(keyColumnCombo.getSelectedItem().toString());
				}
			}
		});
		// Also refreshes the check boxes and the enabled state.
		refreshGUI();
	}

	/** Show the current options in the gui */
	private void refreshGUI() {
		// All widgets are built together in getGUI, so once gui exists none of them is null.
		if (gui == null) {
			return;
		}
		onCB.setSelected(on);
		visibleCB.setSelected(visible);
		lineVisibleCB.setSelected(lineVisible);
		lineTypeCombo.setSelectedItem(lineType);
		enableGUI();
	}

	private boolean enabled = true;

	/**
	 * Enable or disable the gui.
	 */
	public void setEnabled(boolean b) {
		enabled = b;
		if (gui != null) {
			// onCB depends only on the enabled flag; the other controls also need on, as applied
			// in enableGUI.
			onCB.setEnabled(b);
			enableGUI();
		}
	}

	private void enableGUI() {
		boolean b = enabled && on;
		// Call only once the gui exists, since the widgets are dereferenced without a check.
		resetButton.setEnabled(b);
		keyColumnCombo.setEnabled(b);
		visibleCB.setEnabled(b);
		lineVisibleCB.setEnabled(b);
		lineTypeCombo.setEnabled(b && lineVisible);
	}

	// ----------------------------------------------------------
	// Listeners
	// ----------------------------------------------------------

	private ArrayList<OffseterListener> listenerList = new ArrayList<OffseterListener>();

	public void addOffseterListener(OffseterListener l) {
		// There is no duplicate check, so a listener added twice is told twice.
		listenerList.add(l);
	}

	/**
	 * Tell the listeners that the offsets or their options changed.
	 */
	public void fireOffseterChanged() {
		// Iterates over a copy, so a listener may register others while being told.
		for (OffseterListener l : new ArrayList<OffseterListener>(listenerList)) {
			l.offseterChanged(this);
		}
	}
}
