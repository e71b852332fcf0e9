package fr.lorvetor.openmap.dataStorage.gui;

import fr.lorvetor.openmap.dataStorage.SelectionMatrix;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Read-only view of the rows selected in one sub-selection, using the same row mapping as the
 * other models.
 */
public class SelectionMatrixModel extends AbstractTableModel{

    private SelectionMatrix matrix = null;
    private TableModel datas = null;
    private int selection = -1;

    /**
     * @param datas jeu de données
     * @param matrix matrice de sélection associée
     * @param currentSubSelection sous sélection courante
     */
    public SelectionMatrixModel(TableModel datas, SelectionMatrix matrix, int currentSubSelection) {
        super();
        
        this.matrix = matrix;
        this.datas = datas;
        selection = currentSubSelection;
        
    }

    /**
     * retourne le nombre de colonnes dans le jeu de données
     */
    public int getColumnCount() {
        return datas.getColumnCount();
    }

    /**
     * retourne le nombre de lignes sélectionnées dans la matrice
     */
    public int getRowCount() {
        return matrix.getNbBoolRows(selection);
    }

    /**
     * Digeste l'accès à un élément en prenant en compte la matrice de sélection
     */
    public Object getValueAt(int row, int col) {
        if (col < datas.getColumnCount()) {
            /******* Bidouillage permettant de n'afficher que les lignes sélectionnées **************/
            int ligne = matrix.getBoolRows(selection, row);
            return datas.getValueAt(ligne, col);
        }
        return null;
    }

    public String getColumnName(int column) {
        return datas.getColumnName(column);
    }


    public Class getColumnClass(int c) {
        // The type follows the first selected row's value. A null value gives Object.
        Object value = getValueAt(0, c);
        return value == null ? Object.class : value.getClass();
    }

    public boolean isCellEditable(int row, int col) {
        // Cells cannot be edited from the table, but setValueAt below still writes through when
        // called directly.
        return false;
    }

    public void setValueAt(Object aValue, int row, int col) {
        if (col < datas.getColumnCount()) {
            /******* Bidouillage permettant de n'agir que sur les lignes sélectionnées **************/
            int ligne = matrix.getBoolRows(selection, row);
            // No change event is fired here, so views are not refreshed by this write.
            datas.setValueAt(aValue, ligne, col);
        }
    }


}
