/*
 * Shows the splash image in an undecorated, always-on-top frame centred on the screen. A
 * TransparentBackground fills the content pane and holds a non-opaque SplashScreenPanel. show
 * makes the frame visible and close disposes of it.
 */
package fr.lorvetor.openmap.gui;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;

public class SplashScreen {

    protected JFrame splash;

    public SplashScreen() {
        splash = new JFrame();
        splash.setAlwaysOnTop(true);
        splash.setUndecorated(true);

        TransparentBackground bg = new TransparentBackground(splash);
        //Set border for background.
        bg.setLayout(null);
        bg.setBorder(null);

        SplashScreenPanel spc = new SplashScreenPanel("splashScreen.png");
        spc.setBorder(null);
        //Set panel transparency.
        spc.setOpaque(false);

        bg.add(spc);
        // Exit applies only to a window-closing event; close() calls dispose, which does not fire
        // that action.
        splash.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        splash.getContentPane().add(bg);
        splash.pack();


        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // The size is set after pack, so it overrides the packed size. Example: on a 1920 by 1080
        // screen the frame goes to x = (1920 - 650) / 2 = 635 and y = (1080 - 471) / 2 = 304.
        splash.setSize(SplashScreenPanel.Width, 471);
        splash.setLocation(
                (screen.width - splash.getSize().width) / 2,
                (screen.height - splash.getSize().height) / 2);
    }

    public void show() {
        splash.setVisible(true);
    }

    public void close() {
        splash.dispose();
    }
}
