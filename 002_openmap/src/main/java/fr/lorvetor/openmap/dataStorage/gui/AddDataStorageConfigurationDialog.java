/*
 * A modal wizard that joins a second data storage to a given one. refresh rebuilds the content
 * pane for the current step: 1 picks the given storage's join column, 2 picks a storage class, 3
 * shows the new storage's own setup GUI and waits for it to report ready, 4 picks the new
 * storage's join column, and 5 offers Finish. Each step starts with Next disabled until a choice
 * is made, and Next or Back changes dialogStep and calls refresh. Finish builds a DualDataStorage
 * from both storages and both columns. Closing, Cancel and Finish all end in cancelDialog, which
 * sets step 0 and hides the dialog.
 */
package fr.lorvetor.openmap.dataStorage.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.dataStorage.DualDataStorage;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.propertyEditor.DataStoragePropertyEditor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <code>Dialog</code> that allows the user to join a new <code>DataStorage</code>
 * to a given <code>DataStorage</code>. It consists of multiple
 * steps in which the user is asked for the configuration options of the
 * new <code>DataStorage</code>. The new <code>DataStorage</code>
 * is joined to the main data table on selected keys that are asked
 * in two steps of the dialog.
 */
public class AddDataStorageConfigurationDialog extends JDialog
        implements DataStorageListener {

  /**
   * The first join column belongs to jds, the main storage passed in, and the second belongs to
   * ds, the storage created at step 3.
   */
  private String firstJoinColumnName;
  private String secondJoinColumnName;
  private String dsClassName;
  private DataStorage ds;
  protected void setFirstJoinColumnName(String s) {
    Debug.message("DataStorage", "### First Join Column Name: " + s);
    firstJoinColumnName = s;
  }

  protected void setSecondJoinColumnName(String s) {
    Debug.message("DataStorage", "### Second Join Column Name: " + s);
    secondJoinColumnName = s;
  }

  protected void setDSClassName(String s) {
    Debug.message("DataStorage", "### New Data Storage Class Name: " + s);
    dsClassName = s;
  }
  /**
   * A fresh storage replaces ds each time step 3 is shown, and this dialog is passed as its
   * DataStorageListener so the storage can report readiness back.
   */
  protected DataStorage createDataStorage() {
    return (ds = Util.createDataStorage(dsClassName, this));
  }
  private DualDataStorage newDS = null;
  private JButton nextButton;
  private JButton backButton;

  public DataStorage getNewDS() {
    return newDS;
  }

  /**
   * Step 3 leaves Next disabled and sets no listener of its own, so a ready event from the new
   * storage is what lets the user move on to step 4.
   */
  public void dataStorageEvent(DataStorage source) {
    Debug.message("DataStorage",
        "[AddDataStorageConfigurationDialog:] dataStorageEvent <== " + source);
    if (source.isReady()) {
      nextButton.setEnabled(true);
    }
  }

  /**
   * Indicates the current step of the form (starting from 1, 0 when canceled).
   */
  private int dialogStep = 1;
  protected I18n i18n = Environment.getI18n();

  private JPanel navigationPanel = new JPanel();
  private JPanel panel;
  private DataStorage jds;

  public AddDataStorageConfigurationDialog(DataStorage jds, JFrame frame) {
    // The true flag makes the dialog modal, which is what lets the join button read getNewDS right
    // after setVisible returns; the fixed title is then replaced by the localized one.
    super(frame, "Join a New Data Storage", true);
    setTitle(i18n.get(AdaptorButtonArray.class, "addDS", "Join a New Data Storage"));
    this.jds = jds;

    this.panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
    setContentPane(panel);

    // Closing the window is routed through cancelDialog so it sets step 0 the same way Cancel
    // does, instead of only hiding the dialog.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {

      @Override
      public void windowClosing(WindowEvent we) {
        cancelDialog();
      }
    });

    nextButton = new JButton(i18n.get(this, "next", "Next >"));
    nextButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        nextStep();
      }
    });

    backButton = new JButton(i18n.get(this, "back", "Back <"));
    backButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        previousStep();
      }
    });

    JButton cancelButton = new JButton(i18n.get(this, "cancel", "Cancel"));
    cancelButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        cancelDialog();
      }
    });

    navigationPanel.add(backButton);
    navigationPanel.add(nextButton);
    navigationPanel.add(cancelButton);
    // refresh needs both navigation buttons, so it runs last; it builds the step 1 screen.
    refresh();
  }

  protected void addToDialogPanel(Component c) {
    panel.add(c);
  }

  /**
   * This also removes the navigation panel, which refresh adds back at the end.
   */
  protected void whipeDialogPanel() {
    panel.removeAll();
  }

  protected void nextStep() {
    // No upper bound is checked here; on step 5 refresh leaves Next disabled, so Finish is the way
    // forward.
    dialogStep++;
    refresh();
  }

  protected void previousStep() {
    // Back never goes below step 1, though refresh still rebuilds the screen.
    if (dialogStep > 1) {
      dialogStep--;
    }
    refresh();
  }

  protected void cancelDialog() {
    // Step 0 marks the dialog as closed, and hiding it ends the caller's modal wait.
    dialogStep = 0;
    setVisible(false);
  }

  protected void finishDialog() {
    // Arguments pair each storage with its own join column: the main table with the first key, the
    // new storage with the second.
    newDS = new DualDataStorage(jds, firstJoinColumnName, ds,
            secondJoinColumnName);
    newDS.refresh();
    cancelDialog();
  }

  public void refresh() {
    Debug.message("DataStorage", "### JoinedDataStorageDialogPanel step "
            + dialogStep);
    Component component;
    whipeDialogPanel();

    // Titles: "Step 1", "Step 2", ...
    if (dialogStep > 0) {
      JLabel stepLabel = new JLabel(i18n.get(this, "step" + dialogStep, "Step " + dialogStep));
      addToDialogPanel(stepLabel);
    }
    // Back is offered only from step 2 onward, and Next starts disabled on every screen so each
    // step must re-enable it.
    backButton.setEnabled(dialogStep > 1);
    nextButton.setEnabled(false);
    getRootPane().setDefaultButton(nextButton);

    switch (dialogStep) {
      case 0: // Dialog Canceled
        return;
      case 1: { // First Join Key Selection
        JComboBox jcn1ComboBox = new JComboBox(jds.getDefaultDataTableModel()
                .getDataColumnNames());
        // When the user comes back to step 1 the earlier choice is preselected, and Next is
        // enabled at once only if a column was already chosen.
        jcn1ComboBox.setSelectedIndex(jds.getDefaultDataTableModel().
                getIndexForColumnName(firstJoinColumnName));
        nextButton.setEnabled(firstJoinColumnName != null);
        jcn1ComboBox.addActionListener(new ActionListener() {

          public void actionPerformed(ActionEvent e) {
            int index = ((JComboBox) e.getSource()).
                    getSelectedIndex();
            if (index >= 0) {
              // The table model's real column name for the index is stored, rather than the text
              // shown in the combo box.
              setFirstJoinColumnName(jds.
                      getDefaultDataTableModel().
                      getRealColumnName(index));
              nextButton.setEnabled(true);
            }
          }
        });
        JPanel panel = new JPanel();
        panel.add(jcn1ComboBox);
        component = panel;
        addToDialogPanel(component);
        break;
      }
      case 2: { // New Data Source Type Selection
        // Liste de tous les dataStorages chargés
        JComboBox dsClassNameComboBox =
                new JComboBox(DataStoragePropertyEditor.
                dataStoragesNameList);
        // Index -1 leaves nothing selected, so the user must pick a type; the chosen index then
        // maps into the parallel class name list below.
        dsClassNameComboBox.setSelectedIndex(-1);
        dsClassNameComboBox.addActionListener(new ActionListener() {

          public void actionPerformed(ActionEvent e) {
            int index = ((JComboBox) e.getSource()).
                    getSelectedIndex();
            if (index >= 0) {
              setDSClassName(DataStoragePropertyEditor.
                      dataStoragesClassNameList[index]);
              nextButton.setEnabled(true);
            }
          }
        });
        JPanel panel = new JPanel();
        panel.add(dsClassNameComboBox);
        component = panel;
        addToDialogPanel(component);
        break;
      }
      case 3: { // New Data Source Configuration
        // The new storage's own GUI collects its configuration; leaving and coming back builds a
        // new storage again.
        component = createDataStorage().getGUI();
        addToDialogPanel(component);
        // Pas d'action, ici patienter this.dataStorageEvent()
        break;
      }
      case 4: { // Second Join Key Selection
        JComboBox jcn2ComboBox = new JComboBox(ds.getDefaultDataTableModel()
                .getDataColumnNames());

        // Nothing is preselected here, so returning to step 4 means choosing the second column
        // again.
        jcn2ComboBox.setSelectedIndex(-1);
        jcn2ComboBox.addActionListener(new ActionListener() {

          public void actionPerformed(ActionEvent e) {
            int index =
                    ((JComboBox) e.getSource()).getSelectedIndex();
            if (index >= 0) {
              setSecondJoinColumnName(ds.
                      getDefaultDataTableModel().
                      getRealColumnName(index));
              nextButton.setEnabled(true);
            }
          }
        });
        JPanel panel = new JPanel();
        panel.add(jcn2ComboBox);
        component = panel;
        addToDialogPanel(component);
        break;
      }
      case 5: { // Finish Confirmation
        JButton okButton = new JButton(i18n.get(this, "finish", "Finish"));
        okButton.addActionListener(new ActionListener() {

          public void actionPerformed(ActionEvent e) {
            finishDialog();
          }
        });
        JPanel panel = new JPanel();
        panel.add(okButton);
        component = panel;
        addToDialogPanel(component);
        // On the last step Enter triggers Finish instead of the disabled Next button.
        getRootPane().setDefaultButton(okButton);
      }
      default:
        break;
    }
    // Adding the navigation panel last keeps it below the step content, and pack resizes the
    // dialog to fit each step's screen.
    addToDialogPanel(navigationPanel);
    pack();
  }
}
