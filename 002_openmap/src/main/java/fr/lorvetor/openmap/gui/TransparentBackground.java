package fr.lorvetor.openmap.gui;

import java.awt.AWTException;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Background of an undecorated frame that shows the screen behind it, as it
 * was when the frame was created.
 */
public class TransparentBackground extends JComponent {

	private JFrame frame;
	private Image background;

	public TransparentBackground(JFrame frame) {
		this.frame = frame;
		updateBackground();
	}

	public void updateBackground() {
		try {
			// The capture is taken once, over the screen size from the origin; moving windows
			// later shows the old picture until updateBackground is called again.
			background = new Robot().createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
		} catch (AWTException e) {
			// When the capture is refused, nothing is painted.
			background = null;
		}
	}

	protected void paintComponent(Graphics g) {
		if (background != null) {
			Point pos = frame.getLocationOnScreen();
			// Shifting by the frame's screen position draws the part of the capture under the
			// frame: a frame at (100, 50) draws it from (-100, -50).
			g.drawImage(background, -pos.x, -pos.y, null);
		}
	}
}
