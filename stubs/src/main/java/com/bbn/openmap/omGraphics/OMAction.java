// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMAction: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

/** What to do with a graphic: a set of OMGraphicConstants *_GRAPHIC_MASK bits. */
public class OMAction implements OMGraphicConstants {

    protected int value;

    public OMAction(int mask) {
        value = mask;
    }

    /** @return true if all the bits of the mask are set. */
    public boolean isMask(int mask) {
        return (value & mask) == mask && mask != 0;
    }
}
