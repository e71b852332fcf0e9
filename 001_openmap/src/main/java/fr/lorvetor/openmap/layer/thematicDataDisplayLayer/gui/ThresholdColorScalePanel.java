package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScale;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Colorizer;
import fr.lorvetor.openmap.util.classification.Classification;
import fr.lorvetor.openmap.util.classification.ClassificationListener;
import fr.lorvetor.openmap.util.classification.ClassificationOfDouble;
import fr.lorvetor.openmap.util.classification.Customized;
import fr.lorvetor.openmap.util.classification.CustomizedClassification;
import fr.lorvetor.openmap.util.classification.CustomizedClassificationOfDouble;
import fr.lorvetor.openmap.util.classification.DiscreteClassification;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Color scale of a Colorizer showing the classes of its classification: a
 * color button and the text of each class and, for the classifications of
 * numbers, a spinner for each threshold between two classes. Moving a
 * threshold turns the classification into a Customized one.
 */
public class ThresholdColorScalePanel extends ColorScalePanel implements ClassificationListener {

	protected Colorizer colorizer;

	/** labels of the classes */
	protected ArrayList<JLabel> classLabels = new ArrayList<JLabel>();

	/** spinners of the thresholds: the spinner of break i is at i-1 */
	protected ArrayList<JSpinner> breakSpinners = new ArrayList<JSpinner>();

	/** true while a threshold given by a spinner is passed to the colorizer */
	private boolean settingBreak = false;

