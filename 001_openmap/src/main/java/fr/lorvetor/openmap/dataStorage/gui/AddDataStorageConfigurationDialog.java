/*
 * Runs a modal, step-by-step wizard that joins the data storage passed to the constructor with a
 * second storage that the user picks and configures. The dialogStep counter drives refresh(),
 * which clears the content pane and rebuilds it for the current step: step 1 picks the first join
 * column, step 2 the storage class, step 3 shows that storage's GUI, step 4 picks the second join
 * column, and step 5 offers Finish. Next is disabled on each rebuild and is re-enabled by a combo
 * selection or by dataStorageEvent from the new storage. finishDialog stores a DualDataStorage in
 * newDS, which the caller reads through getNewDS once the modal dialog has been hidden.
 */
package fr.lorvetor.openmap.dataStorage.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.dataStorage.DualDataStorage;
import fr.lorvetor.openmap.dataStorage.RemovableDataStorage;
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
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A user dialog
 */
public class AddDataStorageConfigurationDialog extends JDialog implements DataStorageListener {

    /**
     * DataStorage object
     */
    private DataStorage jds;
    /**
     * Steps 1 to 5 are the wizard pages; 0 marks the dialog as finished or cancelled, and refresh
     * then stops without rebuilding.
     */
    private int dialogStep = 1;
    protected I18n i18n = Environment.getI18n();

    // Join 1
    private String firstJoinColumnName;

    /**
     * Join 1
     * @param s
     */
    protected void setFirstJoinColumnName(String s) {
        Debug.message("DataStorage", "### First Join Column Name: " + s);
        this.firstJoinColumnName = s;
    }

    // Join 2
    private String secondJoinColumnName;

    /**
     * Join 2
     * @param s
     */
    protected void setSecondJoinColumnName(String s) {
        Debug.message("DataStorage", "### Second Join Column Name: " + s);
        this.secondJoinColumnName = s;
    }

    /**
     * Class used by createDataStorage; step 2 replaces it through setDSClass.
     */
    private DataStoragePropertyEditor.DataStorageClass dsClass = DataStoragePropertyEditor.DataStorageClass.SHAPE;

    /**
     * Set the current Data Storage Class
     * @param cl a Data Storage Class
     */
    protected void setDSClass(DataStoragePropertyEditor.DataStorageClass cl) {
        Debug.message("DataStorage", "### New Data Storage Class Name: " + cl);
        // Choosing a different class drops the storage built earlier, so step 3 builds a fresh
        // one; choosing the same class again keeps that storage and its settings.
        if (cl != this.dsClass) {
            this.ds = null;
        }
        this.dsClass = cl;
    }


    private DataStorage ds;

    /**
     * Create a new Data Storage
     * @return  a new Data Storage
     */
    protected DataStorage createDataStorage() {
        // Registering this dialog as the listener lets the new storage call dataStorageEvent,
        // which enables Next in step 3 once the storage is ready.
        ds = Util.createDataStorage(dsClass.getClassName(), this);
        return ds;
    }

    /**
     * Set only in finishDialog, so getNewDS returns null after Cancel or after the window is
     * closed.
     */
    private DualDataStorage newDS = null;

    /**
     * @return the new Data Storage
     */
    public RemovableDataStorage getNewDS() {
        return this.newDS;
    }

    /**
     * Only ever enables Next, never disables it; refresh turns it off again on the next page
     * change.
     */
    public void dataStorageEvent(DataStorage source) {
        Debug.message("DataStorage", "[AddDataStorageConfigurationDialog:] dataStorageEvent <== " + source);
        if (source.isReady()) {
            nextButton.setEnabled(true);
        }
    }

    private JButton nextButton, backButton;
    private JPanel navigationPanel = new JPanel();
    private JPanel panel;

