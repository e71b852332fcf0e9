package fr.lorvetor.openmap.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

/**
 * The color chooser of ThemaMap: the Swing color chooser, whose RGB, HSV,
 * HSL and CMYK panels also set the transparency (alpha) of the color, kept
 * from the initial color.
 */
public class ThemaMapColorChooser extends JColorChooser {

	public ThemaMapColorChooser(Color initialColor) {
		// A null initial color opens the chooser on opaque white, so it always has a color to
		// show.
		super(initialColor == null ? Color.WHITE : initialColor);
	}

	/**
	 * Shows a modal color chooser dialog.
	 * 
	 * @param component
	 *            the parent of the dialog
	 * @param title
	 *            the title of the dialog
	 * @param initialColor
	 *            the color shown first, with its transparency
	 * @return the chosen color, with its transparency, or null if the dialog
	 *         was cancelled
	 */
	public static Color showDialog(Component component, String title, Color initialColor) {
		final ThemaMapColorChooser chooser = new ThemaMapColorChooser(initialColor);
		// A one-element array, because the anonymous listener can only write to a final local; it
		// stays null unless OK is pressed.
		final Color[] chosen = new Color[1];
		JDialog dialog = createDialog(component, title, true, chooser, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chosen[0] = chooser.getColor();
			}
		}, null);
		// The dialog is modal, so this blocks until OK, Cancel or the window closes it.
		dialog.setVisible(true);
		dialog.dispose();
		return chosen[0];
	}
}
