/*
 * A string combo box whose items init can rebuild. All action listeners are removed first so that
 * removeAllItems, addItem and setSelectedIndex do not fire them. Only the stored listener is added
 * back, and only when the rebuild finishes without an exception.
 */
package fr.lorvetor.openmap.gui;

import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class RefreshableStringComboBox extends JComboBox {

    private ActionListener actionListener;

    public RefreshableStringComboBox(ActionListener actionListener, String[] names, String selectedName) {
        super();
        this.actionListener = actionListener;
        init(names, selectedName);
    }

    public void init(String[] names, String selectedName) {
        try {
            // Removes every registered listener, not just the stored one, so only the stored one
            // is present after init.
            for (ActionListener al : this.getActionListeners()) {
                removeActionListener(al);
            }
            removeAllItems();
            for (String s : names) {
                addItem(s);
            }
            if (selectedName != null && !"".equals(selectedName)) {
                int index;
                // Linear search: with names {"A","B"} and "B" the index becomes 1; for a name not
                // in the array it becomes -1, which clears the selection. A null or empty
                // selectedName leaves the selection the model chose when items were added.
                for (index = 0; index < names.length && !names[index].equals(selectedName); index++);
                if (index >= names.length) {
                    index = -1;
                }
                setSelectedIndex(index);
            }
            addActionListener(actionListener);
        } catch (NullPointerException ex) {
            System.err.println("Data Column Name List is unavailable");
        } catch (ArrayIndexOutOfBoundsException ofb) {
            System.err.println("Empty Data Column Name List");
        }
    }
}
