// Stand-in for OpenMap's com.bbn.openmap.gui.Tool: holds only what ThemaMap calls.
package com.bbn.openmap.gui;

import java.awt.Container;

/** A component that shows a face (a button, a small panel) in the ToolPanel. */
public interface Tool {

    /** @return the component to show in the tool panel, or null for none */
    Container getFace();
}
