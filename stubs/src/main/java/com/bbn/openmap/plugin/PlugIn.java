// Stand-in for OpenMap's com.bbn.openmap.plugin.PlugIn: holds only what ThemaMap calls.
package com.bbn.openmap.plugin;

import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;

import java.util.Properties;

/** Supplies the graphics that a PlugInLayer shows. */
public interface PlugIn {

    /** The graphics for the projection, generated for it. */
    OMGraphicList getRectangle(Projection p);

    /** The layer that shows this plugin. */
    void setLayer(PlugInLayer layer);

    void setProperties(String prefix, Properties props);
}
