package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Thematic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The drawing attributes of a histogram: drawn as curves, its axes take the
 * line paint and its curves the fill paint, both chosen in the axes panel.
 */
public class HistogramDrawingAttributes extends ThematicDrawingAttributes {

	/** The panel choosing the colors of the axes and of the curves. */
	protected JPanel axesPanel;
	private JButton axesButton;
	private JButton curveButton;

	public HistogramDrawingAttributes(Thematic thematic, boolean bColorMenu, boolean bCapMenu, boolean bJointMenu,
			boolean bLinePaint, boolean bFillPaint) {
		super(thematic, bColorMenu, bCapMenu, bJointMenu, bLinePaint, bFillPaint);
	}

	/**
	 * @return the panel choosing the color of the axes (the line paint) and of
	 *         the curves (the fill paint)
	 */
	public JPanel getAxesPanel() {
		// The panel is built once; later calls return the same panel and buttons.
		if (axesPanel != null) {
			return axesPanel;
		}
		axesButton = new JButton(new ColorIcon(true));
		axesButton.setToolTipText(i18n.get(HistogramDrawingAttributes.class, "axesColor", "Color of the axes"));
		axesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A paint that is not a Color starts the choice from black. A null answer leaves
				// the paint unchanged.
				Color c = getNewPaint(axesButton, axesButton.getToolTipText(), toColor(getLinePaint()));
				if (c != null) {
					setLinePaint(c);
					// The icon reads the paint each time it is drawn, so a repaint is enough to
					// show the new color.
					axesButton.repaint();
				}
			}
		});
		curveButton = new JButton(new ColorIcon(false));
		curveButton.setToolTipText(i18n.get(HistogramDrawingAttributes.class, "curveColor", "Color of the curves"));
		curveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color c = getNewPaint(curveButton, curveButton.getToolTipText(), toColor(getFillPaint()));
				if (c != null) {
					setFillPaint(c);
					curveButton.repaint();
				}
			}
		});
		axesPanel = new JPanel();
		axesPanel.add(new JLabel(i18n.get(HistogramDrawingAttributes.class, "axes", "Axes")));
		axesPanel.add(axesButton);
		axesPanel.add(new JLabel(i18n.get(HistogramDrawingAttributes.class, "curves", "Curves")));
		axesPanel.add(curveButton);
		return axesPanel;
	}

	private static Color toColor(Paint paint) {
		// Null, or any paint other than a Color, is shown as black.
		return (paint instanceof Color) ? (Color) paint : Color.black;
	}

	/**
	 * A square of the line paint (axes) or of the fill paint (curves).
	 */
	private class ColorIcon implements Icon {

		private final boolean axes;

		ColorIcon(boolean axes) {
			this.axes = axes;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(toColor(axes ? getLinePaint() : getFillPaint()));
			g.fillRect(x, y, getIconWidth(), getIconHeight());
			g.setColor(Color.gray);
			// The -1 keeps the gray border inside the 16x16 square.
			g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
		}

		public int getIconWidth() {
			return 16;
		}

		public int getIconHeight() {
			return 16;
		}
	}
}
