/*
 * Configures a Histogram's display: a radio pair chooses bars or curves, a combo sets the
 * orientation, and a color scale section pairs colors with attribute names. Changing between bars
 * and curves rebuilds the color section and switches which options are visible. Bars show the
 * color map controls and the per-color buttons. Curves hide them and show the axes panel taken
 * from the histogram's drawing attributes.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.HistogramDrawingAttributes;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.AttributesNames;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScale;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Histogram;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.MultiColumnsRep;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Color scale panel for a {@link Histogram}, with the choice between bars and
 * curves and the orientation.
 */
public class HistogramColorScalePanel extends AttributesColorScalePanel {

	private Histogram histogram;
	private JPanel axesPanel;

	/**
	 * Construct the {@link HistogramColorScalePanel}.
	 * 
	 * @param histo
	 *            the histogram to configure
	 * @param colorScale_
	 *            the color scale
	 * @param attributesNames_
	 *            the attributes names
	 */
	public HistogramColorScalePanel(final Histogram histo, ColorScale colorScale_, AttributesNames attributesNames_) {
		super(colorScale_, attributesNames_);
		histogram = histo;
		JPanel topPan = new JPanel();
		JRadioButton bBar = new JRadioButton(i18n.get(Histogram.class, "histogram", "Bars"));
		JRadioButton bCurve = new JRadioButton(i18n.get(Histogram.class, "curves", "Curves"));

		// The group makes the two buttons exclusive, so one listener on bBar sees both
		// transitions: selecting Curves deselects Bars and setBars receives false.
		ButtonGroup bg = new ButtonGroup();
		bg.add(bBar);
		bg.add(bCurve);
		if (histo.isBars())
			bBar.setSelected(true);
		else
			bCurve.setSelected(true);

		final JComboBox<MultiColumnsRep.Orientation> orientationBox = new JComboBox<MultiColumnsRep.Orientation>(MultiColumnsRep.Orientation.values());
		orientationBox.setSelectedItem(histo.getOrientation());
		orientationBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				histogram.setOrientation((MultiColumnsRep.Orientation) orientationBox.getSelectedItem());
			}
		});

		bBar.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				histogram.setBars(((JRadioButton) e.getSource()).isSelected());
				createColorScalePanel();
				updateOptionPanel();
				histogram.refresh();
			}
		});

		topPan.add(bBar);
		topPan.add(bCurve);
		topPan.add(orientationBox);
		add(topPan, BorderLayout.NORTH);

		// The axes panel belongs to the histogram's drawing attributes; it is only visible in
		// curve mode.
		axesPanel = (JPanel) ((HistogramDrawingAttributes) (histogram.getDrawingAttributes())).getAxesPanel();
		add(axesPanel, BorderLayout.SOUTH);
		axesPanel.setVisible(!histo.isBars());
	}

	/**
	 * Toggles the bar-only color map controls against the curve-only axes panel, keyed on
	 * histogram.isBars(); it does nothing while the histogram is not yet set.
	 */
	public void updateOptionPanel() {
		if (histogram != null) {
			boolean v = histogram.isBars();
			colorLabel.setVisible(v);
			predefinedColorMapsCB.setVisible(v);
			checkReverseColorMap.setVisible(v);
			shadedCheckBox.setVisible(v);
			axesPanel.setVisible(!v);
		}
	}

	@Override
	public void createColorScalePanel() {

		if (panColorScale == null)
			panColorScale = new JPanel(new BorderLayout());

		panColorScale.removeAll();

		Box pColors = Box.createVerticalBox();

		// Replaced on every rebuild, while colorButtons is cleared and reused, so both stay in
		// step with the rows built below.
		colorCombos = new ArrayList<JComboBox<String>>(colorScale.getColorNumber());

		colorButtons.clear();

		if (available == null)
			available = new Vector<String>();
		Dimension buttonsDimension = new Dimension(20, 20);

		JPanel pTop = new JPanel();
		panColorScale.add(pTop, BorderLayout.NORTH);

		for (int i = 0; i < colorScale.getColorNumber(); i++) {
			final ColorScaleButton b = new ColorScaleButton(this, i);
			colorButtons.add(b);
			ComponentSizer.fixComponentSize(b, buttonsDimension);
			b.setBackground(colorScale.getColor(i));

			JComboBox<String> colorCombo = new JComboBox<String>();
			colorCombos.add(colorCombo);
			for (int j = 0; j < available.size(); j++)
				colorCombo.addItem(available.get(j));

			// An empty attribute name is not added, so the combo keeps its default selection among
			// the available names.
			if (!attributesNames.getName(i).equals("")) {
				colorCombo.addItem(attributesNames.getName(i));
				colorCombo.setSelectedItem(attributesNames.getName(i));
			}

			ItemListener itml = new ItemListener() {
				public void itemStateChanged(ItemEvent ie) {
					refresh();
				}
			};
			colorCombo.addItemListener(itml);

			JPanel p = new JPanel();
			// When the histogram is still null the buttons are shown, as in bar mode.
			if (histogram == null || histogram.isBars())
				p.add(b);
			p.add(colorCombo);
			// The negative top and bottom insets pull the rows 5 pixels closer on each side.
			p.setBorder(BorderFactory.createEmptyBorder(-5, 0, -5, 0));
			pColors.add(p);
		}

		panColorScale.add(pColors, BorderLayout.CENTER);
		updateUI();

	}

}
