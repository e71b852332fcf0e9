package fr.lorvetor.openmap.dataStorage.gui;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.SelectionDataStorage;
import fr.lorvetor.openmap.dataStorage.SelectionMatrix;
import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One tab per sub-selection of a single selection. The tab index, the position in models and the
 * matrix column index must stay equal.
 */
public class SelectionColumnMatrixPanel extends JPanel implements ChangeListener {

    private JTabbedPane tabs;
    private SelectionDataStorage selectionDataStorage = null;
    private ArrayList<SelectionColumnMatrixModel> models = null;
    private BorderLayout currentLayout = null;
    private SelectionMatrix matrix = null;
    protected I18n i18n = new BasicI18n( new Locale("fr", "FR"));
    private ArrayList<Integer> coltosum = null;
    

    /**
     * Panel affichant, dans un onglet par sous sélection, les données
     * sélectionnées d'une sélection donnée
     * @param selectionDataStorage SelectionDataStorage
     * @param selection index de la sélection
     */
    public SelectionColumnMatrixPanel(SelectionDataStorage selectionDataStorage, int selection) {
        // on mémoire la source des données
        this.selectionDataStorage = selectionDataStorage;

        setDoubleBuffered(true);

        currentLayout = new BorderLayout();

        setLayout(currentLayout);

        models = new ArrayList<SelectionColumnMatrixModel>();

        tabs = new CustomTabbedPane( selectionDataStorage );

        add(tabs, BorderLayout.CENTER);

        coltosum = new ArrayList<Integer>();
        // Columns 2 and 3 are totalled in every tab. The same list is shared by all models.
        coltosum.add(Integer.valueOf(2));
        coltosum.add(Integer.valueOf(3));

        // on complete le datamodel du tableau
        // chaque sous sélection doit avoir sa matrice...

        // gestion des interraction onglets
        tabs.addChangeListener(this);

        try {

            matrix = selectionDataStorage.getSelectionMatrix(selection);
            for (int i = 0; i < matrix.getNbCols(); i++) {

                SelectionColumnMatrixModel smm = new SelectionColumnMatrixModel(selectionDataStorage.getDefaultDataTableModel(), matrix, i, coltosum);
                models.add(smm);
                tabs.addTab(selectionDataStorage.getSubSelectionName(selection, i), new DataTableSelectionStoragePanel(selectionDataStorage, smm));
                // Tab i was just appended, which holds only because tabs starts empty.
                tabs.setBackgroundAt(i, selectionDataStorage.getSubSelectionColor(selection, i));
            }

            // Seletion de la sous selection par défaut (listener passé)
            if (matrix.getNbRows() > -1) {
                selectionDataStorage.setCurrentSubSelection(0);
                matrix.setCurrentSubSelection(0);
                tabs.setSelectedIndex(0);
            }
        } catch (Exception e) {
            // Any failure is logged, and the tabs built so far are kept.
            System.err.println("===> [ " + Util.className(this) + " ] :  Error " + e.toString());
            e.printStackTrace();
        }
    }

    public void stateChanged(ChangeEvent e) {
        // mise à jour de la sous sélection courante
        int selectedTab = ((JTabbedPane) e.getSource()).getSelectedIndex();

        // The tab index is passed straight through as the sub-selection index, including -1 when
        // no tab is selected.
        selectionDataStorage.setCurrentSubSelection(selectedTab);
    }

    public void fireColumnAdded(int selection, int subselection) {

        SelectionColumnMatrixModel smm = new SelectionColumnMatrixModel(selectionDataStorage.getDefaultDataTableModel(), selectionDataStorage.getSelectionMatrix(selection), subselection, coltosum);
        // The model is inserted at subselection, but addTab appends. The tab index lines up only
        // when subselection equals the current tab count.
        models.add(subselection, smm);
        DataTableSelectionStoragePanel dtssp = new DataTableSelectionStoragePanel(selectionDataStorage, smm);
        tabs.addTab(selectionDataStorage.getSubSelectionName(selection, subselection), dtssp);
        tabs.setBackgroundAt(subselection, selectionDataStorage.getSubSelectionColor(selection, subselection));
        tabs.setSelectedIndex(subselection);

    }

    public void fireColumnRemoved(int selection, int subselection) {

        // recalage des paramètres ...
        for (int i = subselection + 1; i < models.size(); i++) {
            // Later models are shifted down before the removal, so each keeps pointing at its own
            // matrix column. Removing 1 of 4 turns models 2 and 3 into 1 and 2.
            models.get(i).setSubSelectionValue(i - 1);
        }
        
        models.remove(subselection);
        
        tabs.remove(subselection);
        // The last remaining tab becomes selected. With no tabs left this is -1.
        tabs.setSelectedIndex(tabs.getTabCount() -1);
    }

    /**
     * Lancé lors de l'ajout ou de la suppression d'une ligne dans une sous sélection,
     * ou lors d'un changement de structure (row négatif)
     */
    public void fireDataChanged(int selection, int subSelection, int row, boolean state) {

        Debug.message(Util.className(this), "TRACE ==> models.size() = " + models.size());
        Debug.message(Util.className(this), "TRACE ==> selection = " + selection);
        Debug.message(Util.className(this), "TRACE ==> subSelection = " + subSelection);
        Debug.message(Util.className(this), "TRACE ==> row = " + row);

        // A negative row asks for a full recompute. Otherwise the single row is added to or
        // subtracted from the totals.
        if (row < 0) {
            models.get(subSelection).fireTableStructureChanged();
        } else if (state) {
            models.get(subSelection).fireTableRowsInserted(row, row);
        } else {
            models.get(subSelection).fireTableRowsDeleted(row, row);
        }
    }

    /**
     * Relance la colorisation des onglets dans le cas du changement d'une couleur
     * @param selection int sélection courante
     */
    public void fireUpdateColors(int selection){
        for( int i = 0 ; i < tabs.getTabCount(); i++ ){
            tabs.setBackgroundAt( i, selectionDataStorage.getSubSelectionColor(selection, i ));
        }
    }

    public int getSubSelectionsSize() {
        return matrix.getSubSelectionsSize();

    }

}
