// Stand-in for OpenMap's com.bbn.openmap.image.PNG32ImageFormatter: holds only what ThemaMap calls.
package com.bbn.openmap.image;

import java.awt.image.BufferedImage;

/** Writes the map as a 32-bit PNG image, with alpha (a transparent background stays so). */
public class PNG32ImageFormatter extends PNGImageIOFormatter {

    public PNG32ImageFormatter() {
    }

    protected BufferedImage getBufferedImage(int width, int height) {
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }
}
