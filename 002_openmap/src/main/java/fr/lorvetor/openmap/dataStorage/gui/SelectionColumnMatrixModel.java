package fr.lorvetor.openmap.dataStorage.gui;

import fr.lorvetor.openmap.dataStorage.SelectionMatrix;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * SelectionColumnMatrixModel cette class est utilisée pour l'affichage des données suivant
 * la matrice de sélection. Cette porse permet de générer un DataModel conforme aux sous sélections
 * d'une sélection donnée.
 *
 */
public class SelectionColumnMatrixModel extends AbstractTableModel{

    /**
     * matrix, datas and selection must be set before the totals are computed below, because the
     * sums read cells through getValueAt.
     */
    private SelectionMatrix matrix = null;
    private TableModel datas = null;
    private int selection = -1;
    // les ArrayList contenant les colonne concernées par le calcul du total...
    private ArrayList<Integer> sumColumns = null;
    /**
     * Runs parallel to sumColumns: the total at position k belongs to the column index at position
     * k.
     */
    private ArrayList<Integer> columnIndexToSum = null;

    /**
     * @param datas jeu de données
     * @param matrix matrice de sélection
     * @param currentSubSelection selection courante
     * @param columnToSum index des colonnes à totaliser
     */
    public SelectionColumnMatrixModel(TableModel datas, SelectionMatrix matrix, int currentSubSelection, ArrayList<Integer> columnToSum) {
        super();
        
        this.matrix = matrix;
        this.datas = datas;
        selection = currentSubSelection;

        // les indexes des colonnes à totalies
        if (columnToSum != null) {
            columnIndexToSum = columnToSum;
        } else {
            columnIndexToSum = new ArrayList<Integer>();
        }

        // A calculer...
        sumColumns = new ArrayList<Integer>();
        // Totals are computed once here. Afterwards they change only through the row inserted, row
        // deleted and structure changed events below.
        for (int i = 0; i < columnIndexToSum.size(); i++) {
            sumColumns.add(sommeCols(columnIndexToSum.get(i)));
        }

    }

    /**
     * retourne le nombre de colonnes dans le jeu de données
     */
    public int getColumnCount() {
        return datas.getColumnCount();
    }

    /**
     * retourne le nombre de lignes sélectionnées dans la matrice + une ligne
     * vide et une ligne proposant le total
     */
    public int getRowCount() {
        // For example, 3 selected rows give 5 table rows: row 3 is blank and row 4 holds the
        // totals.
        return matrix.getNbBoolRows(selection) + 2;
    }

