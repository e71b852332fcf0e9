// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMRaster: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import java.awt.Image;

import javax.swing.ImageIcon;

/** An image drawn at a screen point or at a lat/lon. */
public class OMRaster extends OMRasterObject {

    private static final long serialVersionUID = 1L;

    /** An image with its top-left corner at a screen point. */
    public OMRaster(int x1, int y1, Image ii) {
        super(RENDERTYPE_XY);
        x = x1;
        y = y1;
        setImage(ii);
    }

    public OMRaster(int x1, int y1, ImageIcon ii) {
        this(x1, y1, ii == null ? null : ii.getImage());
    }

    /** An image with its top-left corner at a lat/lon in decimal degrees. */
    public OMRaster(double lt, double ln, Image ii) {
        super(RENDERTYPE_LATLON);
        lat = lt;
        lon = ln;
        setImage(ii);
    }

    public void setImageIcon(ImageIcon ii) {
        setImage(ii == null ? null : ii.getImage());
    }
}
