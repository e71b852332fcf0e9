// Stand-in for OpenMap's com.bbn.openmap.event.LayerStatusListener: holds only what ThemaMap calls.
package com.bbn.openmap.event;

public interface LayerStatusListener extends java.util.EventListener {

    void updateLayerStatus(LayerStatusEvent evt);
}
