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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One tab per selection, each holding a SelectionColumnMatrixPanel. Tab index and selection index
 * must match, since the fire methods cast the tab at that index.
 */
public class SelectionMatrixPanel extends JPanel implements SelectionDataStorageListener, ChangeListener {

    private JTabbedPane tabs = null;
    private SelectionDataStorage selectionDataStorage = null;
    private LorvetorLayerListener lorvetorLayerListener = null;
    protected I18n i18n = new BasicI18n( new Locale("fr", "FR"));

    /**
     * Panel associé à la gestion des sélections : un onglet par sélection,
     * chacun contenant les sous sélections de cette sélection
     * @param selectionDataStorage SelectionDataStorage
     */
    public SelectionMatrixPanel(SelectionDataStorage selectionDataStorage) {
        // on mémoire la source des données
        this.selectionDataStorage = selectionDataStorage;

        setDoubleBuffered(true);

        setLayout(new BorderLayout()); 
        
        tabs = new CustomTabbedPane( CustomTabbedPane.ALL_OPTIONS, selectionDataStorage );
        // gestion des interraction onglets
        tabs.addChangeListener(this);
    
        add(tabs, BorderLayout.CENTER);

        // The change listener is already registered, so adding tabs can trigger stateChanged. Its
        // guard skips tabs that are already current.
        addComponents();        
    }

    private void addComponents(){
        try {

             // An exception stops the loop. Tabs added before it remain.
             for( int i = 0 ; i < selectionDataStorage.getSelectionsSize(); i++ ){
                 
                 // on ne lui associe que le sélection à fournir
                 SelectionColumnMatrixPanel scmp = new SelectionColumnMatrixPanel( selectionDataStorage, i );
                 tabs.addTab( selectionDataStorage.getSelectionName(i), scmp );                
             }            
         } catch (Exception e) {
            System.err.println("===> [ "+Util.className(this)+" ] :  Error "+ e.toString());
            e.printStackTrace();
         }
    }
    

    /**
     * Reconstruit l'ensemble des onglets de sélection
     */
    @Override
    public void fireStructureChanged() {
        tabs.removeAll();
        // While tabs are removed the selected index can be -1, which stateChanged ignores.
        addComponents();
    }

    /**
     * Ajoute une sous sélection à une sélection
     * @param selection Sélection
     * @param subselection SubSelection ajoutée
     */
    public void fireColumnAdded(int selection, int subselection) {
        ((SelectionColumnMatrixPanel)tabs.getComponentAt(selection)).fireColumnAdded(selection,subselection);        
    }

    public void fireColumnRemoved(int selection, int subselection) {
        ((SelectionColumnMatrixPanel)tabs.getComponentAt(selection)).fireColumnRemoved(selection,subselection);
    }

    /**
     * selection: Sélection
     * subSelection: SubSelection
     * row: ligne 
     *      négatif si c'est une mise à l'echelle uniquement de l'argument subselection
     *      sinon la ligne ajoutée ou supprimée
     * state: true ajoute / false delete
     */
    public void fireDataChanged(int selection, int subselection,	int row, boolean state) {
        ((SelectionColumnMatrixPanel)tabs.getComponentAt(selection)).fireDataChanged(selection,subselection,row, state);
    }

    /**
     * Renomme la sélections
     * @param selection index de la sélection
     * @param name nouveau nom
     */
    public void renameTab(int selection, String name) {
        tabs.setTitleAt(selection, name);
    }

    public void stateChanged(ChangeEvent e) {
        Debug.message(Util.className(this)," SelectionMatrixPanel init, current Index : "+selectionDataStorage.getCurrentSelection());
        JTabbedPane jpane = (JTabbedPane) e.getSource();

        // mise à jour de la sélection courante
        int selectedTab = jpane.getSelectedIndex();

        Debug.message(Util.className(this)," SelectionMatrixPanel modif : "+selectedTab);
        // Acting only on a real change stops the loop with
        // SelectionStoragePanel.setActiveSelection, which calls back into setActiveSelection here.
        if ((selectionDataStorage != null) && (selectedTab > -1) && (selectionDataStorage.getCurrentSelection() != selectedTab)) {
            // Mise à jour de la sélection courante, AVANT la sous sélection !
            selectionDataStorage.setActiveSelection( selectedTab );

             // récupèer la référence au panel parent
            JTabbedPane pane = (JTabbedPane) getParent();
            if (pane != null) {
                // propage la sélection active au panel parent
                SelectionStoragePanel parentPanel = (SelectionStoragePanel) pane.getParent();                
                if ( parentPanel != null) {
                    parentPanel.setActiveSelection(selectedTab);
                }
            }
            // refresh des couches
            if ( lorvetorLayerListener != null){
                // Layers are redrawn only when the active selection really changed.
                lorvetorLayerListener.refreshGraphics();
            }
        }
    }

    public void addLorvetorListener(LorvetorLayerListener ull) {
        lorvetorLayerListener = ull;
    }

    public void removeLorvetorListener() {
        lorvetorLayerListener = null;
    }

    /**
     * Sélection de l'selection
     * @param selection Selection
     */
    public void setActiveSelection(int selection) {
        // Selecting the tab only when it differs avoids a needless change event.
        if( tabs.getSelectedIndex() != selection ) tabs.setSelectedIndex( selection );
    }

    public void fireUpdateColors() {
        for( int i = 0 ; i < tabs.getTabCount(); i++ ){
            ((SelectionColumnMatrixPanel)tabs.getComponentAt(i)).fireUpdateColors( i );
        }        
    }

    /**
     * @return LorvetorLayerListener couche actuellement affectée
     */
    public LorvetorLayerListener getLorvetorLayerListener(){
        return lorvetorLayerListener;
    }

    

}
