package fr.lorvetor.openmap.dataStorage.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.dataStorage.RemovableDataStorage;
import fr.lorvetor.openmap.layer.dataDisplayLayer.SimpleDataDisplayLayer;
import fr.lorvetor.openmap.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Adaptor button array
 */
public class AdaptorButtonArray {

    /**
     * DataStorageListener bean
     */
    private DataStorageListener dsl;

    /**
     * Array of adapter class names
     */
    private String[] adaptorNames = new String[]{
        "fr.lorvetor.openmap.dataStorage.MonoValuedFilterDataStorage",
        "fr.lorvetor.openmap.dataStorage.SortDataStorage",
        "fr.lorvetor.openmap.dataStorage.MultiValuedFilterDataStorage",
        "fr.lorvetor.openmap.dataStorage.expr.RequestFilterDataStorage",
        "fr.lorvetor.openmap.dataStorage.RangeDataStorage",
        "fr.lorvetor.openmap.dataStorage.SelectColumnDataStorage",
        "fr.lorvetor.openmap.dataStorage.expr.AddColumnDataStorage",
        "fr.lorvetor.openmap.dataStorage.EditableDataStorage",
        "fr.lorvetor.openmap.dataStorage.DualDataStorage",
        "fr.lorvetor.openmap.dataStorage.PivotDataStorage",
        "fr.lorvetor.openmap.dataStorage.UnpivotDataStorage",
        "fr.lorvetor.openmap.dataStorage.GridDataStorage",
        "fr.lorvetor.openmap.dataStorage.KernelGridDataStorage",
        "fr.lorvetor.openmap.dataStorage.AggregateDataStorage",
        "fr.lorvetor.openmap.dataStorage.DelaunayTriangulationDataStorage",
        "fr.lorvetor.openmap.dataStorage.Contours",
        "fr.lorvetor.openmap.dataStorage.expr.JoinDataStorage",
        "fr.lorvetor.openmap.dataStorage.IntersectionDataStorage",
    };

    /**
     * Adaptor button array constructor
     *
     * @param dsl DataStorageListener bean
     */
    public AdaptorButtonArray(DataStorageListener dsl) {
        // Keeps the listener that adaptors are inserted against; it may be a
        // SimpleDataDisplayLayer or a RemovableDataStorage.
        this.dsl = dsl;
        Environment.getI18n();
    }

    /**
     * Get list of buttons to add adaptor
     *
     * @return list of buttons to add adaptor
     */
    public List<JComponent> getButtons() {
        return getMenuItemsOrButtons(false);
    }

    /**
     * Get list of menu items to add adaptor
     * @return  list of menu items to add adaptor
     */
    public List<JComponent> getMenuItems() {
        return getMenuItemsOrButtons(true);
    }

    /**
     * Button to remove the current adaptor
     * @return  a remove adaptor button
     */
    public JButton getRemoveAdaptorButton() {
        I18n i18n = Environment.getI18n();
        JButton removeAdaptorButton = new JButton(Util.loadIcon("deleteAdapter.png"));
        removeAdaptorButton.setToolTipText(i18n.get(this, "removeDSAdaptor", 3, "Remove the adaptor"));
        removeAdaptorButton.addActionListener(getRemoveActionListener());
        return removeAdaptorButton;
    }

