/*
 * Shows one labelled combo box for each entry of labels, and each combo picks an attribute name
 * from a shared list of choices. Building the rows reads the current names from AttributesNames.
 * Any selection change calls refresh, which writes the choices back position by position and tells
 * AttributesNames to refresh. setAvailableNames replaces the choices and rebuilds the rows through
 * refreshPanel.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.AttributesNames;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.BoxPlot;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AttributesPanel extends JPanel {

	protected AttributesNames attributesNames;
	
	protected List<JComboBox<String>> combos;
	protected Vector<String> available;
	protected ItemListener itml;
	protected String[] labels;
	protected JComponent panAttributes;
	
	public AttributesPanel(AttributesNames attributesNames, String[] labels) {
		setLayout(new BorderLayout());
		this.attributesNames = attributesNames;
		this.labels = labels;
		createAttributesPanel();
		add(panAttributes);
		
	}

	/**
	 * May run again through refreshPanel; the horizontal box is kept, while a new listener and a
	 * new combo list replace the old ones.
	 */
	public void createAttributesPanel() { 
		if(this.panAttributes == null) {
			this.panAttributes = Box.createHorizontalBox();
		}
		Box box = Box.createVerticalBox();
		this.combos = new ArrayList<JComboBox<String>>(this.labels.length);
		if(this.available == null)
			this.available = new Vector<String>();
		
		itml = new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				refresh();
			}
		};
		
		final I18n i18n = Environment.getI18n();
		
		for(int i=0; i<this.labels.length; i++) {
			JComboBox<String> combo = new JComboBox<String>();
			this.combos.add(combo);
			for(String a : available) {
				combo.addItem(a);
			}
			if(!this.attributesNames.getName(i).equals("")) {
				combo.addItem(attributesNames.getName(i));
				combo.setSelectedItem(attributesNames.getName(i));
			}
			ComponentSizer.fixComponentSize(combo, new Dimension(150, 20));
			// Attached after the items are added so filling the combo does not call refresh.
			combo.addItemListener(itml);
			JPanel p = new JPanel();
			JLabel jLabel = new JLabel(labels[i]);
			// The tooltip is looked up under BoxPlot's key "Q" followed by the row index, falling
			// back to the row's label.
			String toolTip = i18n.get(BoxPlot.class, "Q"+i, 3, labels[i]);
			jLabel.setToolTipText(toolTip);
			combo.setToolTipText(toolTip);
			p.add(jLabel);
			ComponentSizer.fixComponentSize(jLabel, new Dimension(50, 20));
			p.add(combo);
			p.setAlignmentX(JPanel.CENTER_ALIGNMENT);
			box.add(p);
		}
		// A 50-pixel strut indents the rows from the left.
		this.panAttributes.add(Box.createHorizontalStrut(50));
		this.panAttributes.add(box);
		updateUI();
	}
	
	/**
	 * Positions are kept, and empty selections stay null: combos showing "A", "" and "B" give
	 * {"A", null, "B"}.
	 */
	public void refresh() {
		String[] v = new String[this.combos.size()];
		int i = 0;
		for(JComboBox<String> combo : combos) {
			if(combo.getSelectedItem() != null && !combo.getSelectedItem().equals("")) {
				String sel = (String)(combo.getSelectedItem());
				v[i] = sel;
				combo.setToolTipText(sel);
			}
			i++;
		}
		attributesNames.setAttributesNames(v);
		attributesNames.refresh();
	}
	
	public void setAvailableNames(String[] available) {
		if(this.available == null)
			this.available = new Vector<String>();
		else
			this.available.clear();
		// The empty choice always comes first so a row can be left unset.
		this.available.add("");
		if(available != null) {
			for(String a : available) {
				this.available.addElement(a);
			}
		}
		this.refreshPanel();
	}

	/**
	 * Rebuilds the attribute selection panel.
	 **/
	public void refreshPanel() {
		this.panAttributes.removeAll();
		createAttributesPanel();
	}



}
