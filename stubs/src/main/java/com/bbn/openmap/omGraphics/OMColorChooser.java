// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMColorChooser: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JColorChooser;

/** A color dialog (Swing's, whose RGB/HSV panels also set the alpha). */
public class OMColorChooser {

    /** @return the chosen color, null if cancelled */
    public static Color showDialog(Component component, String title, Color initialColor) {
        // Swing's plain dialog here; OpenMap's adds a transparency slider.
        return JColorChooser.showDialog(component, title, initialColor);
    }
}
