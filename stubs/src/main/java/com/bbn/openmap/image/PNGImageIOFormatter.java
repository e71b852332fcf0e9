// Stand-in for OpenMap's com.bbn.openmap.image.PNGImageIOFormatter: holds only what ThemaMap calls.
package com.bbn.openmap.image;

import java.awt.image.BufferedImage;
import java.io.IOException;

/** Writes the map as a 24-bit PNG image. */
public class PNGImageIOFormatter extends AbstractImageFormatter {

    public PNGImageIOFormatter() {
    }

    protected byte[] formatImage(BufferedImage image) throws IOException {
        return writeImageIO(image, "png");
    }
}
