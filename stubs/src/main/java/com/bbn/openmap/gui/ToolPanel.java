// Stand-in for OpenMap's com.bbn.openmap.gui.ToolPanel: holds only what ThemaMap calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.LightMapHandlerChild;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JToolBar;

/**
 * The tool bar above the map: shows the face of each Tool that the MapHandler
 * introduces to it (of an OMToolComponent only when it is used as a tool).
 */
public class ToolPanel extends JToolBar implements MapPanelChild, LightMapHandlerChild {

    protected String preferredLocation = BorderLayout.NORTH;
    protected final Map<Tool, Container> faces = new HashMap<Tool, Container>();

    public ToolPanel() {
        setFloatable(false);
    }

    public void findAndInit(Object obj) {
        if (!(obj instanceof Tool) || faces.containsKey(obj)) {
            return;
        }
        if (obj instanceof OMToolComponent && !((OMToolComponent) obj).getUseAsTool()) {
            return;
        }
        Container face = ((Tool) obj).getFace();
        if (face != null) {
            faces.put((Tool) obj, face);
            add(face);
            revalidate();
            repaint();
        }
    }

    public void findAndUndo(Object obj) {
        Container face = faces.remove(obj);
        if (face != null) {
            remove(face);
            revalidate();
            repaint();
        }
    }

    public String getPreferredLocation() {
        return preferredLocation;
    }

    public void setPreferredLocation(String location) {
        preferredLocation = location;
    }
}
