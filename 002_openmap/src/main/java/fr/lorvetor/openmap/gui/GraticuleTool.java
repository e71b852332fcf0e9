/*
 * A toolbar toggle that adds a graticule layer to the map when pressed and removes it when
 * released. The layer is created by class name through ComponentFactory and handed to the
 * LayerHandler that findAndInit stores. findAndInit must have received that handler before the
 * first press.
 */
package fr.lorvetor.openmap.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.gui.OMToolComponent;
import com.bbn.openmap.util.ComponentFactory;

import fr.lorvetor.openmap.util.Util;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

/**
 * OpenMap GUI for managing the graticule layer. This tool adds the Graticule layer
 * and places the associated icon in the toolpanel. */ 
public class GraticuleTool extends OMToolComponent {
    
    protected JToggleButton bGraticule;
    protected LayerHandler layerHandler;
    protected Layer layer = null;

    public GraticuleTool() {
        setKey("Graticule");
        // load the button
        bGraticule = new JToggleButton(Util.loadIcon("grid.png"));
        bGraticule.setToolTipText(i18n.get(this, "graticuleadd", "Add a graticule layer"));
        add(bGraticule);
        useAsTool = true;
        
        // add listener to manage adding/removing a graticule layer
        bGraticule.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                if (bGraticule.isSelected()) {
                    // A fresh layer is built on every press and kept in the layer field, so the
                    // next release removes that same instance.
                    Object o = ComponentFactory.create("fr.lorvetor.openmap.layer.GraticuleLayer");
                    layer = (Layer) o;
                    layer.setName("Graticule layer");
                    layerHandler.addLayer(layer);
                    bGraticule.setToolTipText(i18n.get(GraticuleTool.this, "graticulerm", "Remove the graticule layer"));
                    
                } else {
                    layerHandler.removeLayer(layer);
                    bGraticule.setToolTipText(i18n.get(GraticuleTool.this, "graticuleadd", "Add a graticule layer"));
                }
            }
        });
    }
    

    public Container getFace() {
        // getUseAsTool always returns true, so the toggle button is always the face.
        if (getUseAsTool()) {
            return bGraticule;
        }
        return null;
    }

    public boolean getUseAsTool() {
        return true;
    }

    public void findAndInit(Object someObj) {
        // Other objects offered here are ignored, and a later LayerHandler replaces the earlier
        // one.
        if (someObj instanceof LayerHandler) {
            layerHandler = (LayerHandler) someObj;
        }
    }


}
