// Stand-in for OpenMap's com.bbn.openmap.image.AcmeGifFormatter: holds only what ThemaMap calls.
package com.bbn.openmap.image;

import java.awt.image.BufferedImage;
import java.io.IOException;

/** Writes the map as a GIF image (ImageIO reduces it to a 256-color palette). */
public class AcmeGifFormatter extends AbstractImageFormatter {

    public AcmeGifFormatter() {
    }

    protected byte[] formatImage(BufferedImage image) throws IOException {
        return writeImageIO(image, "gif");
    }
}
