/*
 * Resets the current project from a menu entry. On click, after an optional yes/no confirmation,
 * it removes each layer from the layer handler, calls setLayers(), and sends a "LayerAddCmd"
 * action to the layers panel controls. The manager and layerHandler fields are filled only through
 * findAndInit, so both objects must reach it before the first click.
 */
package fr.lorvetor.openmap.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.gui.menu.MapHandlerMenuItem;

import fr.lorvetor.openmap.LayerHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class NewProjectMenuItem extends MapHandlerMenuItem {

    private ThemaMapPanelsManager manager;
    protected LayerHandler layerHandler;

    /**
     * The no-argument form asks for confirmation before clearing.
     */
    public NewProjectMenuItem() {
        this(true);
    }

    public NewProjectMenuItem(final boolean dialog) {
        super("");
        setText(i18n.get(NewProjectMenuItem.this, "new", "New"));
        this.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // When dialog is false, short-circuiting skips the dialog. A "Yes" answer returns
                // YES_OPTION, which has the same value (0) as OK_OPTION, so the comparison accepts
                // it.
                if(!dialog || JOptionPane.showConfirmDialog(NewProjectMenuItem.this,
                        i18n.get(NewProjectMenuItem.this, "accept_message", "You will lose unsaved data - Accept?"),
                        i18n.get(NewProjectMenuItem.this, "accept_title", "New ThemaMap Project"),
                        JOptionPane.YES_NO_OPTION)
                        == JOptionPane.OK_OPTION){
                    if(layerHandler.getLayers() != null){
                        for(Layer l : layerHandler.getLayers()){
                            layerHandler.removeLayer(l);
                        }
                    }
                    layerHandler.setLayers();
                    manager.getLayersPanel().getControls().actionPerformed(new ActionEvent(new Object(),
                            0, "LayerAddCmd"));
                }
            }

        });
    }

    /**
     * Lets super handle the object first, then keeps it if it is the panels manager or the
     * LayerHandler; each match returns straight away.
     */
    public void findAndInit(Object someObj) {
        super.findAndInit(someObj);
        if (someObj instanceof ThemaMapPanelsManager) {
            manager = (ThemaMapPanelsManager) someObj;
            return;
        } else if(someObj instanceof LayerHandler){
            layerHandler = (LayerHandler) someObj;
            return;
        }
    }

}
