package fr.lorvetor.openmap.gui;

import fr.lorvetor.openmap.gui.dnd.MovableBox;

import java.awt.Dimension;
import java.util.LinkedList;

import javax.swing.JComponent;

/**
 * Boîte de gestion des couches et des thèmes : elle contient l'arbre des
 * couches ({@link LayersPanelTree}).
 */
public class LayersBox extends MovableBox {

    /**
     * Equal to this class's fully qualified name; keep them in step if the class moves.
     */
    public static String className = "fr.lorvetor.openmap.gui.LayersBox";

    LinkedList<JComponent> children = new LinkedList<JComponent>();

    protected LayersPanelTree layersPanel;

    public LayersBox() {
        super(1, "Layers", "Layers", ThemaMapPanel.transferHandler);
        type = 1;
        setName(i18n.get(this, "layers", "Layers"));
        setNameTab(i18n.get(this, "layers", "Layers"));
        preferredExternSize = new Dimension(250, 400);

        layersPanel = new LayersPanelTree();
        layersPanel.setPropertyPrefix("LayersPanel");
        // Listed in children so the tree panel receives the box's properties and MapHandler
        // objects.
        children.add(layersPanel);

        add(layersPanel);
    }

    /**
     * @return Le panel de l'arbre des couches.
     */
    public LayersPanelTree getLayersPanel() {
        return layersPanel;
    }

    public void findAndInit(Object someObj) {
        if (someObj instanceof DisplayMenu) {
            DisplayMenu menu = (DisplayMenu) someObj;
            // Links the box to the layers item of the display menu.
            setMenuItem(menu.getLayersMenuItem());
        }
    }

    /**
     * @return Les composants de la boîte qui reçoivent les propriétés et les
     *         objets du MapHandler.
     */
    public LinkedList<JComponent> getChildren() {
        return children;
    }
}
