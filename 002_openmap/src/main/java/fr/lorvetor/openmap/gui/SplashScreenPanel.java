/*
 * Panel that draws one loaded image at its top-left corner and sizes itself from that image: 2
 * pixels narrower than the image and the same height. SplashScreen uses the Width constant to size
 * its frame.
 */
package fr.lorvetor.openmap.gui;

import fr.lorvetor.openmap.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class SplashScreenPanel extends JPanel {

    private ImageIcon imageIcon;

    public static final int Width = 650;
    public static final int Height = 477;

    public SplashScreenPanel(String imageFile) {
        imageIcon = Util.loadIcon(imageFile);
        // Example: a 652 by 471 image gives a panel of 650 by 471.
        setSize(new Dimension(imageIcon.getIconWidth() - 2, imageIcon.getIconHeight()));
        setBackground(new Color(0, 0, 0, 255));
        setVisible(true);
    }

      /**
       * Overrides paint itself, so only the image is drawn, with no border or children.
       */
      public void paint(Graphics g) {
          g.drawImage(imageIcon.getImage(), 0, 0, null);
      }
}
