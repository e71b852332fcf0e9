/*
 * OpenMap status-light panel that creates one green button per layer and caches it in
 * statusLights, with the layer's name as tooltip. When lightTriggers is set, clicking a light
 * shows the layer's palette and refreshes the panel that held the layer's GUI. findAndInit accepts
 * only a MapBean and does not call super.
 */
package fr.lorvetor.openmap.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.MapBean;

import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class StatusLightPanel extends com.bbn.openmap.gui.StatusLightPanel{

    protected JButton getStatusLightForLayer(final Layer layer) {
        JButton newLight = null;

        // A null layer gets no light and nothing is cached.
        if (layer == null) {
            return null;
        }

        final Layer l = layer;
        // A light already cached for this layer is returned unchanged, so its icon and tooltip are
        // not reset here.
        newLight = (JButton) statusLights.get(layer);

        if (newLight == null) {
            newLight = new JButton(greenIcon);
            newLight.setToolTipText(layer.getName());
            newLight.setMargin(new Insets(2, 1, 2, 1));
            statusLights.put(layer, newLight);
            // Listener is attached only when the light is first created, so changing lightTriggers
            // later does not affect existing lights.
            if (lightTriggers) {
                newLight.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        // Parent is read before showPalette, so the refresh targets the container
                        // that held the GUI before the palette was shown.
                        Container parent = l.getGUI().getParent();
                        l.showPalette();
                        if(parent!=null && parent instanceof JPanel) {
                            ((JPanel)parent).updateUI();
                        }
                    }
                });
            }
        }
        return newLight;
    }
    /**
     * Hands a MapBean to setMap; every other object is ignored.
     */
    public void findAndInit(Object someObj) {
        if (someObj instanceof MapBean) {
            setMap((MapBean) someObj);
        }
    }



}