	public ThresholdColorScalePanel(ColorScale colorScale, Colorizer colorizer) {
		super(colorScale);
		this.colorizer = colorizer;
		setLayout(new BorderLayout());
		createColorScalePanel();
		createOptionPanel();

		JPanel pScale = new JPanel(new BorderLayout());
		pScale.add(panColorScale, BorderLayout.NORTH);

		JPanel pCenter = new JPanel();
		pCenter.add(panOption);
		pCenter.add(pScale);
		add(new JScrollPane(pCenter, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);

		// The listener is added only after the panel is built, since its callback rebuilds it.
		colorizer.addClassificationListener(this);
	}

	/** The number of colors is the number of classes of the classification. */
	@Override
	public void createOptionPanel() {
		super.createOptionPanel();
		colorNumber.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				int n = Integer.parseInt(colorNumber.getValue().toString());
				colorScale.setColorNumber(n);
				Classification c = colorizer.getClassification();
				// The classification is reset only when its class count differs; setClassification
				// notifies the listeners, which rebuilds the scale.
				if (c != null && c.getNumberOfClasses() != n) {
					c.setNumberOfClasses(n);
					colorizer.setClassification(c);
				}
				refreshPanel();
			}
		});
	}

	@Override
	public void createColorScalePanel() {
		if (panColorScale == null)
			panColorScale = new JPanel(new BorderLayout());
		panColorScale.removeAll();
		colorButtons.clear();
		classLabels.clear();
		breakSpinners.clear();

		Classification classif = colorizer == null ? null : colorizer.getClassification();
		double[] breaks = getEditableBreaks(classif);
		// The spinner step is 1/100 of the range: breaks from 0 to 50 give 0.5. With no breaks or
		// an empty range the step is 1.
		double step = 1;
		if (breaks != null && breaks[breaks.length - 1] > breaks[0])
			step = (breaks[breaks.length - 1] - breaks[0]) / 100;

		Box pColors = Box.createVerticalBox();
		Dimension buttonsDimension = new Dimension(20, 20);
		for (int i = 0; i < colorScale.getColorNumber(); i++) {
			// threshold between class i-1 and class i
			if (i > 0 && breaks != null && i < breaks.length - 1) {
				JSpinner spinner = createBreakSpinner(i, breaks[i], step);
				breakSpinners.add(spinner);
				JPanel pSpinner = new JPanel();
				pSpinner.add(spinner);
				// The negative insets pull the rows closer together.
				pSpinner.setBorder(BorderFactory.createEmptyBorder(-5, 20, -5, 0));
				pColors.add(pSpinner);
			}
			ColorScaleButton b = new ColorScaleButton(this, i);
			colorButtons.add(b);
			ComponentSizer.fixComponentSize(b, buttonsDimension);
			b.setBackground(colorScale.getColor(i));
			JLabel label = new JLabel(getClassText(classif, i));
			classLabels.add(label);
			ComponentSizer.fixComponentSize(label, new Dimension(150, 20));
			JPanel p = new JPanel();
			p.add(b);
			p.add(label);
			p.setBorder(BorderFactory.createEmptyBorder(-5, 0, -5, 0));
			pColors.add(p);
		}
		panColorScale.add(pColors, BorderLayout.CENTER);
		panColorScale.revalidate();
		panColorScale.repaint();
	}

	/**
	 * @return the breaks the user may move: those of a classification of
	 *         numbers that is not discrete (unless customized), or null
	 */
	protected double[] getEditableBreaks(Classification classif) {
		if (classif == null) return null;
		Classification real = classif.getRealClassif();
		if (!(real instanceof ClassificationOfDouble)) return null;
		// A discrete classification has no movable thresholds unless it is customized.
		if (real instanceof DiscreteClassification && !(real instanceof CustomizedClassification)) return null;
		return ((ClassificationOfDouble) real).getBreaks();
	}

	protected JSpinner createBreakSpinner(final int n, double value, double step) {
		// The null bounds mean the spinner does not limit the value itself.
		final JSpinner spinner = new JSpinner(new SpinnerNumberModel(Double.valueOf(value), null, null, Double.valueOf(step)));
		ComponentSizer.fixComponentSize(spinner, new Dimension(100, 20));
		spinner.setToolTipText(i18n.get(ThresholdColorScalePanel.class, "threshold", "Threshold between two classes"));
		spinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				setBreak(n, ((Number) spinner.getValue()).doubleValue());
			}
		});
		return spinner;
	}

	/** @return the text of the class i and its number of data */
	protected String getClassText(Classification classif, int i) {
		// A class beyond those of the classification, such as when there are more colors than
		// classes, gets an empty label.
		if (classif == null || i >= classif.getNumberOfClasses()) return "";
		String text = classif.getClassText(i);
		int[] counts = classif.getRealClassif() == null ? null : classif.getRealClassif().getCounts();
		// "Class (12)": the count is appended only when one exists for this class.
		if (counts != null && i < counts.length) text += " (" + counts[i] + ")";
		return text;
	}

	/**
	 * Sets the nth break of the classification of the colorizer, which
	 * becomes a customized classification if it is not one yet.
	 */
	protected void setBreak(int n, double value) {
		Classification classif = colorizer.getClassification();
		if (classif == null) return;
		if (classif instanceof Customized) {
			((Customized) classif).setNthBreak(n, value);
		} else if (classif instanceof CustomizedClassificationOfDouble) {
			((CustomizedClassificationOfDouble) classif).setNthBreak(n, value);
		} else {
			// Any other classification is wrapped with the same class count, and later moves then
			// edit that Customized.
			Customized customized = new Customized(classif, classif.getNumberOfClasses());
			customized.setNthBreak(n, value);
			classif = customized;
		}
		// Without this flag, classificationChanged would rebuild every spinner while one of them
		// is still firing. The finally resets it even if setClassification throws.
		settingBreak = true;
		try {
			colorizer.setClassification(classif);
		} finally {
			settingBreak = false;
		}
		// The labels are updated in place, so the spinners stay as they are.
		for (int i = 0; i < classLabels.size(); i++)
			classLabels.get(i).setText(getClassText(classif, i));
		fireColorScaleChanged();
	}

	/** The classes changed: shows them again (unless a spinner changed them). */
	public void classificationChanged(Object source) {
		if (settingBreak) return;
		createColorScalePanel();
		// The rebuilt buttons, spinners and labels take the panel's current enabled state.
		boolean b = isEnabled();
		for (ColorScaleButton button : colorButtons)
			button.setEnabled(b);
		for (JSpinner spinner : breakSpinners)
			spinner.setEnabled(b);
		for (JLabel label : classLabels)
			label.setEnabled(b);
	}

	@Override
	public void updateColorScaleAt(int position, Color color) {
		super.updateColorScaleAt(position, color);
		fireColorScaleChanged();
	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		for (JSpinner spinner : breakSpinners)
			spinner.setEnabled(b);
		for (JLabel label : classLabels)
			label.setEnabled(b);
	}
}
