package fr.lorvetor.openmap.gui.component;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Rendu des éléments d'une liste à cocher ({@link CheckListItem}) : une case
 * à cocher portant le libellé de l'élément.
 */
public class CheckListRenderer extends JCheckBox implements ListCellRenderer {

    /**
     * This one box is reused for every cell, so each property is set on every call; the list's
     * selection and focus are not drawn.
     */
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean hasFocus) {
        setEnabled(list.isEnabled());
        // A value that is not a CheckListItem shows unchecked, with its String.valueOf text.
        setSelected(value instanceof CheckListItem && ((CheckListItem) value).isSelected());
        setFont(list.getFont());
        setBackground(list.getBackground());
        setForeground(list.getForeground());
        setText(String.valueOf(value));
        return this;
    }
}
