// Stand-in for OpenMap's com.bbn.openmap.LightMapHandlerChild: holds only what ThemaMap calls.
package com.bbn.openmap;

/** A component that the MapHandler introduces to the others, and the others to it. */
public interface LightMapHandlerChild {

    void findAndInit(Object obj);

    void findAndUndo(Object obj);
}
