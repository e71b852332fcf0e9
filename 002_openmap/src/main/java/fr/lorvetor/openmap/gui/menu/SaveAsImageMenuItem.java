/*
 * Menu item that asks for a file name and image size through the shared file chooser, has its
 * formatter render the MapBean found in the map handler at that size, and writes the returned
 * bytes to that file. It returns quietly, writing nothing, when the handler, the MapBean, the file
 * name or the image bytes are missing.
 */
package fr.lorvetor.openmap.gui.menu;

import com.bbn.openmap.Environment;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.gui.menu.MapHandlerMenuItem;
import com.bbn.openmap.image.AbstractImageFormatter;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.gui.ThemaMapFileChooserManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the map as an image, in the format of its formatter, at the size
 * chosen in the file chooser.
 */
public class SaveAsImageMenuItem extends MapHandlerMenuItem implements ActionListener {

    protected AbstractImageFormatter formatter;
    /** The extension of the image files, from the displayed format name. */
    protected String extension;

    /**
     * Shared by every instance, looked up under the SaveAsMenu key with "Save map as" as fallback.
     */
    private static String title = Environment.getI18n().get(SaveAsMenu.class, "SaveMapAs", "Save map as");

    public SaveAsImageMenuItem(String display, AbstractImageFormatter in_formatter) {
        super(display);
        formatter = in_formatter;
        // The display name lowercased gives the extension handed to the dialog, e.g. "PNG" gives
        // "png".
        extension = display.toLowerCase();
        addActionListener(this);
    }

    /**
     * The ActionListener for this item.
     */
    public void actionPerformed(ActionEvent ae) {

        Debug.message("saveimage", "SaveAsImageMenuItem: actionPerformed");

        if (mapHandler == null) {
            Debug.output("SaveAsImageMenuItem: mapHandler = null, returning");
            return;
        }

        // The MapBean is found by class name in the handler; without one nothing happens.
        MapBean mb = (MapBean) mapHandler.get("com.bbn.openmap.MapBean");
        if (mb == null) {
            return;
        }

        // The map's current size is passed in; a null or empty name means the dialog gave no file.
        String fileName = ThemaMapFileChooserManager.imageSaveDialog(title, mb.getWidth(), mb.getHeight(), extension);
        if (fileName == null || fileName.length() == 0) {
            return;
        }

        // The chosen size is read from the static chooser, so this must follow the dialog call.
        int imageWidth = ThemaMapFileChooserManager.imgSaveFileChooser.getImageWidth();
        int imageHeight = ThemaMapFileChooserManager.imgSaveFileChooser.getImageHeight();

        byte[] imageBytes = formatter.getImageFromMapBean(mb, imageWidth, imageHeight);
        if (imageBytes == null) {
            Debug.error("SaveAsImageMenuItem: no image made for " + fileName);
            return;
        }
        try {
            FileOutputStream binFile = new FileOutputStream(fileName);
            // The finally closes the stream even when the write fails; any IOException is only
            // logged below.
            try {
                binFile.write(imageBytes);
            } finally {
                binFile.close();
            }
            Debug.message("saveimage", "SaveAsImageMenuItem: image written to " + fileName);
        } catch (IOException e) {
            Debug.error("SaveAsImageMenuItem: can't write " + fileName + ": " + e.getMessage());
        }
    }
}
