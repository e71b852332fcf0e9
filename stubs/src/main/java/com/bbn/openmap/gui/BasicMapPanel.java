// Stand-in for OpenMap's com.bbn.openmap.gui.BasicMapPanel: holds only what ThemaMap calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.LightMapHandlerChild;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.PropertyHandler;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * The map panel: creates the MapHandler and the MapBean, in the projection
 * that the properties give (openmap.Projection, Latitude, Longitude, Scale,
 * Width, Height), then the components that the properties name; places each
 * MapPanelChild at its side and each menu in the menu bar.
 */
public class BasicMapPanel extends JPanel implements MapPanel, LightMapHandlerChild {

    protected PropertyHandler propertyHandler;
    protected final MapHandler mapHandler = new MapHandler();
    protected MapBean mapBean;
    protected JMenuBar menuBar;

    public BasicMapPanel(PropertyHandler propertyHandler, boolean delayCreation) {
        super(new BorderLayout());
        this.propertyHandler = propertyHandler;
        if (!delayCreation) {
            create();
        }
    }

    /**
     * Creates the map and the named components: those of the shipped
     * openmap.properties when the panel has no property handler.
     */
    public void create() {
        if (propertyHandler == null) {
            try {
                propertyHandler = new PropertyHandler(PropUtils.getResourceOrFileOrURL("openmap.properties"));
            } catch (IOException e) {
                Debug.error("BasicMapPanel: can't read openmap.properties: " + e.getMessage());
            }
        }
        MapHandler mh = getMapHandler();
        mh.add(this);
        if (propertyHandler != null) {
            mh.add(propertyHandler);
        }
        mh.add(getMapBean());
        if (propertyHandler != null) {
            propertyHandler.createComponents(mh);
        }
    }

    public MapHandler getMapHandler() {
        return mapHandler;
    }

    public MapBean getMapBean() {
        if (mapBean == null) {
            Properties props = propertyHandler == null ? Environment.getInstance() : propertyHandler.getProperties();
            mapBean = new MapBean();
            mapBean.setProjection(mapBean.getProjectionFactory().makeProjection(
                    props.getProperty("openmap.Projection"),
                    new LatLonPoint.Double(PropUtils.doubleFromProperties(props, "openmap.Latitude", 0),
                            PropUtils.doubleFromProperties(props, "openmap.Longitude", 0)),
                    PropUtils.floatFromProperties(props, "openmap.Scale", 20000000f),
                    PropUtils.intFromProperties(props, "openmap.Width", 640),
                    PropUtils.intFromProperties(props, "openmap.Height", 480)));
            add(mapBean, BorderLayout.CENTER);
        }
        return mapBean;
    }

    public JMenuBar getMapMenuBar() {
        if (menuBar == null) {
            menuBar = new JMenuBar();
        }
        return menuBar;
    }

    public void findAndInit(Object obj) {
        if (obj instanceof MapPanelChild && obj instanceof Component) {
            String location = ((MapPanelChild) obj).getPreferredLocation();
            add((Component) obj, location == null ? BorderLayout.NORTH : location);
            revalidate();
        } else if (obj instanceof JMenu) {
            getMapMenuBar().add((JMenu) obj);
            getMapMenuBar().revalidate();
        }
    }

    public void findAndUndo(Object obj) {
        if (obj instanceof MapPanelChild && obj instanceof Component) {
            remove((Component) obj);
            revalidate();
        } else if (obj instanceof JMenu) {
            getMapMenuBar().remove((JMenu) obj);
        }
    }
}
