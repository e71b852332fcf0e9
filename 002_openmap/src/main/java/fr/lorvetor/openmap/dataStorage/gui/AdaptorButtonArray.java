/*
 * Builds a row of toolbar buttons that stack a new adaptor data storage on top of a
 * SimpleDataDisplayLayer's current data storage, plus a join button and a remove button. Each
 * adaptor button finds its class by name when clicked and calls the first public two-argument
 * constructor with the layer and the current storage. It then installs the result as the layer's
 * data storage iterator, so adaptors pile up one click at a time. The join button runs a modal
 * wizard and installs the joined storage it returns, if any. The remove button acts only on a
 * RemovableDataStorage after the user confirms.
 */
package fr.lorvetor.openmap.dataStorage.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageIteratorAdapter;
import fr.lorvetor.openmap.dataStorage.RemovableDataStorage;
import fr.lorvetor.openmap.layer.dataDisplayLayer.SimpleDataDisplayLayer;
import fr.lorvetor.openmap.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class AdaptorButtonArray {

  /**
   * Every listener built here reads the layer's current data storage at click time, not at build
   * time, so it always acts on whatever storage is on top at that moment.
   */
  public AdaptorButtonArray(final SimpleDataDisplayLayer layer) {

    I18n i18n = Environment.getI18n();

    JButton joinButton = new JButton(Util.loadIcon("testjoin.png"));
    joinButton.setToolTipText(i18n.get(this, "addDS", 3,
            "<html><center>Join <br>a New<br>Data Storage</center></html>"));
    joinButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        try {
          // The enclosing JFrame becomes the dialog's owner, and the current top storage becomes
          // the main table that the new storage is joined to.
          dialog = new AddDataStorageConfigurationDialog(layer.getDataStorageIterator().getDataStorage(), (JFrame) SwingUtilities.getAncestorOfClass(Class.forName("javax.swing.JFrame"), joinButton));

          dialog.pack();
          // The dialog is modal, so this call blocks until it hides itself on cancel, close or
          // finish, and getNewDS below then reads the final result.
          dialog.setVisible(true);
        } catch (Exception e) {
          Debug.error("Error creating dialog to configure an adaptor");
        }
        // getNewDS stays null unless the user pressed Finish, so a cancelled join leaves the layer
        // unchanged.
        DataStorage newds = dialog.getNewDS();
        if (newds != null) {
          layer.setDataStorageIterator(new DataStorageIteratorAdapter(newds));
        }
      }
    });

    removeAdaptorButton = new JButton(Util.loadIcon("deleteAdapter.png"));
    removeAdaptorButton.setToolTipText(i18n.get(this, "removeDSAdaptor", 3, "Remove the adaptor"));
    removeAdaptorButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent event) {
        DataStorage ds = layer.getDataStorageIterator().getDataStorage();
        // Only a RemovableDataStorage can be taken off the stack; for any other storage the user
        // gets a message and nothing changes.
        if (!(ds instanceof RemovableDataStorage)) {
          JOptionPane.showMessageDialog(removeAdaptorButton, i18n.get(AdaptorButtonArray.class, "nothingToRemove", "Nothing to Remove"));
          return;
        }

        // The localized pattern's %s receives the current storage's name, for example "Do you
        // really want to remove the adapter Sort?" when that name is "Sort".
        String mess = String.format(i18n.get(AdaptorButtonArray.class, "removeAdaptorConfirmation", 3, "Do you really want to remove the adapter %s?"), ds.getName());
        int rep = JOptionPane.showConfirmDialog(removeAdaptorButton, mess, i18n.get(AdaptorButtonArray.class, "removeAdaptorConfirmation", "Confirmation"), JOptionPane.YES_NO_OPTION);
        if (rep == JOptionPane.YES_OPTION) {
          // The layer does the removal itself; this handler only guards it with the type check and
          // the confirmation.
          layer.removeTopAdaptorDataStorage();
        }
      }
    });

    // Array order is display order, and the two separators split the buttons into three groups:
    // filtering and sorting, column editing, then join and structural builders.
    JComponent[] b = {
            buildAdaptorButton("fr.lorvetor.openmap.dataStorage.MonoValuedFilterDataStorage", "animated.png", i18n.get(this, "animDS", 3, "animate the data"), layer),
            buildAdaptorButton("fr.lorvetor.openmap.dataStorage.SortDataStorage", "sort.png", i18n.get(this, "sortDS", 3, "Sort the data"), layer),
            buildAdaptorButton("fr.lorvetor.openmap.dataStorage.MultiValuedFilterDataStorage", "multivaluedFilter.png", i18n.get(this, "addFilterDS", 3, "Add a Filter to the Data Source"), layer),
            buildAdaptorButton("fr.lorvetor.openmap.dataStorage.expr.RequestFilterDataStorage", "request.png", i18n.get(this, "requestFilterDS", 3, "Add a filter defined with a logical expression"), layer),
            new JToolBar.Separator(),
            buildAdaptorButton("fr.lorvetor.openmap.dataStorage.SelectColumnDataStorage", "selectColumn.png", i18n.get(this, "addSelectColumnDS", 3, "Adaptor that can discard columns"), layer),
            buildAdaptorButton("fr.lorvetor.openmap.dataStorage.expr.AddColumnDataStorage", "addcolumn2.png", i18n.get(this, "addColumnDS", 3, "Add a column"), layer),
            buildAdaptorButton("fr.lorvetor.openmap.dataStorage.EditableDataStorage", "drawing.png", i18n.get(this, "EditableDS", 3, "Editable Datastorage"), layer),
            new JToolBar.Separator(),
            joinButton,
            buildAdaptorButton("fr.lorvetor.openmap.dataStorage.PivotDataStorage", "testpivot.png", i18n.get(this, "pivotDS", 3, "Pivot the Data Table"), layer),
            buildAdaptorButton("fr.lorvetor.openmap.dataStorage.GridDataStorage", "testgrid.png", i18n.get(this, "gridDS", 3, "Construct a regular grid"), layer),
            buildAdaptorButton("fr.lorvetor.openmap.dataStorage.KernelGridDataStorage", "kernelgrid.png", i18n.get(this, "kernelGridDS", 3, "Construct a regular grid using kernel"), layer),
            buildAdaptorButton("fr.lorvetor.openmap.dataStorage.AggregateDataStorage", "agreggate.png", i18n.get(this, "aggregateDS", 3, "Spatial aggregation"), layer),
            buildAdaptorButton("fr.lorvetor.openmap.dataStorage.DelaunayTriangulationDataStorage", "delaunay.png", i18n.get(this, "delaunayDS", 3, "Construct a Delaunay triangular mesh"), layer),
            buildAdaptorButton("fr.lorvetor.openmap.dataStorage.Contours", "contours.png", i18n.get(this, "contours", 3, "Construct isolines from a regular grid or a triangular mesh"), layer)};
    this.buttons = b;
  }

  private JComponent[] buttons;
  private JButton removeAdaptorButton;

  public JComponent[] getButtons() {
    return buttons;
  }

  public JButton getRemoveAdaptorButton() {
    return removeAdaptorButton;
  }

  /**
   * Separators in the array are hidden as well, and the remove button is toggled on its own
   * because it is not part of the array.
   */
  public void setVisible(boolean b) {
    for (int i = 0; i < buttons.length; i++) {
      buttons[i].setVisible(b);
    }
    removeAdaptorButton.setVisible(b);

  }

  /**
   * Holds the most recent join dialog, which the join listener reads after the modal call returns.
   */
  AddDataStorageConfigurationDialog dialog;

  /**
   * Build a button that stacks a new adaptor data storage on top of the
   * layer's current data storage when pressed.
   *
   * @param className the class name of the adaptor data storage
   * @param ic the icon for the button
   * @param ttip the tool tip text
   * @param layer the layer whose data storage is adapted
   * @return the button
   */
  public JButton buildAdaptorButton(String className, String ic, String ttip, final SimpleDataDisplayLayer layer) {

    JButton button = new JButton(Util.loadIcon(ic));

    button.setToolTipText(ttip);
    button.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        try {
          // The new adaptor receives the layer first and the current top storage second, so it
          // wraps the storage that was on top when the click happened.
          DataStorage ds = (DataStorage) (getDataStorageConstructor(className).newInstance(layer, layer.getDataStorageIterator().getDataStorage()));
          layer.setDataStorageIterator(new DataStorageIteratorAdapter(ds));
          // The layer is notified only after the new storage is installed, so it sees the new
          // storage as the current one.
          layer.dataStorageEvent(ds);

        } catch (Exception e) {
          // Any failure is printed and skips the two calls above, so the layer keeps its previous
          // storage; this includes a class with no two-argument constructor, where the lookup
          // returns null.
          e.printStackTrace();
        }
      }
    });

    return button;
  }

  /**
   * Retourne le premier constructeur public à deux paramètres (un
   * SimpleDataDisplayLayer puis un DataStorage sont attendus), ou null.
   *
   * @param className
   * @return
   */
  public static Constructor getDataStorageConstructor(String className) {
    // Only the number of parameters is checked, not their types, and Class.getConstructors returns
    // constructors in no particular order, so a class with several public two-argument
    // constructors may give any of them.
    try {
      Class cls = Class.forName(className);
      for (Constructor c : cls.getConstructors()) {
        Type[] params = c.getGenericParameterTypes();
        if (params.length == 2) {
          return c;
        }
      }
    } catch (Exception ex) {
      // An unknown class name is logged at SEVERE and the method then returns null.
      Logger.getLogger(AdaptorButtonArray.class.getName()).log(Level.SEVERE, null, ex);
    }

    return null;
  }
}
