// Stand-in for OpenMap's com.bbn.openmap.event.InfoDisplayListener: holds only what ThemaMap calls.
package com.bbn.openmap.event;

public interface InfoDisplayListener extends java.util.EventListener {

    void requestInfoLine(InfoDisplayEvent evt);

    void requestMessage(InfoDisplayEvent evt);
}
