// Stand-in for OpenMap's com.bbn.openmap.gui.StatusLightPanel: holds only what ThemaMap calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.LayerStatusEvent;
import com.bbn.openmap.event.LayerStatusListener;
import com.bbn.openmap.util.PropUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * One light per layer shown on the map: green when the layer is done, red
 * while it works.
 */
public class StatusLightPanel extends JPanel implements LayerStatusListener, ContainerListener {

    public static final String LightTriggersProperty = "lightTriggers";

    public static ImageIcon greenIcon = light(Color.green);
    public static ImageIcon redIcon = light(Color.red);

    protected MapBean map;
    protected Hashtable<Layer, JButton> statusLights = new Hashtable<Layer, JButton>();
    protected boolean lightTriggers = true;

    public StatusLightPanel() {
    }

    static ImageIcon light(Color color) {
        BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(color);
        g.fillOval(1, 1, 8, 8);
        g.dispose();
        return new ImageIcon(image);
    }

    public void setMap(MapBean map) {
        if (this.map != null) {
            this.map.removeContainerListener(this);
        }
        this.map = map;
        if (map != null) {
            map.addContainerListener(this);
        }
        resetLights();
    }

    /** One light for each layer on the map, in their order. */
    protected void resetLights() {
        removeAll();
        if (map != null) {
            for (Component c : map.getComponents()) {
                if (c instanceof Layer) {
                    ((Layer) c).addLayerStatusListener(this);
                    JButton light = getStatusLightForLayer((Layer) c);
                    if (light != null) {
                        add(light);
                    }
                }
            }
        }
        revalidate();
        repaint();
    }

    protected JButton getStatusLightForLayer(Layer layer) {
        JButton light = statusLights.get(layer);
        if (light == null) {
            light = new JButton(greenIcon);
            light.setToolTipText(layer.getName());
            statusLights.put(layer, light);
        }
        return light;
    }

    public void updateLayerStatus(LayerStatusEvent evt) {
        JButton light = getStatusLightForLayer(evt.getLayer());
        if (light != null) {
            light.setIcon(evt.getStatus() == LayerStatusEvent.WORKING ? redIcon : greenIcon);
        }
    }

    public void componentAdded(ContainerEvent e) {
        resetLights();
    }

    public void componentRemoved(ContainerEvent e) {
        if (e.getChild() instanceof Layer) {
            ((Layer) e.getChild()).removeLayerStatusListener(this);
            statusLights.remove(e.getChild());
        }
        resetLights();
    }

    public void findAndInit(Object obj) {
        if (obj instanceof MapBean) {
            setMap((MapBean) obj);
        }
    }

    public void setProperties(String prefix, Properties props) {
        lightTriggers = PropUtils.booleanFromProperties(props, PropUtils.getScopedPropertyPrefix(prefix)
                + LightTriggersProperty, lightTriggers);
    }
}
