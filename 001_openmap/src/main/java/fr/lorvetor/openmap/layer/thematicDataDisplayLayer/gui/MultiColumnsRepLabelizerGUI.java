/*
 * Extends the label settings panel for a multi-column labelizer with two more checkboxes, one tied
 * to setDisplayOnlyMaxValue and one to setDisplayCriteria, each writing into the labelizer when
 * toggled. They are built in the overridden createOnOffPanel. The superclass constructor reaches
 * that method through createTextAndFontPanel only when the labelizer is not always on, so the
 * checkboxes exist only in that case.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MultiColumnsRepLabelizer;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class MultiColumnsRepLabelizerGUI extends LabelizerGUI {

    private JCheckBox displayOnlyMaxValueButtonCB;
    private JCheckBox displayCriteriaCB;

    public MultiColumnsRepLabelizerGUI(MultiColumnsRepLabelizer labelizer, DataStorageIterator dsi) {
        super(labelizer, dsi);
    }
    
    public void setEnabled(boolean b) {
        // The max-value box is null when the labelizer is always on, and its enabled state follows
        // the labelizer's on/off flag rather than b.
        if (displayOnlyMaxValueButtonCB != null) {
            displayOnlyMaxValueButtonCB.setEnabled(((MultiColumnsRepLabelizer)getLabelizer()).isOnOff());
        }
        super.setEnabled(b);
    }
    
    protected void createOnOffPanel() {
        super.createOnOffPanel();
        JComponent onOffPanel = getOnOffPanel();
        
        Box box = Box.createHorizontalBox();
	// Adding onOffCB to the box moves it out of its place in the on/off panel, so the main
	// checkbox and the max-value checkbox share one row.
	box.add(onOffCB);
	I18n i18n = Environment.getI18n();
        displayOnlyMaxValueButtonCB = new JCheckBox(
	        i18n.get(this, "displayOnlyMaxValue", "Display Only Max Value"));
        displayOnlyMaxValueButtonCB.setSelected(((MultiColumnsRepLabelizer)getLabelizer()).displayOnlyMaxValue());
	displayOnlyMaxValueButtonCB.addItemListener(new ItemListener() {
		public void itemStateChanged(ItemEvent ie) {
		    ((MultiColumnsRepLabelizer)getLabelizer()).setDisplayOnlyMaxValue(((JCheckBox)ie.getSource()).isSelected());
		}
	    });
	box.add(displayOnlyMaxValueButtonCB);
	box.setAlignmentX(Component.LEFT_ALIGNMENT);

	onOffPanel.add(box);
        
        displayCriteriaCB = new JCheckBox(
	        i18n.get(this, "displayCriteria", "Display criteria"));
        displayCriteriaCB.setSelected(((MultiColumnsRepLabelizer)getLabelizer()).displayCriteria());
	displayCriteriaCB.addItemListener(new ItemListener() {
		public void itemStateChanged(ItemEvent ie) {
		    ((MultiColumnsRepLabelizer)getLabelizer()).setDisplayCriteria(((JCheckBox)ie.getSource()).isSelected());
		}
	    });
	// The criteria checkbox sits on its own row below, left aligned like the box so the vertical
	// layout lines them up.
	displayCriteriaCB.setAlignmentX(Component.LEFT_ALIGNMENT);

	onOffPanel.add(displayCriteriaCB);    
    }

    
}
