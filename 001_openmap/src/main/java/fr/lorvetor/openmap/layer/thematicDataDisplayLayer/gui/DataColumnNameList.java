package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MutableString;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Visu;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Combobox for the choice of a column name in the data columns stored in the layer.
 */
public class DataColumnNameList extends JComboBox<String> {

    /**
     * The visu supplies the layer whose data storage lists the column names.
     */
    private Visu visu;
    private MutableString columnName;

    /**
     * Constructor. Create a dropdown list for choosing the data column name.
     *
     * @param vi :
     *            Visu to which the combobox is attached
     * @param name :
     *            column name, stored as a string
     */
    public DataColumnNameList(Visu vi, MutableString name) {
        super();
        this.visu = vi;
        this.columnName = name;
        this.init();
    }

    /**
     * Fill the list with the names of the data columns.
     */
    public void init() {

        // Data storage iterator
        DataStorageIterator dsi = visu.getLayer().getDataStorageIterator();

        // reset the event listeners
        for (ActionListener a : this.getActionListeners()) {
            // Listeners are removed before the list is rebuilt, so that refilling and preselecting
            // below do not fire a listener from an earlier init() and overwrite columnName. It
            // also keeps repeated init() calls from stacking one listener per call.
            removeActionListener(a);
        }

        // Remove any previous list so that there is no duplicate names !
        this.removeAllItems();

        // filling the list with data column names
        for (String name : dsi.getDataColumnNames()) {
            this.addItem(name);
        }

        // If a name is specified
        if (!"".equals(this.columnName.get()) && this.columnName.get() != null) {
            // A non-empty stored name is preselected through its index in the data storage. An
            // empty or null name leaves nothing selected.
            setSelectedIndex(dsi.getIndexForColumnName(this.columnName.get()));
        }

        else {
            setSelectedIndex(-1);
        }

        // when a value is selected we update the visualization
        this.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // index of the selected column
                    int index = ((JComboBox<?>) e.getSource()).getSelectedIndex();

                    // column name is updated
                    columnName.set(visu.getLayer().getDataStorageIterator().getRealColumnName(index));

                    // refresh the visu display
                    visu.refresh();

                } catch (ArrayIndexOutOfBoundsException e1) {

                }
            }
        });

        // Fixed size for unexpand size
        ComponentSizer.fixComponentSize(this, new Dimension(120,20));
    }
}
