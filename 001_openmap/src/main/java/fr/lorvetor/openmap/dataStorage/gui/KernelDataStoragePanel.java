/*
 * Extends the grid storage form with a kernel type chooser and a radius spinner placed under the
 * inherited top panel, and hides the aggregate function column. The superclass constructor calls
 * the overridden buildTopPanel, so gridDS is already set when it runs. Both new controls write
 * their values straight into the KernelGridDataStorage.
 */
package fr.lorvetor.openmap.dataStorage.gui;

import fr.lorvetor.openmap.dataStorage.KernelGridDataStorage;
import fr.lorvetor.openmap.dataStorage.KernelGridDataStorage.KernelType;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 
 * This panel is used to configure a kernel grid data storage.
 * 
 * This class adds specific fields to the grid panel to configure the kernel type and radius.
 *
 */
@SuppressWarnings("unchecked")
public class KernelDataStoragePanel extends GridDataStoragePanel {
    
    protected JComboBox<KernelType> comboKernel;
    protected JSpinner spinRadius;
    
    public KernelDataStoragePanel(KernelGridDataStorage ds) {
    	// Passing false leaves the attribute table without its aggregate function column.
    	super(ds, false);
    }
    
    @Override
    protected JComponent buildTopPanel() {
    	Box wrap = Box.createVerticalBox();
    	// The inherited controls stay on top, with the kernel row stacked beneath them.
    	wrap.add(super.buildTopPanel());
    	
    	final JPanel pan = new JPanel();
        
        // combo box associated with the kernel to apply
        comboKernel = new JComboBox<KernelType>(KernelType.values());
        // The current kernel is selected before the listener is added, so this selection does not
        // write back.
        comboKernel.setSelectedItem(((KernelGridDataStorage)gridDS).getKernelType());
        comboKernel.addItemListener(
                new ItemListener() {
            
                    // Runs for both the deselect and the select event of a change, each time
                    // storing the item now selected.
                    public void itemStateChanged(ItemEvent event) {
                    	((KernelGridDataStorage)gridDS).setKernelType((KernelType) comboKernel.getSelectedItem());
                    }
                });
        pan.add(new JLabel(i18n.get (KernelDataStoragePanel.class, "kernel", "Kernel")));
        pan.add(comboKernel);
        
        // spinner for the radius 
        pan.add(new JLabel(i18n.get (KernelDataStoragePanel.class, "radius", "Radius")));
        // Radius runs from 0 to 90 in steps of 0.1; an initial radius outside that range makes
        // SpinnerNumberModel throw IllegalArgumentException.
        spinRadius = new JSpinner(new SpinnerNumberModel(((KernelGridDataStorage)gridDS).getRadius(), 0.0, 90.0, 0.1));
        spinRadius.addChangeListener(
            new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
            	((KernelGridDataStorage)gridDS).setRadius(((Double)spinRadius.getValue()).floatValue());
            }
            });
        
        pan.add(spinRadius);
        
        wrap.add(pan);
        
        return wrap;
    }
}
