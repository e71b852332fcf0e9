// Stand-in for OpenMap's com.bbn.openmap.util.PaletteHelper: holds only what ThemaMap calls.
package com.bbn.openmap.util;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/** Makes the panels of palettes. */
public class PaletteHelper {

    /** A panel framed by an etched border with the title. */
    public static JPanel createPaletteJPanel(String title) {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title));
        return panel;
    }
}
