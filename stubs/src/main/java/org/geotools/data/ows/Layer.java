// Stand-in for GeoTools' org.geotools.data.ows.Layer: holds only what ThemaMap calls.
package org.geotools.data.ows;

import java.util.LinkedHashSet;
import java.util.Set;

/** A layer of a WMS capabilities document; its SRS list includes its parents'. */
public class Layer {

    private final String name;
    private final Layer parent;
    private final Set<String> ownSrs = new LinkedHashSet<String>();

    Layer(String name, Layer parent) {
        this.name = name;
        this.parent = parent;
    }

    void addSrs(String srs) {
        ownSrs.add(srs);
    }

    /** The name to request the layer with, null for a layer that only groups others. */
    public String getName() {
        return name;
    }

    /** The SRS/CRS codes of this layer and the ones it inherits. */
    public Set<String> getSrs() {
        Set<String> all = parent == null ? new LinkedHashSet<String>() : parent.getSrs();
        all.addAll(ownSrs);
        return all;
    }
}
