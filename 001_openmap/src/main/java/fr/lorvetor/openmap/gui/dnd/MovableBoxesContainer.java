package fr.lorvetor.openmap.gui.dnd;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Conteneur de boîtes déplaçables ({@link MovableBox}) et de zones de dépôt
 * ({@link DropArea}), rangées verticalement (type 1) ou horizontalement
 * (type 0).
 * Un conteneur sans boîte est caché, sauf pendant le glisser d'une boîte où
 * toutes les zones de dépôt sont montrées. Un conteneur placé dans un onglet
 * retire son onglet quand il n'a plus de boîte.
 */
public class MovableBoxesContainer extends JPanel {

    /** Type d'un conteneur horizontal. */
    public static final int HORIZONTAL = 0;
    /** Type d'un conteneur vertical. */
    public static final int VERTICAL = 1;

    /** Tous les conteneurs, pour montrer ou cacher les cibles. */
    private static final Set<MovableBoxesContainer> containers = Collections
            .newSetFromMap(new WeakHashMap<MovableBoxesContainer, Boolean>());

    /** Vrai pendant le glisser d'une boîte. */
    private static boolean showingTargets = false;

    protected int type;

    /**
     * @param type 1 : conteneur vertical, 0 : conteneur horizontal.
     */
    public MovableBoxesContainer(int type) {
        this.type = type;
        // Any type other than VERTICAL (1) lays the elements out along the X axis.
        setLayout(new BoxLayout(this, type == VERTICAL ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
        // The set holds containers weakly, so registering here lets the static show and hide calls
        // reach this container without keeping it alive.
        containers.add(this);
    }

    /**
     * @return 1 pour un conteneur vertical, 0 pour un horizontal.
     */
    public int getType() {
        return type;
    }

    /** Ajoute une boîte ou une zone de dépôt à la fin du conteneur. */
    public void addElement(JComponent element) {
        insertElement(element, getComponentCount());
    }

    /** Insère une boîte ou une zone de dépôt à la position donnée. */
    public void insertElement(JComponent element, int index) {
        // The index is clamped to [0, count], so -3 inserts first and 99 in a container of 4
        // elements appends.
        add(element, Math.max(0, Math.min(index, getComponentCount())));
        if (element instanceof MovableBox) {
            ((MovableBox) element).setParentBoxContainer(this);
        }
        updateGUI();
    }

    /**
     * Retire un élément. Si le conteneur est dans un onglet et n'a plus de
     * boîte, l'onglet est retiré.
     */
    public void removeElement(JComponent element) {
        // Null, or an element already held by another container, is ignored, so it is never taken
        // out of that other container.
        if (element == null || element.getParent() != this) {
            return;
        }
        remove(element);
        // Only boxes count here: a tab holding nothing but drop areas is removed.
        if (!hasBoxes() && getParent() instanceof JTabbedPane) {
            JTabbedPane tabs = (JTabbedPane) getParent();
            tabs.remove(this);
            tabs.updateUI();
        }
        // Once out of the tabs the parent is no longer a JTabbedPane, so the container is hidden
        // unless targets are shown.
        updateGUI();
    }

    /**
     * @return Les boîtes du conteneur, dans l'ordre.
     */
    public ArrayList<MovableBox> getBoxes() {
        ArrayList<MovableBox> boxes = new ArrayList<MovableBox>();
        for (Component c : getComponents()) {
            if (c instanceof MovableBox) {
                boxes.add((MovableBox) c);
            }
        }
        return boxes;
    }

    /**
     * @return Les préfixes de propriétés des boîtes du conteneur, dans
     *         l'ordre.
     */
    public ArrayList<String> getBoxesList() {
        ArrayList<String> list = new ArrayList<String>();
        for (MovableBox box : getBoxes()) {
            if (box.getPropertyPrefix() != null) {
                list.add(box.getPropertyPrefix());
            }
        }
        return list;
    }

    /**
     * Drop areas are not boxes: a container with only drop areas has none.
     */
    public boolean hasBoxes() {
        return !getBoxes().isEmpty();
    }

    /**
     * Montre le conteneur s'il a des boîtes ou si les cibles sont montrées,
     * puis le remet en page.
     */
    public void updateGUI() {
        // Dans un onglet, la visibilité appartient au JTabbedPane.
        if (!(getParent() instanceof JTabbedPane)) {
            setVisible(showingTargets || hasBoxes());
        }
        revalidate();
        repaint();
        if (getParent() instanceof JComponent) {
            ((JComponent) getParent()).revalidate();
        }
    }

    /**
     * @return Vrai pendant le glisser d'une boîte.
     */
    public static boolean isShowingTargets() {
        return showingTargets;
    }

    /** Montre tous les conteneurs et leurs zones de dépôt. */
    public static void showTargets() {
        showingTargets = true;
        updateAll();
    }

    /** Cache les conteneurs sans boîte et remet les zones de dépôt au repos. */
    public static void hideEmptyTargets() {
        showingTargets = false;
        updateAll();
    }

    private static void updateAll() {
        // The loop runs over a copy, so containers collected or created during the update do not
        // disturb it.
        for (MovableBoxesContainer c : new ArrayList<MovableBoxesContainer>(containers)) {
            // Each element is laid out again for the new showingTargets state before the container
            // itself.
            for (Component element : c.getComponents()) {
                if (element instanceof JComponent) {
                    ((JComponent) element).revalidate();
                }
            }
            c.updateGUI();
        }
        // les autres cibles (zones de dépôt d'onglets) se redessinent aussi
        for (Window w : Window.getWindows()) {
            // Hidden windows are skipped.
            if (w.isShowing()) {
                w.repaint();
            }
        }
    }
}
