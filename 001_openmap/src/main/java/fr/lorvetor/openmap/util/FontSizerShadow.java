package fr.lorvetor.openmap.util;

import com.bbn.openmap.omGraphics.FontSizer;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.util.PropUtils;

import java.awt.Font;
import java.util.Properties;

/**
 * <p><b>External Properties</b>
 * <table border=1>
 * <tr><td><b>Property</b></td><td><b>Description</b></td></tr>
 * <tr><td>font<td>The font name used by Font. 
 * <tr><td>font.style<td>The font style used by Font. 
 * <tr><td>font.size<td>The font size used by Font. 
 * <tr><td>font.min<td>The min point size used by FontSizer. 
 * <tr><td>font.max<td>The max point size used by FontSizer. 
 * <tr><td>font.scale<td>The base scale used by FontSizer. 
 * <tr><td>multiplier<td>The multiplier used by FontSizer. 
 * </table>
 */
public class FontSizerShadow extends FontSizer{

	/**
	 * the property key to store the font name. "<b>font</b>"
	 */
	public static final String FONT_PROPERTY_NAME = "font";
	
	/**
	 * the property key to store the font size. "<b>font.size</b>"
	 */
	public static final String FONT_SIZE_PROPERTY_NAME = "font.size";
	
	/**
	 * the property key to store the font style. "<b>font.style</b>"
	 */
	public static final String FONT_STYLE_PROPERTY_NAME = "font.style";
	
	/**
	 * the property key to store the minimum point size. "<b>font.min</b>"
	 */
	public static final String MIN_SIZE_PROPERTY_NAME = "font.min";
	 
	/**
	 * the property key to store the maximum point size. "<b>font.max</b>"
	 */
	public static final String MAX_SIZE_PROPERTY_NAME = "font.max";
	
	/**
	 * the property key to store the base scale. "<b>font.scale</b>"
	 */
	public static final String SCALE_PROPERTY_NAME = "font.scale";
	
	/**
	 * the property key to store the multiplier. "<b>multiplier</b>"
	 */
	public static final String MULTIPLIER_PROPERTY_NAME = "multiplier";
	
	/**
	 * Instantiates a new font sizer shadow.
	 * 
	 * @param font the font
	 * @param baseScale the base scale of the base font
	 * @param multiplier the multiplier
	 * @param minPointSize the min point size
	 * @param maxPointSize the max point size
	 */
	public FontSizerShadow(Font font, float baseScale, int multiplier, int minPointSize, int maxPointSize) {
		super(font, baseScale, multiplier, minPointSize, maxPointSize);
	}

	/**
	 * Builds a FontSizer with the given parameters.
	 * @param baseScale the reference scale (usually best display scale).
	 * @param multiplier the multiplier to use in the computation of
	 *        the size.
	 * @param minPointSize the minimum point size we want to allow.
	 * @param maxPointSize the maximum point size we want to allow.
	 */
	public FontSizerShadow(float baseScale, int multiplier, int minPointSize, int maxPointSize) {
		super(baseScale, multiplier, minPointSize, maxPointSize);
	}

	/**
	 * Get the baseScale.
	 * 
	 * @return the baseScale used.
	 */
	public float getBaseScale() {
		return baseScale;
	}

	/**
	 * Set the baseScale. After the call to this method, you
	 * have to call getFontFor() to set the Font correctly.
	 * @param baseScale the new baseScale
	 */
	public void setBaseScale(float baseScale) {
		// FontSizerPanel sets this from each projection's scale during its size lookup.
		this.baseScale = baseScale;
		// The unchanged multiplier goes back through setMultiplier, so whatever the superclass
		// does there runs again with the new value. The min and max setters do the same.
		setMultiplier(getMultiplier());
	}

	
	public int getMinPointSize() {
		return minPointSize;
	}

	public void setMinPointSize(int minPointSize) {
		this.minPointSize = minPointSize;
		setMultiplier(getMultiplier());
	}

	public int getMaxPointSize() {
		return maxPointSize;
	}

	public void setMaxPointSize(int maxPointSize) {
		this.maxPointSize = maxPointSize;
		setMultiplier(getMultiplier());
	}

	/**
	 * The font is set first because the min and max defaults read its size. The base scale and
	 * multiplier default to their current values.
	 */
	public void setProperties(String prefix, Properties properties) {
		// set the own properties 
		setFont(new Font(properties.getProperty(prefix+ FONT_PROPERTY_NAME,OMText.DEFAULT_FONT.getName()),
				PropUtils.intFromProperties(properties, prefix + FONT_STYLE_PROPERTY_NAME, OMText.DEFAULT_FONT.getStyle()),
				PropUtils.intFromProperties(properties, prefix + FONT_SIZE_PROPERTY_NAME, OMText.DEFAULT_FONT.getSize())));
		// When font.min and font.max are absent, both default to the loaded font size, which fixes
		// the point size.
		setMinPointSize(PropUtils.intFromProperties(properties, prefix+ MIN_SIZE_PROPERTY_NAME, getFont().getSize()));
		setMaxPointSize(PropUtils.intFromProperties(properties, prefix+ MAX_SIZE_PROPERTY_NAME, getFont().getSize()));
		setBaseScale(PropUtils.floatFromProperties(properties, prefix + SCALE_PROPERTY_NAME, getBaseScale()));
		setMultiplier(PropUtils.intFromProperties(properties, prefix + MULTIPLIER_PROPERTY_NAME, getMultiplier()));
	}
	
	/**
	 * Every key that setProperties reads is written here, so saving and reloading restores the
	 * same font, limits, base scale and multiplier.
	 */
	public Properties getProperties(String prefix, Properties properties) {
		properties.put(prefix+ FONT_PROPERTY_NAME, getFont().getName());
		// The style is the Font int constant, which setProperties reads back with
		// intFromProperties.
		properties.put(prefix+ FONT_STYLE_PROPERTY_NAME, String.valueOf(getFont().getStyle()));
		properties.put(prefix+ FONT_SIZE_PROPERTY_NAME, String.valueOf(getFont().getSize()));
		properties.put(prefix+ MIN_SIZE_PROPERTY_NAME, String.valueOf(minPointSize));
		properties.put(prefix+ MAX_SIZE_PROPERTY_NAME, String.valueOf(maxPointSize));
		properties.put(prefix+ SCALE_PROPERTY_NAME, String.valueOf(baseScale));
		properties.put(prefix+ MULTIPLIER_PROPERTY_NAME, String.valueOf(multiplier));
		return properties;		
	}
}
