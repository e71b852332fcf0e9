package fr.lorvetor.openmap.gui.component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Table dont les cellules peuvent contenir des composants Swing : le rendu et
 * l'édition d'une cellule contenant un composant sont confiés au rendu et à
 * l'éditeur enregistrés pour la classe JComponent, quelle que soit sa
 * colonne.
 */
public class JComponentTable extends JTable {

    public JComponentTable(TableModel model) {
        super(model);
    }

    public TableCellRenderer getCellRenderer(int row, int column) {
        // Chosen by cell value, not by column class, so one column can mix components and plain
        // values. With no renderer registered for JComponent, the usual one is kept.
        if (getValueAt(row, column) instanceof JComponent) {
            TableCellRenderer renderer = getDefaultRenderer(JComponent.class);
            if (renderer != null) {
                return renderer;
            }
        }
        return super.getCellRenderer(row, column);
    }

    public TableCellEditor getCellEditor(int row, int column) {
        // Same rule as for renderers. The editor for JComponent is used only for component cells.
        if (getValueAt(row, column) instanceof JComponent) {
            TableCellEditor editor = getDefaultEditor(JComponent.class);
            if (editor != null) {
                return editor;
            }
        }
        return super.getCellEditor(row, column);
    }
}
