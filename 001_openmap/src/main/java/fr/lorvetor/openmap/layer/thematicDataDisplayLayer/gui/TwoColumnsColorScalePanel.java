/*
 * Builds the option and colour-scale panels for a HistoPie display. The display can be driven by a
 * first criterion column, a second criterion column and a value column. createOptionPanel adds a
 * "keep every attributes" check box, one radio button per TwoCriteriaRepType and three column
 * combos, and it must run before updateOptionPanel because it creates twoCriteriaRepTypeBG.
 * refresh copies the non-blank combo selections into the HistoPie, recomputes it, and then calls
 * refreshPanel, which refills the combos through updateColumnNameCombo. The colour scale shows one
 * button and label per name, except in two-column colorization mode, where it stays empty.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScale;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.HistoPie;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class TwoColumnsColorScalePanel extends AttributesColorScalePanel {
	
	protected LabeledComboBox criteriaName1Combo;
	protected LabeledComboBox criteriaName2Combo;
	protected LabeledComboBox criteriaValueCombo;

	ButtonGroup twoCriteriaRepTypeBG;
    JPanel panCriteriaCombos;

	public TwoColumnsColorScalePanel(ColorScale colorScale, HistoPie attributesNames) {
		super(colorScale, attributesNames);
	}


        static class LabeledComboBox {
            JComboBox<String> combo = new JComboBox<>();
            JLabel label;

            /**
             * Both widgets are inserted at index 0, so the label ends up in front of its combo.
             */
            public LabeledComboBox(JComponent panel, String text) {
                ComponentSizer.fixComponentSize(combo, new Dimension(180, 20));
                panel.add(combo, 0);
                label = new JLabel(text, JLabel.CENTER);
                panel.add(label, 0);
            }

            public Object getSelectedItem() {
                return combo.getSelectedItem();
            }

            public void setEnabled(boolean enabled) {
                combo.setEnabled(enabled);
                label.setEnabled(enabled);
            }

        }

        /**
         * Creates the labelled combo on first use and otherwise reuses it. It refills the combo
         * from the inherited available list and reselects the stored column name.
         */
        public LabeledComboBox updateColumnNameCombo(LabeledComboBox combo, JComponent parent, String label, String selected) {

            if (combo == null) {
                combo = new LabeledComboBox(parent, label);
            }
            // Item listeners are removed before refilling. removeAllItems and addItem fire
            // selection events, and each event would run refresh, which comes back here through
            // refreshPanel and updateOptionPanel.
            for (ItemListener il: combo.combo.getItemListeners()) {
                combo.combo.removeItemListener(il);
            }
		combo.combo.removeAllItems();

		if (available != null) {
			// Locks on the list itself while iterating over it.
			synchronized (available) {
				for (String availableItem : available) {
					combo.combo.addItem(availableItem);
				}
			}
		}
		// A null or empty name leaves the selection that addItem gave the first entry.
		if (selected != null && !selected.equals("")) {
			combo.combo.setSelectedItem(selected);
		}
		combo.combo.addItemListener(getRefreshItemListener());

		return combo;
    }
	
	/**
	 * Update the panel of options.
	 */
	@Override
	public void createOptionPanel() {
		super.createOptionPanel();

                final JCheckBox bKeepEveryAttributes
                        = new JCheckBox(i18n.get(this, "keepEveryAttributes", "Keep every attributes"));
                bKeepEveryAttributes.setToolTipText(i18n.get(this, "keepEveryAttributes.tooltip", "If we don't keep every attributes, we keep only those whose sum of values are maximum"));
                // The colour-number controls start disabled when every attribute is kept, because
                // the count of attributes is then not used.
                boolean b = ((HistoPie) attributesNames).getKeepEveryAttributes();
		bKeepEveryAttributes.setSelected(b);
                colorNumber.setEnabled(! b);
                numberLabel.setEnabled(! b);
                bKeepEveryAttributes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			    boolean b = ((JCheckBox) e.getSource()).isSelected();
                            colorNumber.setEnabled(! b);
                            numberLabel.setEnabled(! b);
                            ((HistoPie) attributesNames).setKeepEveryAttributes(b);
			}
		});
		JPanel bWrap = new JPanel();
		bWrap.add(bKeepEveryAttributes);
		// Index 0 puts this check box above whatever super.createOptionPanel added. The column
		// combos and the radio panel added afterwards at index 0 then sit above it.
		panOption.add(bWrap, 0);




                JComponent panel = new JPanel();

                this.twoCriteriaRepTypeBG = new ButtonGroup();
                // The ButtonGroup makes the radio buttons exclusive. Each button is preselected
                // when its value matches the HistoPie's current TwoCriteriaRepType.
                for (final HistoPie.TwoCriteriaRepType t: HistoPie.TwoCriteriaRepType.values()) {
                    JRadioButton rb = new JRadioButton(t.toString());
                    panel.add(rb);
                    rb.setSelected(((HistoPie) attributesNames).getTwoCriteriaRepType() == t);
                    this.twoCriteriaRepTypeBG.add(rb);
                    rb.addItemListener(new ItemListener() {
                        @Override
                        public void itemStateChanged(ItemEvent e) {
                            // itemStateChanged also fires for the button being deselected, so only
                            // the newly selected one updates the HistoPie.
                            if (((JRadioButton) e.getSource()).isSelected()) {
                                ((HistoPie) attributesNames).setTwoCriteriaRepType(t);
                                // SIMPLE uses only the first criterion, so the second-criterion
                                // combo is disabled for it.
                                criteriaName2Combo.setEnabled(t != HistoPie.TwoCriteriaRepType.SIMPLE);
                            }
                        }
                    });
                }
		updateOptionPanel();
		panOption.add(panel, 0);
	}

        /**
         * Update part of option panel that may change when this layer is shown.
         */
        private void updateOptionPanel() {
            // In PIE mode every representation type except SIMPLE is disabled. Buttons are matched
            // by comparing their text with the enum's toString.
            boolean isNotPie = ((HistoPie) attributesNames).getMultiRepType() != HistoPie.MultiRepType.PIE;
            for (Enumeration<AbstractButton> e = this.twoCriteriaRepTypeBG.getElements(); e.hasMoreElements();) {
                AbstractButton b = e.nextElement();
                if (! b.getText().equals(HistoPie.TwoCriteriaRepType.SIMPLE.toString())) {
                    b.setEnabled(isNotPie);
                }
            }

            // Combos are created in the order value, second, first, each added at index 0. On
            // first creation this gives, from the top: Criterion label and combo, Second
            // Criterion, then Value.
            criteriaValueCombo = updateColumnNameCombo(criteriaValueCombo, panOption, i18n.get(this, "criteriaValueColumnName", "Value"), ((HistoPie) attributesNames).getCriteriaValueColumnName());
            criteriaName2Combo = updateColumnNameCombo(criteriaName2Combo, panOption, i18n.get(this, "criteriaName2ColumnName", "Second Criterion"), ((HistoPie) attributesNames).getCriteriaName2ColumnName());
            criteriaName1Combo = updateColumnNameCombo(criteriaName1Combo, panOption, i18n.get(this, "criteriaName1ColumnName", "Criterion"), ((HistoPie) attributesNames).getCriteriaName1ColumnName());
            // The second criterion is enabled only when the display is not a pie and the
            // representation type is not SIMPLE. Both conditions are rechecked here because either
            // may have changed.
            criteriaName2Combo.setEnabled(
                    ((HistoPie) this.attributesNames).getMultiRepType() != HistoPie.MultiRepType.PIE
                    && ((HistoPie) this.attributesNames).getTwoCriteriaRepType() != HistoPie.TwoCriteriaRepType.SIMPLE);
        }

	/**
	 * Update the panel which contains color scale.
	 */
	@Override
	public void createColorScalePanel() {
		if (panColorScale == null) {
			panColorScale = new JPanel(new BorderLayout());
		}
		// remove old color buttons
		panColorScale.removeAll();

		// In two-column colorization mode the scale panel is left empty after removeAll.
		if (((HistoPie) attributesNames).getUseColorizationWith2Columns()) {
			return;
		}

		Box pColors = Box.createVerticalBox();
		// forget old color buttons
		colorButtons.clear();
		if (available == null) {
			available = new Vector<>();
		}
		Dimension buttonsDimension = new Dimension(20, 20);
		// add an empty top line
		JPanel pTop = new JPanel();
		panColorScale.add(pTop, BorderLayout.NORTH);
		// create button for each color of color scale
		for (int i = 0; i < attributesNames.getNamesNumber(); i++) {
			ColorScaleButton b = new ColorScaleButton(this, i);
			colorButtons.add(b);
			// set dimension
			ComponentSizer.fixComponentSize(b, buttonsDimension);
			// color button
			b.setBackground(colorScale.getColor(i));
			JLabel label = new JLabel(attributesNames.getName(i));
			ComponentSizer.fixComponentSize(label, new Dimension(100, 20));
			// create a panel to host this button
			JPanel p = new JPanel();
			p.add(b);
			p.add(label);
			// The negative top and bottom insets pull consecutive rows closer together.
			p.setBorder(BorderFactory.createEmptyBorder(-5, 0, -5, 0));
			pColors.add(p);
		}
		panColorScale.add(pColors, BorderLayout.CENTER);
		panColorScale.updateUI();
	}
	
	@Override
	public void refresh() {
		// change column names
		if (criteriaName1Combo.getSelectedItem() != null && ! criteriaName1Combo.getSelectedItem().toString().equals("")) {
			((HistoPie) attributesNames).setCriteriaName1ColumnName(criteriaName1Combo.getSelectedItem().toString());
		}
		if (criteriaName2Combo.getSelectedItem() != null && ! criteriaName2Combo.getSelectedItem().toString().equals("")) {
			((HistoPie) attributesNames).setCriteriaName2ColumnName(criteriaName2Combo.getSelectedItem().toString());
		}
		if (criteriaValueCombo.getSelectedItem() != null && ! criteriaValueCombo.getSelectedItem().toString().equals("")) {
			((HistoPie) attributesNames).setCriteriaValueColumnName(criteriaValueCombo.getSelectedItem().toString());
		}		
		// The HistoPie is recomputed only after all three column names are set, and the panel is
		// rebuilt from the new result.
		attributesNames.refresh();
		refreshPanel();
	}

    @Override
    public void refreshPanel() {
        // The combos and radio states are refreshed before the superclass refresh.
        updateOptionPanel();
        super.refreshPanel();
    }
}
