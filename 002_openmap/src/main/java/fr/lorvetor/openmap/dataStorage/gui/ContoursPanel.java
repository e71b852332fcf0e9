/*
 * Swing panel that edits a Contours object: the data column, whether isolines and isopolygons are
 * built and their column names, and the list of iso values shown as spinners. The constructor
 * copies the current Contours state into the widgets. The column combo and the two checkboxes
 * write back to Contours at once, while spinner edits and the two names reach it only when
 * Validate is pressed, which rebuilds the values from the spinners and then calls initialize. The
 * isoSpinners list and contours.getContoursValues() are kept in the same order by
 * updateValuesAndGUI; add and remove change both lists.
 */
package fr.lorvetor.openmap.dataStorage.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.Contours;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ContoursPanel extends JPanel
{
	/**
	 * Model read when the panel is built and written by every listener below.
	 */
	private Contours contours;
	
    /** Panel listing isocontour values. */
    private Box isoValuesPan;
    
    /** Checkbox to activate isolines building. */
    private JCheckBox checkLines;    
    
    /** Checkbox to activate isopolygons building. */
    private JCheckBox checkPolys;    
    
    /** Names of the isolines and isopolygons columns. */
    private JTextField fieldLinesName, fieldPolysName;
    
    /**
     * One spinner per contour value; after updateValuesAndGUI its order matches both the rows in
     * isoValuesPan and the Contours value list.
     */
    private ArrayList<JSpinner> isoSpinners;
    
    protected I18n i18n = Environment.getI18n();
    
	public ContoursPanel(Contours contours) 
	{
		this.contours = contours;
		isoSpinners = new ArrayList<JSpinner>();
		
        JComboBox comboColumns = new JComboBox(contours.getDataColumnNamesForTriangularGrid());
        
        // An empty stored column name leaves the combo with no selection (index -1) instead of
        // picking the first column.
        if("".equals(contours.getDataColumnName()))
        	comboColumns.setSelectedIndex(-1);
        else
        	comboColumns.setSelectedItem(contours.getDataColumnName());

        comboColumns.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) 
            {
                Debug.message("Contours", "setDataColumnName_012 " + ((JComboBox)e.getSource()).getSelectedItem().toString());
				// Each selection change passes the chosen item's string straight to the Contours
				// object.
				contours.setDataColumnName_012(((JComboBox)e.getSource()).getSelectedItem().toString());
            }
        });
        
        JButton validateButton = new JButton(i18n.get(this, "validate", "Validate"));
        validateButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {            
                // The values are rebuilt from the spinners and the names are set before
                // initialize, so initialize sees the current edits. If this order changed, it
                // would run with stale values.
                updateValuesAndGUI();
                contours.setContourColumnName(fieldLinesName.getText());
                contours.setIsoPolyColumnName(fieldPolysName.getText());
                contours.initialize();
            }
        });
        
        JButton addIsoValueButton = new JButton(i18n.get(this, "addIso", "+"));
        JButton rmIsoValueButton = new JButton(i18n.get(this, "rmIso", "-"));
        addIsoValueButton.setBackground(Color.gray);
        rmIsoValueButton.setBackground(Color.gray);
        addIsoValueButton.setOpaque(false);
        rmIsoValueButton.setOpaque(false);
        addIsoValueButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) 
            {
            	addIsoSpinner();
            }
        });
        
        rmIsoValueButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) 
            {
            	rmIsoSpinner(); 
            }
        });
        
        JPanel validatePanel = new JPanel();
        JPanel addIsoValuePanel = new JPanel();
        validatePanel.add(validateButton);
        addIsoValuePanel.add(addIsoValueButton);
        addIsoValuePanel.add(rmIsoValueButton);
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
		JPanel wrapCombo = new JPanel();
		wrapCombo.add(comboColumns);
		add(wrapCombo);	
		
		JPanel linesPanel = new JPanel();
		JPanel polysPanel = new JPanel();
		checkLines = new JCheckBox(i18n.get(this, "withlines", "with lines"));
		fieldLinesName = new JTextField("", 15);
		checkPolys = new JCheckBox(i18n.get(this, "withpolys", "with polygons"));
		fieldPolysName = new JTextField("", 15);
		
		linesPanel.add(checkLines);
		JLabel linesLabName = new JLabel(i18n.get(this, "linename", "Lines name:"));
		linesPanel.add(linesLabName);
		linesPanel.add(fieldLinesName);
		
		polysPanel.add(checkPolys);
		JLabel polysLabName = new JLabel(i18n.get(this, "polyname", "Polygons name:"));
		polysPanel.add(polysLabName);
		polysPanel.add(fieldPolysName);
		
		add(linesPanel);
		add(polysPanel);
				
		checkLines.setSelected(contours.isWithLines());
		checkPolys.setSelected(contours.isWithPolygons());
		fieldLinesName.setText(contours.getContourColumnName());
		fieldPolysName.setText(contours.getIsoPolyColumnName());
		
		// A shared fixed size of 120 by 25 keeps the checkboxes and labels of the two rows
		// aligned.
		Dimension dim = new Dimension(120, 25);
        ComponentSizer.fixComponentSize(checkLines, dim);
        ComponentSizer.fixComponentSize(checkPolys, dim);
        ComponentSizer.fixComponentSize(linesLabName, dim);
        ComponentSizer.fixComponentSize(polysLabName, dim);
		        
        isoValuesPan = Box.createVerticalBox();
        add(isoValuesPan);
        
        for(double arg : contours.getContoursValues())
        {
        	double initial = arg;
 	       	// Spinner bounds cover the whole double range with a step of 1, so a stored 12.5
 	       	// becomes 13.5 after one up click.
 	       	JSpinner sp = new JSpinner(new SpinnerNumberModel(initial, -Double.MAX_VALUE, Double.MAX_VALUE, 1));
	        ComponentSizer.fixComponentSize(sp, new Dimension(120, 25));
	        JPanel wrapSpinner = new JPanel();
	        wrapSpinner.add(sp);
	        isoValuesPan.add(wrapSpinner);
	        isoSpinners.add(sp);
        }   

        JPanel buttonsPanel = new JPanel();
        buttonsPanel.add(validatePanel);
        
        add(addIsoValuePanel);
        add(buttonsPanel);
        // The data storage's own GUI is embedded below this panel's controls.
        add(contours.getDataStorage().getGUI());

        setBorder(BorderFactory.createTitledBorder(i18n.get(this, "contours", "Contours")));
        
        // A JCheckBox fires change events on press and rollover as well as on toggle, but each
        // call only copies the current selected state, so repeat calls set the same value.
        checkLines.addChangeListener(new ChangeListener() 
        {
            public void stateChanged(ChangeEvent event) 
            {
                contours.setWithLines(checkLines.isSelected());
            }
        });
        
        checkPolys.addChangeListener(new ChangeListener() 
        {
            public void stateChanged(ChangeEvent event) 
            {
                contours.setWithPolygons(checkPolys.isSelected());
            }
        });
	}

    /**
     * Appends a spinner starting at 1.0 and appends 1.0 to the contour values at the same time, so
     * both lists keep the same length. The new value stays unsorted until the next
     * updateValuesAndGUI.
     */
    private void addIsoSpinner()
    {
    	double step = 1.0;
    	double val = 1.0;
    	double min = -Double.MAX_VALUE;
    	double max = Double.MAX_VALUE;
    	JSpinner spinner = new JSpinner(new SpinnerNumberModel(val, min, max, step));
    	isoSpinners.add(spinner);
    	contours.getContoursValues().add(val);
    	
        ComponentSizer.fixComponentSize(spinner, new Dimension(120, 25));
        JPanel wrapSpinner = new JPanel();
        wrapSpinner.add(spinner);
        isoValuesPan.add(wrapSpinner);	
        
        // Re-lays out the panel so the new spinner row appears at once.
        updateUI();
    }
    
    /**
     * Drops the last spinner in the list and rebuilds from what is left. After a sort that is the
     * largest value; if spinners were added since, it is the most recent one. For example, with
     * values 2 and 5, adding and then removing drops the new 1.0 spinner. An empty list does
     * nothing.
     */
    private void rmIsoSpinner()
    {
    	if (isoSpinners.isEmpty())
    		return;
    	isoSpinners.remove(isoSpinners.get(isoSpinners.size()-1));
    	updateValuesAndGUI();
    }
    
    private void updateValuesAndGUI()
    {
        // Orders spinners by their numeric value, parsed from the value's string. For example,
        // spinners showing 5, 1 and 3 become 1, 3, 5.
        Collections.sort(isoSpinners, new Comparator<JSpinner>() 
        {
            public int compare(JSpinner sp1, JSpinner sp2) 
            {
            	double d1 = Double.parseDouble(sp1.getValue().toString());
            	double d2 = Double.parseDouble(sp2.getValue().toString());
            	
                return Util.compare(d1, d2);
            }
        });
        
        // Every row is removed and the same spinner objects are re-added in sorted order, each in
        // a new wrapper panel.
        isoValuesPan.removeAll();
   	 	updateUI();
        
        // The value list is cleared and refilled from the spinners, so it ends up holding exactly
        // their current values in sorted order. Any 1.0 added earlier is replaced by the spinner's
        // edited value.
        contours.getContoursValues().clear();
        
        int i = 0;
        for(JSpinner sp : isoSpinners)
        {
	        JPanel wrapSpinner = new JPanel();
	        wrapSpinner.add(sp);
	        isoValuesPan.add(wrapSpinner);
	        
	        double d = Double.parseDouble(sp.getValue().toString());
	        
	        contours.getContoursValues().add(d);
	        i++;
        }
		
        updateUI();
    }
}
