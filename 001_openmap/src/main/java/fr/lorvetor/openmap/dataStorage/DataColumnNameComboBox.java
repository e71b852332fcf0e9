/*
 * Fills a combo box with the data column names of a DataStorage and preselects the one held in a
 * shared MutableString. When the user picks another entry, the real column name at that index is
 * written back into the MutableString and the owning panel is asked to refresh. init() can be
 * called again to rebuild the list after the storage's columns change.
 */
package fr.lorvetor.openmap.dataStorage;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MutableString;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

class DataColumnNameComboBox extends JComboBox<String> {

    private DataStorage ds;

    private RangeDataStorage.RangeDataStoragePanel gui;

    public DataColumnNameComboBox(DataStorage ds, RangeDataStorage.RangeDataStoragePanel gui, MutableString columnName) {
        this.ds = ds;
        this.gui = gui;
        this.columnName = columnName;
        init();

    }

    public void init() {
        DataStorageIterator dsi = new DataStorageIteratorAdapter(ds);
        // Listeners go first, including one added by an earlier init(), because removeAllItems,
        // addItem and setSelectedIndex fire action events; otherwise those intermediate selections
        // would overwrite columnName.
        for (ActionListener a : this.getActionListeners()) {
            this.removeActionListener(a);
        }

        this.removeAllItems();

        for (String item : dsi.getDataColumnNames()) {
            this.addItem(item);
        }

        // A null or empty name leaves nothing selected (index -1); getIndexForColumnName also
        // yields -1 when the storage has no table model.
        if (!"".equals(columnName.get()) && columnName.get() != null) {
            setSelectedIndex(dsi.getIndexForColumnName(columnName.get()));
        } else {
            setSelectedIndex(-1);
        }

        addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // An ArrayIndexOutOfBoundsException from the name lookup, for example for index -1
                // when nothing is selected, is ignored, so columnName and the panel stay as they
                // were.
                try {
                    int index = ((JComboBox) e.getSource()).getSelectedIndex();
                    columnName.set(new DataStorageIteratorAdapter(ds).getRealColumnName(index));
                    gui.refreshGUI();

                } catch (ArrayIndexOutOfBoundsException e1) {
                }
            }
        });
        ComponentSizer.fixComponentSize(this, new Dimension(120, 20));
    }

    private MutableString columnName;
}