    /**
     * Get remove Action Listerner
     * @return  remove Action Listerner
     */
    public ActionListener getRemoveActionListener() {
        return new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                I18n i18n = Environment.getI18n();
                try {
                    RemovableDataStorage ds;
                    if (dsl instanceof SimpleDataDisplayLayer) {
                        // A layer whose current storage is not a RemovableDataStorage fails this
                        // cast, and a missing iterator or storage throws too; both end in the
                        // "Nothing to Remove" message below.
                        ds = (RemovableDataStorage) ((SimpleDataDisplayLayer) dsl).getDataStorageIterator().getDataStorage();
                    } else {
                        ds = (RemovableDataStorage) dsl;
                    }
                    // The same key is read twice: the 3-argument form gives the message, with %s
                    // filled by the adaptor name, and the other form gives the dialog title.
                    String mess = String.format(i18n.get(AdaptorButtonArray.class, "removeAdaptorConfirmation", 3, "Do you really want to remove the adapter %s?"), ds.getName());
                    int rep = JOptionPane.showConfirmDialog((JComponent) event.getSource(), mess, i18n.get(AdaptorButtonArray.class, "removeAdaptorConfirmation", "Confirmation"), JOptionPane.YES_NO_OPTION);
                    if (rep == JOptionPane.YES_OPTION) {
                        // Only an explicit Yes removes the adaptor; No or closing the dialog does
                        // nothing.
                        ds.removeItSelf();
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog((JComponent) event.getSource(), i18n.get(AdaptorButtonArray.class, "nothingToRemove", "Nothing to Remove"));
                }
            }
        };
    }

    /**
     * Get Action Listerner with a class name parameter
     * @param className An class name
     * @return  Action Listerner
     */
    private ActionListener getActionListener(final String className) {
        // DualDataStorage needs a second storage and two join columns, so it goes through the
        // modal wizard instead of being inserted directly.
        if (!"fr.lorvetor.openmap.dataStorage.DualDataStorage".equals(className)) {
            return new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    RemovableDataStorage.insertNewRemovableDataStorage(className, dsl);
                }
            };
        } else {
            return new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    try {
                        DataStorage ds;
                        if (dsl instanceof SimpleDataDisplayLayer) {
                            ds = ((SimpleDataDisplayLayer) dsl).getDataStorageIterator().getDataStorage();
                        } else if (dsl instanceof RemovableDataStorage) {
                            ds = ((RemovableDataStorage) dsl).getDataStorage();
                        } else {
                            ds = null;
                        }
                        // Null when the source is not inside a JFrame; the dialog then opens
                        // without an owner.
                        JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(Class.forName("javax.swing.JFrame"), (JComponent) event.getSource());
                        AddDataStorageConfigurationDialog dialog = new AddDataStorageConfigurationDialog(ds, frame);
                        dialog.pack();
                        // The dialog is modal, so this call blocks until the wizard is finished,
                        // cancelled or closed; only then is getNewDS read.
                        dialog.setVisible(true);
                        RemovableDataStorage newds = dialog.getNewDS();
                        RemovableDataStorage.insertNewRemovableDataStorage(newds, dsl, ds);
                    } catch (Exception e) {
                        // Any failure here, including a bad cast, is only logged and nothing is
                        // inserted.
                        Debug.error("Error creating dialog to configure an adaptor");
                    }
                }
            };
        }
    }

    /**
     * Get a list of MenuItems or buttons to add adaptor
     * @param menuItem a boolean
     * @return  a list of MenuItems or buttons to add adaptor
     */
    private List<JComponent> getMenuItemsOrButtons(boolean menuItem) {
        // Separators come after the 5th and 8th entries, so the groups depend on the order of
        // adaptorNames. With 18 names the list holds 20 components.
        List<JComponent> list = new ArrayList<>();
        int i = 0;
        for (String className : adaptorNames) {
            i++;
            // The entry is null when the class cannot be loaded or built; it is still added to the
            // list.
            list.add(createMenuItemOrButton(className, menuItem));
            if (i == 5 || i == 8) {
                list.add(new JToolBar.Separator());
            }
        }
        return list;
    }

    /**
     * Create a MenuItem or a button
     * @param className a class name
     * @param menuItem  a boolean
     * @return  a MenuItem or a button
     */
    @SuppressWarnings("unchecked")
    private JComponent createMenuItemOrButton(String className, boolean menuItem) {

        // A temporary instance is built only to ask for its icon name; it is never inserted.
        try {

            /**
             * Get a Class object : Class dsClass
             */
            Class dsClass = Class.forName(className);

            /**
             * Create a DataStorage object : DataStorage ds
             */
            DataStorage ds = Util.createDataStorage(dsClass, null);

            /**
             * Get the icon name of the DataStorage object
             */
            String ic = ds.getIconName();

            /**
             * Load icon
             */
            ImageIcon icon = Util.loadIcon(ic);

            /**
             * Get DataStorage name
             */
            String name = Environment.getI18n().get(dsClass, "name", "DataStorage long name");

            /**
             * Get the DataStorage short name for the tooltip if it's defined
             */
            String tooltip = Environment.getI18n().get(dsClass, "name", 3, "?");
            // "?" marks a missing short name, and the long name is used instead. A translation
            // that is itself "?" also falls back.
            if ("?".equals(tooltip)) {
                // give the tooltip the value : name
                tooltip = name;
            }

            /**
             * Get the action listener according to the DataStorage
             */
            ActionListener al = getActionListener(className);

            /**
             * If is a menu item with a given DataStorage class
             *
             * create new MenuItem with the name parameter
             */
            if (menuItem) {
                JMenuItem item = new JMenuItem(name, icon);
                item.addActionListener(al);
                return item;
            } /**
             * if is a button with a given DataStorage Class
             */
            else {
                //	Creation of the button
                JButton button = new JButton(icon);
                // Buttons show only the icon, so the tooltip carries the text; menu items show the
                // long name.
                button.setToolTipText(tooltip);
                button.addActionListener(al);
                return button;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Get Data Storage Constructor with a class name parameter
     * @param className a class name
     * @return  a Data Storage Constructor
     */
    public static Constructor getDataStorageConstructor(String className) {
        try {
            Class cls = Class.forName(className);
            // Returns the first public constructor with exactly two parameters. getConstructors
            // has no defined order, so if several match, which one is returned is not fixed.
            for (Constructor c : cls.getConstructors()) {
                Type[] params = c.getGenericParameterTypes();
                if (params.length == 2) {
                    return c;
                }
            }
            // Null when no two-parameter constructor exists; a missing class is logged and also
            // gives null.
            return null;
        } catch (Exception ex) {
            Logger.getLogger(AdaptorButtonArray.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

}
