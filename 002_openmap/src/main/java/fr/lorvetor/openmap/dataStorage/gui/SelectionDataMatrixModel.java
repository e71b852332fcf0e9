package fr.lorvetor.openmap.dataStorage.gui;

import fr.lorvetor.openmap.dataStorage.SelectionMatrix;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Editable view of the rows selected in one sub-selection, with no blank or total rows.
 */
public class SelectionDataMatrixModel extends AbstractTableModel{

    private SelectionMatrix matrix = null;
    private TableModel datas = null;
    private int selection = -1;

    /**
     * jeu de données / Modèle associé
     * @param datas TableModel de données
     * @param matrix SelectionMatrix matrice de sélection
     * @param currentSubSelection sous sélection courante
     */
    public SelectionDataMatrixModel(TableModel datas, SelectionMatrix matrix, int currentSubSelection) {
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
     * et la sous sélection aciev
     */
    public Object getValueAt(int row, int col) {
        if (col < datas.getColumnCount()) {
            /******* Bidouillage permettant de n'afficher que les lignes sélectionnées **************/
            int ligne = matrix.getBoolRows(selection, row);
            return datas.getValueAt(ligne, col);
        }
        return null;
    }

    /**
     * @return le nom de la colonne
     */
    public String getColumnName(int column) {
        return datas.getColumnName(column);
    }

    /**
     * @return la classe par défaut de le la colonne
     */
    public Class getColumnClass(int c) {
        // The type follows the first selected row's value. A null value gives Object.
        Object value = getValueAt(0, c);
        return value == null ? Object.class : value.getClass();
    }

    /**
     * @return true si la ligne/colonne peut être éditée
     */
    public boolean isCellEditable(int row, int col) {
        // Every cell is editable. setValueAt writes through to the mapped data row.
        return true;
    }

    /**
     * Set les valeurs suivant le même filtrage que pour la lecture
     * @param aValue valeur à affecter
     * @param row ligne
     * @param col colonne
     */
    public void setValueAt(Object aValue, int row, int col) {
        if (col < datas.getColumnCount()) {
            /******* Bidouillage permettant de n'agir que sur les lignes sélectionnées **************/
            int ligne = matrix.getBoolRows(selection, row);
            // The write targets the full data set, so the row index goes through the matrix first.
            datas.setValueAt(aValue, ligne, col);
            // refresh les données
            fireTableDataChanged();
        }
    }

    public void setMatrix(SelectionMatrix theMatrix) {
        matrix = theMatrix;
        // A new matrix can change the row count, so the whole structure is announced.
        fireTableStructureChanged();
    }

    /**
     * @return l'index de la sous sélection courante
     */
    public int getCurrentSubSelection() {
        return selection;
    }

    /**
     * @param selection sous sélection courante
     */
    public void setCurrentSubSelection(int selection) {
        // An index at or past the matrix column count is ignored, and the previous sub-selection
        // is kept.
        if (selection < matrix.getNbCols()) {
            this.selection = selection;
        }
    }
}
