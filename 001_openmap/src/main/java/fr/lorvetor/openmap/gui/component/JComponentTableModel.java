package fr.lorvetor.openmap.gui.component;

import javax.swing.JComponent;
import javax.swing.table.DefaultTableModel;

/**
 * Modèle de table dont les cellules peuvent contenir des composants Swing
 * (boutons radio, listes déroulantes...). Seules les cellules contenant un
 * composant sont éditables.
 */
public class JComponentTableModel extends DefaultTableModel {

    /**
     * @param data Les valeurs des cellules, ligne par ligne.
     * @param columnNames Les noms des colonnes.
     */
    public JComponentTableModel(Object[][] data, String[] columnNames) {
        super(data, columnNames);
    }

    /**
     * @return La classe de la première valeur non nulle de la colonne, Object
     *         si elle n'en a pas.
     */
    public Class<?> getColumnClass(int column) {
        // Rows are scanned from the top. An empty or all-null column gives Object, and a component
        // column reports its first component's own class.
        for (int row = 0; row < getRowCount(); row++) {
            Object value = getValueAt(row, column);
            if (value != null) {
                return value.getClass();
            }
        }
        return Object.class;
    }

    /**
     * Une cellule est éditable si elle contient un composant.
     */
    public boolean isCellEditable(int row, int column) {
        // Null cells and plain values are read-only.
        return getValueAt(row, column) instanceof JComponent;
    }
}
