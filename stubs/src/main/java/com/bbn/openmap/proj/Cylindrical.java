// Stand-in for OpenMap's com.bbn.openmap.proj.Cylindrical: holds only what ThemaMap calls.
package com.bbn.openmap.proj;

import com.bbn.openmap.proj.coords.LatLonPoint;

/** Base of the projections whose meridians and parallels are straight lines. */
public abstract class Cylindrical extends Proj {

    public Cylindrical(LatLonPoint center, float scale, int width, int height) {
        super(center, scale, width, height);
    }
}
