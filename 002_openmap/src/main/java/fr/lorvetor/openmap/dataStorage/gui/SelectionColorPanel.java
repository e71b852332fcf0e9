package fr.lorvetor.openmap.dataStorage.gui;

import fr.lorvetor.openmap.dataStorage.SelectionDataStorage;
import fr.lorvetor.openmap.layer.preLayer.LorvetorLayerListener;
import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Panel des couleurs des sélections : un onglet par sélection, chacun
 * contenant la couleur de chacune de ses sous sélections (ColorPanel).
 */
@SuppressWarnings("serial")
public class SelectionColorPanel extends JPanel {

    private JTabbedPane tabs = null;
    private SelectionDataStorage selectionDataStorage = null;
    private LorvetorLayerListener lorvetorLayerListener = null;

    /**
     * @param selectionDataStorage SelectionDataStorage
     */
    public SelectionColorPanel(SelectionDataStorage selectionDataStorage) {
        this.selectionDataStorage = selectionDataStorage;

        setDoubleBuffered(true);
        setLayout(new BorderLayout());

        tabs = new JTabbedPane();
        add(tabs, BorderLayout.CENTER);

        addComponents();
    }

    /**
     * Builds one tab per selection, with the tab index equal to the selection index; every
     * index-based method below relies on this. On an exception the error is printed and the tabs
     * built so far are kept.
     */
    private void addComponents() {
        try {
            for (int i = 0; i < selectionDataStorage.getSelectionsSize(); i++) {
                tabs.addTab(selectionDataStorage.getSelectionName(i), newColorPanel(i));
            }
            // The current selection is shown only if it has a tab; otherwise the default tab
            // stays.
            int current = selectionDataStorage.getCurrentSelection();
            if (current >= 0 && current < tabs.getTabCount()) {
                tabs.setSelectedIndex(current);
            }
        } catch (Exception e) {
            System.err.println("===> [ " + Util.className(this) + " ] :  Error " + e.toString());
            e.printStackTrace();
        }
    }

    private ColorPanel newColorPanel(int selection) {
        ColorPanel colorPanel = new ColorPanel(selectionDataStorage, selection);
        // The listener may still be null here if the panel is built before addLorvetorListener.
        colorPanel.addLorvetorListener(lorvetorLayerListener);
        return colorPanel;
    }

    /**
     * Reconstruit l'ensemble des onglets
     */
    public void fireStructureChanged() {
        // All tabs are removed first, so no stale panel survives the rebuild.
        tabs.removeAll();
        addComponents();
    }

    /**
     * Reconstruit l'onglet d'une sélection (nom et couleurs)
     * @param selection index de la sélection
     */
    public void fireStructureChanged(int selection) {
        // An index with no tab means the tabs are out of step with the storage, so every tab is
        // rebuilt instead.
        if (selection < 0 || selection >= tabs.getTabCount()) {
            fireStructureChanged();
            return;
        }
        tabs.setTitleAt(selection, selectionDataStorage.getSelectionName(selection));
        // A fresh ColorPanel replaces the old one, so the colours of every subselection are
        // reread.
        tabs.setComponentAt(selection, newColorPanel(selection));
    }

    /**
     * Ajoute la couleur d'une sous sélection ajoutée à une sélection
     * @param selection index de la sélection
     * @param subselection index de la sous sélection ajoutée
     */
    public void fireColumnAdded(int selection, int subselection) {
        if (selection < 0 || selection >= tabs.getTabCount()) {
            fireStructureChanged();
            return;
        }
        // Every tab holds a ColorPanel, as built by newColorPanel.
        ColorPanel colorPanel = (ColorPanel) tabs.getComponentAt(selection);
        colorPanel.addColor(selectionDataStorage.getSubSelectionNames(selection),
                selectionDataStorage.getSelectionColors(selection), subselection);
        // Revalidate, then repaint, so the added colour is laid out and shown.
        colorPanel.revalidate();
        colorPanel.repaint();
    }

    /**
     * Affiche l'onglet de la sélection active
     * @param selection index de la sélection
     */
    public void setActiveSelection(int selection) {
        // Out-of-range indexes are ignored.
        if (selection >= 0 && selection < tabs.getTabCount() && tabs.getSelectedIndex() != selection) {
            tabs.setSelectedIndex(selection);
        }
    }

    /**
     * Ajout du Layer pour pouvoir faire un rafraichissement des données via 'refreshGraphics()'
     * @param listener LorvetorLayerListener
     */
    public void addLorvetorListener(LorvetorLayerListener listener) {
        // Kept so that tabs rebuilt later get the listener as well.
        lorvetorLayerListener = listener;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            ((ColorPanel) tabs.getComponentAt(i)).addLorvetorListener(listener);
        }
    }

    /**
     * Déconnexion de la couche
     */
    public void removeLorvetorListener() {
        lorvetorLayerListener = null;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            ((ColorPanel) tabs.getComponentAt(i)).removeLorvetorListener();
        }
    }
}
