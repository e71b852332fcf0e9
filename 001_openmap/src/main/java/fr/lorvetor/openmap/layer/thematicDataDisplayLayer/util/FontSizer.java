package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Properties;

/**
 * A font whose size depends on the scale of the map: a list of scales, each one with the
 * font size used until that scale (the base font size beyond the last one).
 */
public class FontSizer {

	public static final String fontPropertyString = "font";
	public static final String fontStylePropertyString = "font.style";
	public static final String fontSizePropertyString = "font.size";
	public static final String scalesPropertyString = "font.scales";

	/**
	 * A scale and the font size used until it.
	 */
	public static class Scale {
		private float scale;
		private int size;

		public Scale(float scale, int size) {
			this.scale = scale;
			this.size = size;
		}

		public float getScale() {
			return scale;
		}

		public void setScale(float scale) {
			this.scale = scale;
		}

		public int getSize() {
			return size;
		}

		public void setSize(int size) {
			this.size = size;
		}
	}

	private Font font;

	private ArrayList<Scale> scales = new ArrayList<Scale>();

	public FontSizer() {
		this(new Font("SansSerif", Font.PLAIN, 10));
	}

	public FontSizer(Font font) {
		this.font = font;
	}

	/** @return the base font */
	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * @return the font for the scale of proj: the size of the first scale (in increasing
	 *         order) not smaller than the scale of proj, the base font if there is none
	 */
	public Font getFont(Projection proj) {
		if (proj == null) {
			return font;
		}
		float mapScale = proj.getScale();
		Scale best = null;
		for (Scale s : scales) {
			// Picks the smallest scale not below the map scale. With scales 1000000:8 and
			// 2000000:12, a map at 1500000 gets size 12, a map at 500000 gets size 8, and a map at
			// 3000000 gets the base font.
			if (s.getScale() >= mapScale && (best == null || s.getScale() < best.getScale())) {
				best = s;
			}
		}
		// deriveFont keeps the name and style of the base font and changes only the size.
		return (best == null) ? font : font.deriveFont((float) best.getSize());
	}

	/** @return the number of scales */
	public int getScalesSize() {
		return scales.size();
	}

	public Scale getScale(int i) {
		return scales.get(i);
	}

	/**
	 * Add a scale: twice the last one (1000000 for the first one), with the base font size.
	 */
	public void addScale() {
		// Scales double each time: 1000000, 2000000, 4000000, and so on.
		float scale = scales.isEmpty() ? 1000000f : scales.get(scales.size() - 1).getScale() * 2;
		scales.add(new Scale(scale, font.getSize()));
	}

	public void removeScale(int i) {
		// An index out of range removes nothing, but the listeners are still told.
		if (i >= 0 && i < scales.size()) {
			scales.remove(i);
		}
		fireFontSizerChanged();
	}

	// ----------------------------------------------------------
	// Properties
	// ----------------------------------------------------------

	public void setProperties(String prefix, Properties properties) {
		font = new Font(properties.getProperty(prefix + fontPropertyString, font.getName()),
				PropUtils.intFromProperties(properties, prefix + fontStylePropertyString, font.getStyle()),
				PropUtils.intFromProperties(properties, prefix + fontSizePropertyString, font.getSize()));
		// The old scales are dropped even when the property is missing.
		scales.clear();
		// scale:size separated by spaces
		String list = properties.getProperty(prefix + scalesPropertyString, "").trim();
		if (!"".equals(list)) {
			for (String item : list.split("[ \t]+")) {
				String[] v = item.split(":");
				try {
					// An item looks like "1000000:8". One without ':' or with bad numbers is
					// logged and skipped.
					scales.add(new Scale(Float.parseFloat(v[0]), Integer.parseInt(v[1])));
				} catch (RuntimeException e) {
					Debug.error("FontSizer: bad scale " + item);
				}
			}
		}
	}

	public Properties getProperties(String prefix, Properties properties) {
		properties.put(prefix + fontPropertyString, font.getName());
		properties.put(prefix + fontStylePropertyString, Integer.toString(font.getStyle()));
		properties.put(prefix + fontSizePropertyString, Integer.toString(font.getSize()));
		StringBuffer list = new StringBuffer();
		for (Scale s : scales) {
			// Written as a float, e.g. "1000000.0:8", which setProperties reads back.
			list.append(s.getScale()).append(':').append(s.getSize()).append(' ');
		}
		properties.put(prefix + scalesPropertyString, list.toString().trim());
		return properties;
	}

	// ----------------------------------------------------------
	// Listeners
	// ----------------------------------------------------------

	private ArrayList<FontSizerListener> listenerList = new ArrayList<FontSizerListener>();

	public void addFontSizerListener(FontSizerListener l) {
		listenerList.add(l);
	}

	/**
	 * Tell the listeners that the font or the scales changed.
	 */
	public void fireFontSizerChanged() {
		for (FontSizerListener l : new ArrayList<FontSizerListener>(listenerList)) {
			l.fontSizerChanged(this);
		}
	}
}
