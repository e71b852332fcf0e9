package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * A list of attributes chosen among the available column names: one combo
 * box for each attribute.
 */
public class AttributesPanel extends JPanel {

    private JComboBox<String>[] combos;

    @SuppressWarnings("unchecked")
    public AttributesPanel(String[] availables, int length) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // Java can't create a generic array, hence the raw array and the unchecked cast.
        combos = new JComboBox[length];
        for (int i = 0; i < length; i++) {
            combos[i] = new JComboBox<String>();
            add(combos[i]);
        }
        setAvailables(availables);
    }

    /**
     * The choices become the given names; a chosen name that is still
     * available stays chosen.
     */
    public void setAvailables(String[] availables) {
        for (JComboBox<String> combo : combos) {
            Object selected = combo.getSelectedItem();
            combo.removeAllItems();
            // availables must not be null.
            for (String name : availables) {
                combo.addItem(name);
            }
            // A name that is gone is ignored by the combo, which then keeps the first available
            // name.
            if (selected != null) {
                combo.setSelectedItem(selected);
            }
        }
    }

    /**
     * @return the chosen name of each attribute
     */
    public String[] getSelected() {
        String[] selected = new String[combos.length];
        for (int i = 0; i < combos.length; i++) {
            // null when no names are available.
            selected[i] = (String) combos[i].getSelectedItem();
        }
        return selected;
    }
}
