/*
 * Extends the color scale editor so that each color of the scale is paired with a combo box that
 * chooses an attribute name. The constructor builds the color rows and the option panel, then
 * wraps them in a vertically scrolling pane. setAvailableNames fills the shared list of choices,
 * and any combo change runs refresh, which copies the chosen names into the AttributesNames object
 * and notifies color scale listeners. Changing the number of colors rewrites the scale and
 * refreshes the rows, and changing one color also refreshes the attribute names.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.AttributesNames;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScale;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AttributesColorScalePanel extends ColorScalePanel {

	protected AttributesNames attributesNames;
	
	protected List<JComboBox<String>> colorCombos;
	protected Vector<String> available;
	
	public AttributesColorScalePanel(ColorScale colorScale, AttributesNames attributesNames) {
		super(colorScale);
		setLayout(new BorderLayout());
		this.attributesNames = attributesNames;
		createColorScalePanel();
		createOptionPanel();
		
		JPanel pScale = new JPanel(new BorderLayout());
		pScale.add(this.panColorScale, BorderLayout.NORTH);

		JPanel pCenter = new JPanel();
		pCenter.add(this.panOption);
		pCenter.add(pScale);
		add(new JScrollPane(pCenter, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
	}

	/** create the Panel containing several options of the color scale. */
	public void createOptionPanel() {
		super.createOptionPanel();
		// The new count is written to the scale before the panel is refreshed, so rows rebuilt
		// afterwards match the scale's color number.
		this.colorNumber.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				int n = (Integer) colorNumber.getValue();
				colorScale.setColorNumber(n);
				refreshPanel();
			}
		});
		
		
	}
	
	/**
	 * One listener instance is shared by every combo, so any single selection change triggers a
	 * full refresh.
	 */
	private ItemListener refreshItemListener = new ItemListener() {
		public void itemStateChanged(ItemEvent ie) {
			refresh();
		}
	};
	
	public ItemListener getRefreshItemListener() {
		return refreshItemListener;
	}
	
	// builds one color button and one attribute combo box per color of the scale
	@Override
	public void createColorScalePanel() {
		// The outer panel is created once and reused across rebuilds; the button list is cleared
		// so button indexes stay aligned with color indexes.
		if(panColorScale == null) {
			panColorScale = new JPanel(new BorderLayout());
		}
		Box pColors = Box.createVerticalBox();
		colorCombos = new ArrayList<JComboBox<String>>(colorScale.getColorNumber());
		colorButtons.clear();
		if(available == null)
			available = new Vector<String>();
		final Dimension buttonsDimension = new Dimension(20, 20);
		for(int i=0; i<colorScale.getColorNumber(); i++) {
			ColorScaleButton b = new ColorScaleButton(this, i);
			colorButtons.add(b);
      ComponentSizer.fixComponentSize(b, buttonsDimension);
			b.setBackground(this.colorScale.getColor(i));
			// Each combo lists every available name, then the name currently stored for this
			// color, which is selected.
			JComboBox<String> colorCombo = new JComboBox<String>();
			colorCombos.add(colorCombo);
			for(String a : available) {
				colorCombo.addItem(a);
			}
			if(!attributesNames.getName(i).equals("")) {
				colorCombo.addItem(attributesNames.getName(i));
				colorCombo.setSelectedItem(attributesNames.getName(i));
			}
			ComponentSizer.fixComponentSize(colorCombo, new Dimension(100, 20));
			// The listener is attached only after the items are added, so filling the combo does
			// not trigger refresh.
			colorCombo.addItemListener(this.getRefreshItemListener());
			JPanel p = new JPanel();
			p.add(b);
			p.add(colorCombo);
			// Negative top and bottom insets pull the rows closer together.
			p.setBorder(BorderFactory.createEmptyBorder(-5, 0, -5, 0));
			pColors.add(p);
		}
		panColorScale.add(pColors, BorderLayout.CENTER);
		updateUI();
	}
	
	@Override
	public void updateColorScaleAt(int position, final Color color) {
		super.updateColorScaleAt(position, color);
		attributesNames.refresh();
	}	

	/**
	 * Empty selections are skipped, so names are packed in combo order: combos showing "A", "" and
	 * "B" give the array {"A", "B"}, assigned to the scale's first two colors.
	 */
	public void refresh() {
		Vector<String> v = new Vector<String>();
		if(colorCombos != null) {
			for(JComboBox<String> colorCombo : colorCombos) {
			
				if(colorCombo.getSelectedItem() != null && !colorCombo.getSelectedItem().toString().equals("")) {
					String sel = colorCombo.getSelectedItem().toString();
					v.add(sel);
					colorCombo.setToolTipText(sel);
				}
			}
		}
		Enumeration<String> elements = v.elements();
		String[] names = new String[v.size()];
		// Filling stops once the selected names run out, so no entry is taken beyond what was
		// selected.
		for(int i = 0; i < colorScale.getColorNumber(); i++) {
			if (elements.hasMoreElements()) {
				String element = elements.nextElement();
				names[i] = element;
			}
		}
		attributesNames.setAttributesNames(names);
// All registered listeners are then notified of an event
		fireColorScaleChanged();
	}
	
	public void setAvailableNames(List<String> available) {
		// The existing list is reused when present; an empty string always comes first so a combo
		// can be left with no attribute chosen.
		if(this.available == null)
			this.available = new Vector<String>();
		else
			this.available.clear();
		this.available.add("");
		if(available != null) {
			for(String a : available) {
				this.available.addElement(a);
			}
		}
		this.refreshPanel();
	}


}
