// Stand-in for OpenMap's com.bbn.openmap.gui.menu.SaveAsMenu: holds only what ThemaMap calls.
package com.bbn.openmap.gui.menu;

import com.bbn.openmap.LightMapHandlerChild;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.gui.AbstractOpenMapMenu;
import com.bbn.openmap.image.AbstractImageFormatter;
import com.bbn.openmap.image.AcmeGifFormatter;
import com.bbn.openmap.image.PNGImageIOFormatter;
import com.bbn.openmap.util.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/** "Save map as": one item per image format, each writing the map at its size to a chosen file. */
public class SaveAsMenu extends AbstractOpenMapMenu {

    public SaveAsMenu(String title) {
        super(title);
        add(new SaveAsImageItem("GIF", new AcmeGifFormatter()));
        add(new SaveAsImageItem("PNG", new PNGImageIOFormatter()));
        addSVGMenuItem(this);
    }

    /**
     * Adds an SVG item to the menu. The stand-in has no SVG writer, so it adds
     * nothing; subclasses add their own.
     */
    public void addSVGMenuItem(JMenu menu) {
    }

    /** Asks for a file and writes the map there in its format. */
    private static class SaveAsImageItem extends JMenuItem implements ActionListener, LightMapHandlerChild {
        private final AbstractImageFormatter formatter;
        private final String extension;
        private MapBean map;

        SaveAsImageItem(String label, AbstractImageFormatter formatter) {
            super(label);
            this.formatter = formatter;
            this.extension = "." + label.toLowerCase();
            addActionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            if (map == null) {
                return;
            }
            JFileChooser chooser = new JFileChooser();
            if (chooser.showSaveDialog(map) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File file = chooser.getSelectedFile();
            if (!file.getName().toLowerCase().endsWith(extension)) {
                file = new File(file.getPath() + extension);
            }
            byte[] bytes = formatter.getImageFromMapBean(map, map.getWidth(), map.getHeight());
            if (bytes == null) {
                return;
            }
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            } catch (IOException ex) {
                Debug.error("SaveAsMenu: can't write " + file + ": " + ex);
            }
        }

        public void findAndInit(Object obj) {
            if (obj instanceof MapBean) {
                map = (MapBean) obj;
            }
        }

        public void findAndUndo(Object obj) {
            if (obj == map) {
                map = null;
            }
        }
    }
}