    /**
     * Digeste l'accès à un élément en prenant en compte la matrice de sélection,
     * et permet rajoute une fonction de totalisation
     */
    public Object getValueAt(int row, int col) {

        if (row >= matrix.getNbBoolRows(selection)) {
            // The first row past the selected ones is the blank separator.
            if (row == matrix.getNbBoolRows(selection)) {
                return null;
            }
            // The total row shows its label in column 0. A total for column 0 is never shown.
            if (col == 0) {
                return "Total";
            }
            // on retourn la valeur si la colonne est dans la lise
            // des colonnes à totaliser...
            int pos = columnIndexToSum.indexOf(col);
            if (pos != -1) {
                return sumColumns.get(pos);
            }
            return null;
        }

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
    @Override
    public String getColumnName(int column) {
        return datas.getColumnName(column);
    }

    /**
     * @return la classe par défaut de le la colonne
     */
    @Override
    public Class getColumnClass(int c) {
        if( c < datas.getColumnCount() ) {
            // The column type comes from the first row of the full data, not of the selection.
            // Empty data gives Object.
            Object v = datas.getRowCount() > 0 ? datas.getValueAt(0, c) : null;
            return v != null ? v.getClass() : Object.class;
        }
        return null;
    }

    /**
     * @return true si la ligne/colonne peut être éditée (priorité au calage de la DataStorage)
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    /**
     * Set les valeurs suivant le même filtrage que pour la lecture
     * @param aValue valeur à affecter
     * @param row ligne
     * @param col colonne
     */
    public void setValueAt(Object aValue, int row, int col) {
        if (row < matrix.getNbBoolRows(selection)) {
            /******* Bidouillage permettant de n'agir que sur les lignes sélectionnées **************/
            if (col < datas.getColumnCount()) {
                int ligne = matrix.getBoolRows(selection, row);
                datas.setValueAt(aValue, ligne, col);
                // refresh les données
                fireTableDataChanged();
            }
        }
    }


    private int sommeCols(int col) {
        int total = 0;
        // Only selected rows are read, so the blank and total rows are never summed. Only Double
        // and String cells are added, and a Double is truncated: 2.7 counts as 2.
        for (int i = 0; i < getRealRowCount(); i++) {
            if (getValueAt(i, col) != null) {
                if (getValueAt(i, col) instanceof Double) {
                    total += ((Double) getValueAt(i, col)).intValue();
                } else if (getValueAt(i, col) instanceof String) {
                    total += getIntValue(getValueAt(i, col));
                }
            }
        }
        return total;
    }

    /**
     * @param row ligne désirée
     * @return l'index de la ligne dans le tableau réel si elle est sélectionnée
     */
    public int getRealRow( int row ){
        return matrix.getBoolRows(selection, row);
    }

    /**
     * @return le nombre de lignes sélectionnées dans le tableau réel
     */
    public int getRealRowCount(){
        return matrix.getNbBoolRows(selection);
    }

    @Override
    public void fireTableRowsInserted(int firstRow, int lastRow) {
        super.fireTableRowsInserted(firstRow, lastRow);

        // mise à jour incrémentale des totaux
        for (int i = firstRow; i <= lastRow; i++) {
            for( int j = 0 ; j < columnIndexToSum.size(); j++ ){
                // Inserted rows are added to each running total. firstRow and lastRow index the
                // underlying data directly, not through the matrix.
                sumColumns.set(j, sumColumns.get(j) + getIntValue(datas.getValueAt(i, columnIndexToSum.get(j))));
            }
        }
    }

    private int getIntValue(Object obj) {
        try {
            if (obj instanceof String) {
                // A string that is not an integer throws and counts as 0: "12" gives 12, while
                // "1.5" and "abc" give 0.
                return new Integer((String) obj);
            }            
            if (obj instanceof Double) {
                return ((Double) obj).intValue();
            }
            if (!(obj instanceof Integer)) {
                return 0;
            }
            return ((Integer) obj).intValue();
        } catch (Exception e) {
            // valeur non numérique : ignorée dans la totalisation
            return 0;
        }

    }

    @Override
    public void fireTableRowsDeleted(int firstRow, int lastRow) {
        super.fireTableRowsDeleted(firstRow, lastRow);

        for (int i = firstRow; i <= lastRow; i++) {
            for( int j = 0 ; j < columnIndexToSum.size(); j++ ){
                // Mirrors the insert case. Each removed row's value is subtracted from every
                // running total.
                sumColumns.set(j, sumColumns.get(j) - getIntValue(datas.getValueAt(i, columnIndexToSum.get(j))));
            }
        }
    }

    @Override
    public void fireTableStructureChanged() {
        super.fireTableStructureChanged();

        // A structure change discards the running totals and recomputes every column from the
        // selected rows.
        for( int j = 0 ; j < columnIndexToSum.size(); j++ ){
            sumColumns.set(j, sommeCols(columnIndexToSum.get(j)));
        }           
    }

    /**
     * @param subSelectionValue Index de la sélection courante
     * Pour le remeid à la désindexation d'une matrice lorsque l'on supprimme
     * une sous sélection
     */
    public void setSubSelectionValue(int subSelectionValue) {
        // Only the index changes. Totals and listeners are left as they are.
        this.selection = subSelectionValue;
    }

}
