// Stand-in for OpenMap's com.bbn.openmap.omGraphics.FontSizer: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import java.awt.Font;

/**
 * Scales a font with the map scale: at baseScale the point size is the
 * font's size times the multiplier, growing as the map zooms in, kept
 * between minPointSize and maxPointSize.
 */
public class FontSizer {

    protected Font font;
    protected float baseScale;
    protected int multiplier;
    protected int minPointSize;
    protected int maxPointSize;
    /** The font made for lastScale, reset when a setting changes. */
    protected Font lastFont;
    protected float lastScale = -1f;

    public FontSizer(Font font, float baseScale, int multiplier, int minPointSize, int maxPointSize) {
        this.font = font == null ? OMText.DEFAULT_FONT : font;
        this.baseScale = baseScale;
        this.multiplier = multiplier;
        this.minPointSize = minPointSize;
        this.maxPointSize = maxPointSize;
    }

    public FontSizer(float baseScale, int multiplier, int minPointSize, int maxPointSize) {
        this(OMText.DEFAULT_FONT, baseScale, multiplier, minPointSize, maxPointSize);
    }

    /** @return the base font */
    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font == null ? OMText.DEFAULT_FONT : font;
        lastFont = null;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(int multiplier) {
        this.multiplier = multiplier;
        lastFont = null;
    }

    /** @return the font sized for a map scale */
    public Font getFont(float scale) {
        if (lastFont != null && scale == lastScale) {
            return lastFont;
        }
        float size = font.getSize2D() * multiplier;
        if (scale > 0 && baseScale > 0) {
            size *= baseScale / scale;
        }
        size = Math.max(minPointSize, Math.min(maxPointSize, size));
        lastFont = font.deriveFont(size);
        lastScale = scale;
        return lastFont;
    }
}
