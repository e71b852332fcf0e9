// Stand-in for OpenMap's com.bbn.openmap.event.LayerListener: holds only what ThemaMap calls.
package com.bbn.openmap.event;

public interface LayerListener extends java.util.EventListener {

    void setLayers(LayerEvent evt);
}
