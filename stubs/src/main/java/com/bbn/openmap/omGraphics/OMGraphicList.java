// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMGraphicList: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import java.util.List;

/** A list of OMGraphics that is itself an OMGraphic. */
public class OMGraphicList extends OMList<OMGraphic> {

    private static final long serialVersionUID = 1L;

    public OMGraphicList() {
        super();
    }

    public OMGraphicList(int initialCapacity) {
        super(initialCapacity);
    }

    /** @return the member at the index, null if out of range. */
    public OMGraphic getOMGraphicAt(int location) {
        if (location < 0 || location >= graphics.size()) {
            return null;
        }
        return graphics.get(location);
    }

    /** @return the live list of the members. */
    public List<OMGraphic> getTargets() {
        return graphics;
    }
}
