package fr.lorvetor.openmap.dataStorage.gui;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.SelectionDataStorage;
import fr.lorvetor.openmap.dataStorage.SelectionDataStorageListener;
import fr.lorvetor.openmap.layer.preLayer.LorvetorLayerListener;
import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Top panel with a data tab, a selections tab and a colors tab. It relays storage events to all
 * three.
 */
public class SelectionStoragePanel extends JPanel implements SelectionDataStorageListener {

    private JTabbedPane tabs;
    private DataTableSelectionStoragePanel datas = null;
    private SelectionMatrixPanel selections = null;
    private SelectionColorPanel colors = null;
    private LorvetorLayerListener lorvetorLayerListener = null;
    private SelectionDataStorage selectionDataStorage = null;
    protected I18n i18n = new BasicI18n( new Locale("fr", "FR"));

    /**
     * Panel associé à la gestion des données sélectionnée : onglets des données,
     * des sélections et des couleurs, permettant l'intéraction de l'utlisateur
     * avec les données et les sélections
     * @param selectionDataStorage SelectionDataStorage
     */
    public SelectionStoragePanel(SelectionDataStorage selectionDataStorage) {
        // on mémoire la source des données
        this.selectionDataStorage = selectionDataStorage;

        setDoubleBuffered(true);

        setLayout(new BorderLayout());

        tabs = new JTabbedPane();

        add(tabs, BorderLayout.CENTER);

        // If an exception occurs here, the panels not yet built stay null. The listener and fire
        // methods below use them without checks.
        try {

            datas = new DataTableSelectionStoragePanel(selectionDataStorage);
            // je vire les popups !!!
            datas.setMenuUsage(false);
            datas.setSelectionMode(0);
            datas.setTableModeListener();
            tabs.addTab(i18n.get( this, "Data", "Data"), null, datas);

            selections = new SelectionMatrixPanel(selectionDataStorage);
            if( selections != null ) {
                 tabs.addTab(i18n.get( this, "Selections", "Selections"), null, selections);
            }

            colors = new SelectionColorPanel(selectionDataStorage);

            if (colors != null) {
                tabs.addTab(i18n.get( this, "Colors", "Colors"), null, colors);
            }

        } catch (Exception e) {
            System.err.println("===> [ "+Util.className(this)+" ] :  Error "+ e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Lien à réalisé entre l'onglet des couleurs et la couche dans le cas de l'utilisation
     * d'une couche d'information. Le listener fait le lien entre les actions de l'utilisateur
     * et les graphics réellement affichés, il reconstruit les graphics lorsque la sélection change.
     * @param ull LorvetorLayerListener
     */
    public void addLorvetorListener(LorvetorLayerListener ull) {
        // les couleurs peuvent être modifiées par l'utilisateur etennuite répercutées
        // sur le grahics directement
        colors.addLorvetorListener(ull);
        // un listeneur sur les changements d'onglets
        selections.addLorvetorListener(ull);
        // The same listener is shared by the colors and selections panels, so color edits and tab
        // switches both redraw the layer.
        lorvetorLayerListener = ull;
    }

    /**
     * Deconnexion de la couche
     */
    public void removeLorvetorListener() {
        colors.removeLorvetorListener();
        selections.removeLorvetorListener();
        lorvetorLayerListener = null;
    }

    /**
     * Rafraîchit la structure de tous les onglets
     */
    @Override
    public void fireStructureChanged() {
        datas.fireStructureChanged();
        selections.fireStructureChanged();
        colors.fireStructureChanged();
    }

    /**
     * Appelé lorsque l'on ajoute une colonne à une sélection
     * @param selection index de la sélection
     * @param subselection index de la colonne
     */
    public void fireStructureColumnAdd(int selection, int subselection) {
        Debug.message( Util.className(this), this+"FireStructureColumnAdd "+selection+" , colonne "+subselection);
        // On ne modifie pas la sélection courante, seulement une mise à l'échelle
        datas.fireStructureChanged();
        selections.fireColumnAdded(selection, subselection);
        colors.fireColumnAdded(selection, subselection);
    }
    /**
     * Appelé lorsque l'on supprime une colonne d'une sélection
     * @param selection index de la sélection
     * @param subselection index de la colonne
     */
    public void fireStructureColumnRemoved(int selection, int subselection) {
        Debug.message( Util.className(this), this+"FireStructureColumnRemove "+selection+" , colonne "+subselection);
        // On removal the selection tabs go first, so their models are reindexed before colors and
        // data rebuild.
        selections.fireColumnRemoved(selection, subselection);
        colors.fireStructureChanged();
        datas.fireStructureChanged();
    }

    /**
     * @param selection sélection
     * @param subSelection sous-selection
     * @param row ligne
     * @param state ajout/suppression
     */
    public void fireDataChanged(int selection, int subSelection, int row, boolean state) {

        // The data tab is refreshed in full, while the selection panel updates only the given row
        // and its totals.
        datas.fireTableDataChanged();
        selections.fireDataChanged(selection, subSelection, row, state);        
    }

    /**
     * Renomme la sélection et mise à jour de la source des données
     * @param selection index de la sélection
     * @param name nom de la selection
     */
    public void fireSelectionNameChanged(int selection, String name) {

        selections.renameTab(selection, name);
        // The data model takes the current selection's name from the storage, not the name
        // argument.
        selectionDataStorage.getDataAndSelectionModel().updateMatrixName(selectionDataStorage.getCurrentSelectionName()); 
      
        datas.fireStructureChanged();

        colors.fireStructureChanged( selection );
    }

    /**
     * On signale au donné que l'on doit remettre à jour le nom de la subselection liée à
     * la selection sélection
     * @param selection Sélection
     */
    public void fireSelectionSubNameChanged(int selection) {
        datas.fireStructureChanged();

        colors.fireStructureChanged(selection);
    }

    /**
     * @return DataTableSelectionStoragePanel
     */
    public DataTableSelectionStoragePanel getDataTableSelectionStoragePanel() {
        return datas;
    }

    /**
     * setter de la sélection aprè un changement
     * @param selection Sélection
     */
    public void setActiveSelection(int selection) {
        // Reached from SelectionMatrixPanel.stateChanged. The tab there is changed only when it
        // differs, which ends the call chain.
        selections.setActiveSelection(selection);
        // pour la mise à jour des onglets
        colors.setActiveSelection(selection);
    }

    public void fireUpdateColors() {
        // Both the data tab and every selection tab recolor from the storage.
        datas.fireUpdateColors();
        // pour updater les couleurs
        selections.fireUpdateColors();	
    }

    public SelectionMatrixPanel getSelections() {
        return selections;
    }

    /**
     * @return LorvetorLayerListener couche associée à la Selection
     */
    public LorvetorLayerListener getLorvetorLayerListener(){
        return lorvetorLayerListener;
    }

    /**
     * @return le nombre de lignes sélectionnées sur la sélection courante
     */
    public int getCurrentSelectionSize() {
        return selectionDataStorage.getCurrentSelectionSize();
    }
}
