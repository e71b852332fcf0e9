/*
 * Builds Swing controls that edit a Labelizer: a row of three justification buttons and a
 * rotation-angle spinner go into one vertical panel, while the font and offset panels come from
 * the labelizer's own font sizer and offseter. Each control writes its new value into the
 * labelizer and then calls fireLabelizerChanged. All panels are created once in the constructor,
 * and the getters only return them.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Labelizer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Label;
import fr.lorvetor.openmap.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicButtonUI;

public class LabelizerGUI
{
	/**
	 * Indexed by justification value: 0 is left, 1 center and 2 right, and the same index picks
	 * the icon file name and the tooltip text.
	 */
	private static final String[] names		          = new String[] { "left", "center", "right" };
	/**
	 * Loaded once for all buttons; paintComponent draws from this array rather than from the icon
	 * set on each button.
	 */
	private static final ImageIcon[] justifyIcons =
	{
		Util.loadIcon("visu/stock_text_left.png"), Util.loadIcon("visu/stock_text_center.png"),
		Util.loadIcon("visu/stock_text_right.png") 
	};

	private JComponent textAndOrientationPanel;
	private JComponent fontPanel;
	private JComponent offseterPanel;
	private Labelizer  labelizer;

	public JComponent getTextAndOrientationPanel()
	{
	  return textAndOrientationPanel;
	}

	public JComponent getFontPanel()
	{
	  return fontPanel;
	}

	public JComponent getOffseterPanel()
	{
	  return offseterPanel;
	}

	public Labelizer getLabelizer()
	{
	  return labelizer;
	}
	@SuppressWarnings("serial")
	private class JustifyRadioButton extends JRadioButton implements ActionListener
	{
		/**
		 * Shows the etched border only while the pointer is over the button, as a hover highlight.
		 */
		private MouseListener buttonMouseListener = new MouseAdapter()
		                                          {
		                                          	public void mouseEntered(MouseEvent e)
		                                          	{
		                                          		setBorderPainted(true);
		                                          	}

		                                          	public void mouseExited(MouseEvent e)
		                                          	{
		                                          		setBorderPainted(false);
		                                          	}
		                                          };

		private int just;

		public JustifyRadioButton(int just)
		{
			this.just = just;
			setIcon(Util.loadIcon("visu/stock_text_" + names[just] + ".png"));
			setToolTipText("Justify " + names[just]);
			addActionListener(this);

			setOpaque(false);
			setPreferredSize(new Dimension(20, 20));
			setBorder(BorderFactory.createEtchedBorder());
			setBorderPainted(false);
			addMouseListener(buttonMouseListener);
			setUI(new BasicButtonUI());
		}

		public void actionPerformed(ActionEvent e)
		{
			// The alignment is stored before firing, so listeners that read the labelizer see the
			// new value.
			getLabelizer().setAlignment(just);
			getLabelizer().fireLabelizerChanged();
		}

		/**
		 * A selected button gets a 16 by 16 filled square at (2,2), inside its 20 by 20 preferred
		 * size, with the icon drawn on top; if anything here throws, the default Swing painting
		 * runs instead.
		 */
		public void paintComponent(Graphics g)
		{
			try
			{
				if (isSelected())
				{
					g.setColor(new Color(100, 200, 150));
					g.fillRect(2, 2, 16, 16);
				}

				justifyIcons[just].paintIcon(this, g, 2, 2);
			}
			catch (Exception e)
			{
				super.paintComponent(g);
			}
		}
	}

	public LabelizerGUI(Labelizer labelizer, DataStorageIterator dsi)
	{
		this.labelizer = labelizer;
		I18n i18n = Environment.getI18n();

		// Alignement
		int alignment = labelizer.getAlignment();
		Box boxAlign = Box.createHorizontalBox();
		ButtonGroup group = new ButtonGroup();
    // Index i is also the alignment value, so only the button whose index equals the labelizer's
    // current alignment starts selected, and the ButtonGroup keeps at most one selected after
    // that.
    for (int i = 0; i < 3; i++)
    {
	    JRadioButton rb = new JustifyRadioButton(i);
	    if (i == alignment)
	       rb.setSelected(true);
	    group.add(rb);
	    boxAlign.add(rb);
    }

    // Angle rotation
    Box textPosPanel = Box.createVerticalBox();
		// Range is -360 to 360 in steps of 1; the Double cast in the listener relies on the model
		// holding Double values, as it does when the starting angle is a double.
		final JSpinner rotationSpinner = new JSpinner(new SpinnerNumberModel(labelizer.getRotationAngle(), -360, 360, 1));
		rotationSpinner.addChangeListener(new ChangeListener()
				{
					public void stateChanged(ChangeEvent ce)
					{
							getLabelizer().setRotationAngle((Double)rotationSpinner.getValue());
							getLabelizer().fireLabelizerChanged();
					}
				});
		JPanel rotPanel = new JPanel();
		rotPanel.add(new JLabel(i18n.get(Label.class, "angle", "Rotation Angle (degrees) : ")));
	  rotPanel.add(rotationSpinner);
		textPosPanel.add(rotPanel);

    // Composition des panels en dur
    textAndOrientationPanel = Box.createVerticalBox();
    textAndOrientationPanel.add(boxAlign);
    textAndOrientationPanel.add(textPosPanel);

    // Both panels are built by the labelizer's helpers, and dsi is only passed on to the
    // offseter's GUI.
    fontPanel = new FontSizerPanel(labelizer.getFontSizer());
    offseterPanel = labelizer.getOffseter().getGUI(dsi);
	}
}
