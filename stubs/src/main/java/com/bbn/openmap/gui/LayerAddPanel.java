// Stand-in for OpenMap's com.bbn.openmap.gui.LayerAddPanel: holds only what ThemaMap calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.util.ComponentFactory;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * A window to add a layer to the LayerHandler: the layer's class and name,
 * and an Add button.
 */
public class LayerAddPanel extends OMComponentPanel implements ActionListener {

    protected LayerHandler layerHandler;
    protected JTextField classField;
    protected JTextField nameField;

    public LayerAddPanel() {
        super();
    }

    /** Builds the fields and the Add button. */
    public void createPanel() {
        removeAll();
        setLayout(new GridLayout(3, 2, 4, 4));
        classField = new JTextField(25);
        nameField = new JTextField(25);
        JButton addButton = new JButton(i18n.get(LayerAddPanel.class, "add", "Add"));
        addButton.setActionCommand("addLayer");
        addButton.addActionListener(this);
        add(new JLabel(i18n.get(LayerAddPanel.class, "layerClass", "Layer class:")));
        add(classField);
        add(new JLabel(i18n.get(LayerAddPanel.class, "layerName", "Layer name:")));
        add(nameField);
        add(new JLabel());
        add(addButton);
    }

    /** Shows the panel in its window, over the application's frame. */
    public void showPanel() {
        createPanel();
        if (windowSupport == null) {
            setWindowSupport(new WindowSupport(this, i18n.get(LayerAddPanel.class, "title", "Add Layer")));
        }
        MapHandler mh = (MapHandler) getBeanContext();
        windowSupport.displayInWindow(mh == null ? null : mh.get(Frame.class), -1, -1, -1, -1);
    }

    /** Creates the layer of the typed class and adds it on top. */
    public void actionPerformed(ActionEvent e) {
        if (!"addLayer".equals(e.getActionCommand()) || layerHandler == null) {
            return;
        }
        Object obj = ComponentFactory.create(classField.getText().trim());
        if (!(obj instanceof Layer)) {
            JOptionPane.showMessageDialog(this, i18n.get(LayerAddPanel.class, "notALayer", "Not a layer class: ")
                    + classField.getText(), "", JOptionPane.ERROR_MESSAGE);
            return;
        }
        Layer layer = (Layer) obj;
        String name = nameField.getText().trim();
        layer.setName(name.length() > 0 ? name : layer.getClass().getSimpleName());
        layerHandler.addLayer(layer);
        windowSupport.killWindow();
    }

    public void findAndInit(Object obj) {
        if (obj instanceof LayerHandler) {
            layerHandler = (LayerHandler) obj;
        }
    }

    public void findAndUndo(Object obj) {
        if (obj == layerHandler) {
            layerHandler = null;
        }
    }
}
