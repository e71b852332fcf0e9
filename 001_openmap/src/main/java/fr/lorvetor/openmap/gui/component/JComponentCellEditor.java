package fr.lorvetor.openmap.gui.component;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Éditeur d'une cellule de table contenant un composant : le composant
 * lui-même reçoit les événements de l'utilisateur ; la valeur de la cellule
 * reste ce composant.
 */
public class JComponentCellEditor extends AbstractCellEditor implements TableCellEditor {

    private JComponent component;

    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        // The cell value is the component itself, and editing never replaces it, so the same
        // component is handed back. A non-component value fails this cast.
        component = (JComponent) value;
        return component;
    }

    public Object getCellEditorValue() {
        return component;
    }
}
