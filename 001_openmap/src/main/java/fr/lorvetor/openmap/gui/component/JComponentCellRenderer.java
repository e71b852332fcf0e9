package fr.lorvetor.openmap.gui.component;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Rendu d'une cellule de table contenant un composant : le composant lui-même.
 * Les autres valeurs sont rendues comme du texte.
 */
public class JComponentCellRenderer implements TableCellRenderer {

    private final DefaultTableCellRenderer textRenderer = new DefaultTableCellRenderer();

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        if (value instanceof JComponent) {
            // The component is returned as is, so selection and focus do not change its look.
            // Other values go to one shared text renderer.
            return (JComponent) value;
        }
        return textRenderer.getTableCellRendererComponent(table, value,
                isSelected, hasFocus, row, column);
    }
}
