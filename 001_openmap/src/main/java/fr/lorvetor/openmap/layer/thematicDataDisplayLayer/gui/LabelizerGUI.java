/*
 * Builds the Swing controls that edit a SimpleLabelizer's label settings: an optional on/off
 * checkbox, a data column list for Labelizer instances, a font row that opens a FontDialog, a
 * rotation spinner and a preview field, plus font sizing and offset panels supplied by the
 * labelizer's own helpers. Each control writes its change into the labelizer and calls refresh,
 * while refreshGUI copies the labelizer's state back into the controls. The constructor builds the
 * panels in a fixed order, and callers place them through the getters.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Labelizer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.SimpleLabelizer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Label;
import fr.lorvetor.openmap.util.FontDialog;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LabelizerGUI {

    private JComponent offseterPanel;
    private JComponent onOffPanel;
    private SimpleLabelizer labelizer;
    /**
     * Created in createFontPanel only for a Labelizer, otherwise by refreshGUI through
     * initDataList, so it is non-null once construction ends; setEnabled treats null as not yet
     * built.
     */
    protected DataColumnNameList dataList;

    private JButton policeLabel;
    private JTextField previewTF;
    private FontDialog fontDialog;
    private JButton fontButton;
    private JSpinner rotationSpinner;

    /**
     * Stays null when the labelizer is always on, because createOnOffPanel is then skipped.
     */
    protected JCheckBox onOffCB;
    private JComponent fontSizeScalePanel;
    private JComponent textAndFontConfPanel;

    public JComponent getOnOffPanel() {
        return onOffPanel;
    }

    public JComponent getFontSizeScalePanel() {
        return fontSizeScalePanel;
    }
    
    public JComponent getTextAndFontPanel() {
        return textAndFontConfPanel;
    }
    
    public JComponent getOffseterPanel() {
        return offseterPanel;
    }

    public SimpleLabelizer getLabelizer() {
        return labelizer;
    }

    public LabelizerGUI(SimpleLabelizer labelizer, DataStorageIterator dsi) {
        this.labelizer = labelizer;
        fontSizeScalePanel = new FontSizerPanel(labelizer.getFontSizer());
        // createTextAndFontPanel calls createOnOffPanel, so a subclass override of it runs here,
        // before the subclass constructor body.
        createTextAndFontPanel();
        offseterPanel = labelizer.getOffseter().getGUI(dsi);
    }
    
    public void setEnabled(boolean b) {
        if (dataList == null) {
            return;
        }
        dataList.setEnabled(b);
        fontButton.setEnabled(b);
        previewTF.setEnabled(b);
        rotationSpinner.setEnabled(b);
        labelizer.getOffseter().setEnabled(b);
        fontSizeScalePanel.setEnabled(b);
    }

    /**
     * The first call builds a list bound to the labelizer's visu and current column. Later calls
     * re-initialise the existing list, so a list now exists even when createFontPanel placed no
     * data row.
     */
    private void initDataList() {
        if (dataList == null) {
            dataList = new DataColumnNameList(labelizer.getVisu(), 
                    labelizer.getDataColumnName());
        }
        else {
            dataList.init();
        }
    }
    
    /** create a generic panel to set the on/off checkbox and sets
 this to the north. Following this, call createFontPanel to add
 data column, font settings to the center of the graphical
 component.*/
    protected void createTextAndFontPanel() {
	// The container must exist before the two builders below add to it. refreshGUI runs last
	// because it reads the label button, preview field, spinner and dialog that createFontPanel
	// creates.
	textAndFontConfPanel = new JPanel(new BorderLayout());
	if (!getLabelizer().isAlwaysOn()) {
	    createOnOffPanel();
	}
	createFontPanel();
	refreshGUI();
    }

    protected void createOnOffPanel () {
	I18n i18n = Environment.getI18n();
	onOffPanel = Box.createVerticalBox();
	onOffCB = new JCheckBox(
	        i18n.get(this, "onOff", "Add a label"));
	onOffCB.setSelected(getLabelizer().isOnOff());
	onOffCB.addItemListener(new ItemListener() {
		public void itemStateChanged(ItemEvent ie) {
		    getLabelizer().setOnOff(((JCheckBox)ie.getSource()).isSelected());
		}
	    });

	onOffPanel.add(Box.createRigidArea(new Dimension(2, 2)));
	onOffPanel.add(onOffCB);
	textAndFontConfPanel.add(onOffPanel, BorderLayout.NORTH);
    }

    protected void createFontPanel() {
        I18n i18n = Environment.getI18n();
	JComponent textAndFontPanel = Box.createVerticalBox();
	textAndFontConfPanel.add(textAndFontPanel, BorderLayout.CENTER);
        
        // Only a Labelizer gets a data column row; other SimpleLabelizers start with the font row.
        if (getLabelizer() instanceof Labelizer) {
        
            JPanel dataPanel = new JPanel();
            dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.X_AXIS));
	    
            dataPanel.add(new JLabel(i18n.get(Label.class, "dataColumnName", "Data Column Name: ")));
            dataList = new DataColumnNameList(labelizer.getVisu(), labelizer.getDataColumnName());
            dataPanel.add(dataList);
            
            textAndFontPanel.add(dataPanel);
        }

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        Border border = new EmptyBorder(2, 6, 2, 6);
        panel.setBorder(border);
    
        policeLabel = new JButton();
        panel.add(policeLabel, BorderLayout.CENTER);

        // The dialog is seeded once from the labelizer; afterwards the spinner listener and
        // refreshGUI keep its rotation and colour in step.
        fontDialog = new FontDialog(getLabelizer().getFont(), getLabelizer().getFontColor(), 
                getLabelizer().getAlignment(), getLabelizer().getRotationAngle());

        fontButton = new JButton("", Util.loadIcon("visu/fonts.png"));
        ComponentSizer.fixComponentSize(fontButton, new Dimension(25, 25));
        // Shared by the icon button and the text button. It reads the dialog's result right after
        // setVisible returns. Only when the dialog was not cancelled does it copy font, colour,
        // alignment and angle into the labelizer, redraw through refresh, then update the label
        // text, preview and spinner through refreshGUI.
        ActionListener actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                fontDialog.setVisible(true);
                if (!fontDialog.isCanceled()) {
                    getLabelizer().setFont(fontDialog.getSelectedFont());
                    getLabelizer().setFontColor(fontDialog.getFontColor());
                    getLabelizer().setAlignment(fontDialog.getJustify());
                    getLabelizer().setRotationAngle(fontDialog.getRotationAngle());
                    getLabelizer().refresh();
                    refreshGUI();
                }
            }
        };
        fontButton.setBackground(Color.WHITE);
        fontButton.setOpaque(false);
        fontButton.setBorder(null);
        fontButton.addActionListener(actionListener);

        policeLabel.setBackground(Color.WHITE);
        policeLabel.setOpaque(false);
        policeLabel.setBorder(null);
        policeLabel.addActionListener(actionListener);
        
        panel.add(fontButton, BorderLayout.EAST);
    
        textAndFontPanel.add(panel);

        JPanel rotPanel = new JPanel();
        rotPanel.add(new JLabel(i18n.get(FontDialog.class, "angle", "Rotation Angle (degrees): ")));
        // Angles range from -360 to 360 in steps of 1, starting from the labelizer's current
        // angle.
        rotationSpinner = new JSpinner(new SpinnerNumberModel(getLabelizer().getRotationAngle(), -360.0, 360.0, 1.0));
        rotationSpinner.addChangeListener(new ChangeListener() { 
                public void stateChanged(ChangeEvent ce) {
                    double angle = ((Double)(Double)((JSpinner)ce.getSource()).getValue()).doubleValue();
                    getLabelizer().setRotationAngle(angle);
                    // The dialog gets the same angle so that confirming it later does not bring
                    // back the old rotation.
                    fontDialog.setRotationAngle(angle);
                    getLabelizer().refresh();
                }
            });
        rotPanel.add(rotationSpinner);
        textAndFontPanel.add(rotPanel);

        JPanel previewPanel = new JPanel();
        previewPanel.setLayout(new BorderLayout());
        previewPanel.setBorder(new TitledBorder(i18n.get(FontDialog.class, "preview", "Preview")));
        // Sample text whose font, colour and alignment refreshGUI sets to match the labelizer.
        previewTF = new JTextField(i18n.get(LabelizerGUI.class, "preview.text", "0123 abcd ABCD"));
        ComponentSizer.fixComponentSize(previewTF, new Dimension(300, 25));
        previewPanel.add(previewTF, BorderLayout.CENTER);
        textAndFontPanel.add(previewPanel);

    }

    /**
     * Copies the labelizer's current settings into the widgets; for a Serif font of size 12 and
     * the default text, the button reads "Font  Serif 12  ".
     */
    public void refreshGUI() {
        I18n i18n = Environment.getI18n();
        Font font = getLabelizer().getFont();
        policeLabel.setText(i18n.get(FontDialog.class, "font", "Font") + 
                            "  " + font.getName() + " " + font.getSize() + "  ");
        previewTF.setFont(font);
        previewTF.setForeground(getLabelizer().getFontColor());
        previewTF.setHorizontalAlignment(FontDialog.getJTextFieldAlignmentFromOMTextAlignment(getLabelizer().getAlignment()));
        // When the angle differs, setting it fires the spinner's listener, which writes the same
        // angle back to the labelizer and dialog and refreshes once more.
        rotationSpinner.setValue(getLabelizer().getRotationAngle());
        fontDialog.setFontColor(getLabelizer().getFontColor());
        initDataList();
    }

}
