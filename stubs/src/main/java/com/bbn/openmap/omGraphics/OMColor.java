// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMColor: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import java.awt.Color;

/** A Color with the fully transparent "clear" color. */
public class OMColor extends Color {

    private static final long serialVersionUID = 1L;

    /** Fully transparent: graphics with a clear fill are not filled. */
    public static final Color clear = new OMColor(0, true);

    public OMColor(int argb, boolean hasAlpha) {
        super(argb, hasAlpha);
    }
}