    /**
     * a Data Storage Configuration Dialog constructor
     * @param jds a DataStorage object
     * @param frame a graphic frame
     */
    public AddDataStorageConfigurationDialog(DataStorage jds, JFrame frame) {
        // Modal, so the caller's setVisible(true) blocks until cancelDialog hides the dialog, and
        // getNewDS can be read right after that.
        super(frame, "Join a New Data Storage", true);

        this.setTitle(i18n.get(AdaptorButtonArray.class, "addDS", "Join a New Data Storage"));
        this.jds = jds;
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        this.setContentPane(panel);
        // The close box is routed through cancelDialog, so closing the window also resets the step
        // to 0.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                cancelDialog();
            }
        });

        nextButton = new JButton(i18n.get(this, "next", "Next >"));
        nextButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                nextStep();
            }
        });

        backButton = new JButton(i18n.get(this, "back", "Back <"));
        backButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                previousStep();
            }
        });

        JButton cancelButton = new JButton(i18n.get(this, "cancel", "Cancel"));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelDialog();
            }
        });

        navigationPanel.add(backButton);
        navigationPanel.add(nextButton);
        navigationPanel.add(cancelButton);

        // Must come after the buttons are built, because refresh enables and disables them.
        this.refresh();
    }

    /**
     * Add to Dialog Panel
     * @param c a Component
     */
    protected void addToDialogPanel(Component c) {
        panel.add(c);
    }

    /**
     * Whipe Dialog Panel
     */
    protected void whipeDialogPanel() {
        panel.removeAll();
    }

    /** Go to next step. */
    protected void nextStep() {
        dialogStep++;
        refresh();
    }

    /** Go to previous step. */
    protected void previousStep() {
        // Keeps the step from going below 1; Back is also disabled on step 1.
        if (dialogStep > 1) {
            dialogStep--;
        }
        refresh();
    }

    /** Leave and tell the parent that we were canceled. */
    protected void cancelDialog() {
        // Hiding the dialog releases the caller blocked in setVisible(true).
        dialogStep = 0;
        setVisible(false);
    }

    /** Create the joined data storage and leave. */
    protected void finishDialog() {
        // The first storage and column come from step 1, the second from steps 2 to 4;
        // cancelDialog is then used only to close, and newDS keeps its value.
        newDS = new DualDataStorage(jds, firstJoinColumnName, ds, secondJoinColumnName);
        cancelDialog();
    }

    /**
     * Refresh the dialog box
     */
    public void refresh() {
        Debug.message("DataStorage", "### JoinedDataStorageDialogPanel step " + dialogStep);
        // The whole pane is rebuilt on each call; the shared navigationPanel is added again as the
        // last row at the end.
        whipeDialogPanel();
        if (dialogStep > 0) {
            JLabel stepLabel = new JLabel(i18n.get(this, "step" + dialogStep, "Step " + dialogStep));
            addToDialogPanel(stepLabel);
        }
        backButton.setEnabled(dialogStep > 1);
        // Each step starts with Next off, and turns it on only after a valid choice.
        nextButton.setEnabled(false);
        getRootPane().setDefaultButton(nextButton);

        switch (dialogStep) {
            case 0:
                return;
            case 1: { // Add a combo box to select the join column
                JComboBox<String> jcn1ComboBox = new JComboBox(jds.getDefaultDataTableModel().getDataColumnNames());
                // When the user comes back from step 2, this reselects the column chosen before.
                jcn1ComboBox.setSelectedIndex(jds.getDefaultDataTableModel().getIndexForColumnName(firstJoinColumnName));
                // Next is usable straight away only if a first column has already been chosen on
                // an earlier visit.
                nextButton.setEnabled(firstJoinColumnName != null);
                jcn1ComboBox.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        int index = ((JComboBox) e.getSource()).getSelectedIndex();
                        if (index >= 0) {
                            // The real column name, not the displayed one, is what DualDataStorage
                            // receives.
                            setFirstJoinColumnName(jds.getDefaultDataTableModel().getRealColumnName(index));
                            nextButton.setEnabled(true);
                        }
                    }
                });
                JPanel panel = new JPanel();
                panel.add(jcn1ComboBox);
                addToDialogPanel(panel);
                break;
            }
            case 2: {   // Add a combo box for data storage class selection
                JComboBox<DataStoragePropertyEditor.DataStorageClass> dsClassNameComboBox = new JComboBox(DataStoragePropertyEditor.DataStorageClass.values());
                // Nothing is preselected, so the user must make a pick, which fires the listener
                // and sets dsClass.
                dsClassNameComboBox.setSelectedIndex(-1);
                dsClassNameComboBox.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        Object o = ((JComboBox) e.getSource()).getSelectedItem();
                        if (o != null) {
                            setDSClass((DataStoragePropertyEditor.DataStorageClass) o);
                            nextButton.setEnabled(true);
                        }
                    }
                });
                JPanel panel = new JPanel();
                panel.add(dsClassNameComboBox);
                addToDialogPanel(panel);
                break;
            }
            case 3: { // Add the data storage GUI, if available
                JComponent component = null;
                try {
                    // Reuses the storage kept by setDSClass; otherwise createDataStorage builds
                    // one. Next then waits for dataStorageEvent to report the storage ready.
                    component = ds != null ? ds.getGUI() : createDataStorage().getGUI();
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the GUI cannot be built, a "not available" label takes its place and Next
                    // stays off unless the storage later reports ready.
                    component = new JPanel();
                    component.add(new JLabel(dsClass + " " + i18n.get(DataStoragePropertyEditor.class, "notAvailable", "not available")));
                }
                addToDialogPanel(component);
                break;
            }
            case 4: { // Add a combo box to select the join column
                // With no storage or no table model the list is empty, so no selection can be made
                // and Next stays disabled.
                JComboBox<String> jcn2ComboBox = new JComboBox(ds != null && ds.getDefaultDataTableModel() != null
                        ? ds.getDefaultDataTableModel().getDataColumnNames() : new String[0]);
                jcn2ComboBox.setSelectedIndex(-1);
                jcn2ComboBox.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        int index = ((JComboBox) e.getSource()).getSelectedIndex();
                        if (index >= 0) {
                            // The second column is resolved against the storage built in step 3,
                            // the same one finishDialog joins.
                            setSecondJoinColumnName(ds.getDefaultDataTableModel().getRealColumnName(index));
                            nextButton.setEnabled(true);
                        }
                    }
                });
                JPanel panel = new JPanel();
                panel.add(jcn2ComboBox);
                addToDialogPanel(panel);
                break;
            }
            case 5: {  // Finish the configuration
                JButton okButton = new JButton(i18n.get(this, "finish", "Finish"));
                okButton.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        finishDialog();
                    }
                });
                JPanel panel = new JPanel();
                panel.add(okButton);
                addToDialogPanel(panel);
                // Finish replaces the disabled Next as the default button, so pressing Enter
                // finishes the wizard.
                getRootPane().setDefaultButton(okButton);
                break;
            }
        } // end of the switch
        addToDialogPanel(navigationPanel);

        // Resizes the dialog to fit the content of the new step.
        pack();
    }

}
