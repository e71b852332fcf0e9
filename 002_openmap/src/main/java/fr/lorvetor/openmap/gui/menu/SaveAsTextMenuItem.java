/*
 * Exports the current map through the AbstractTextFormatter fixed at construction. On click it
 * finds the MapBean and LayerHandler in the MapHandler, asks for a file name and output size
 * through the shared image/text save chooser, and has the formatter turn the map layers into
 * bytes. It then writes those bytes to the file. The formatter's label, lower-cased, is passed to
 * the dialog; for example, "KML" becomes "kml".
 */
package fr.lorvetor.openmap.gui.menu;

import com.bbn.openmap.Environment;
import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.gui.menu.MapHandlerMenuItem;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.gui.ThemaMapFileChooserManager;
import fr.lorvetor.openmap.util.AbstractTextFormatter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JOptionPane;

public class SaveAsTextMenuItem extends MapHandlerMenuItem implements ActionListener {

    /**
     * Set once by the constructor. Both the dialog label and the export go through it.
     */
    AbstractTextFormatter formatter = null;

    /**
     * Reuses SaveAsMenu's i18n key, so the dialog and error titles share that translation.
     */
    private static String title  = Environment.getI18n().get(SaveAsMenu.class, "SaveMapAs", "Save map as");
	  
    public SaveAsTextMenuItem(String display, AbstractTextFormatter in_formatter) {
        super(display);
        formatter = in_formatter;
        addActionListener(this);
    }

    /**
     * The ActionListener for this item.
     */
    public void actionPerformed(ActionEvent ae) {

	Debug.message("savetext", "SaveAsTextMenuItem: actionPerformed");

	// Until a MapHandler is available, the click is only logged and ignored.
	if (mapHandler == null) {
	    Debug.output("SaveAsTextMenuItem: mapHandler = null, returning");
	    return;
	}

	MapBean mb = (MapBean) mapHandler.get("com.bbn.openmap.MapBean");
	LayerHandler lh = (LayerHandler) mapHandler.get("com.bbn.openmap.LayerHandler");
	// The layers currently on the map are read before the MapBean check. Only these layers go to
	// the formatter.
	Layer[] layers = lh.getMapLayers();

	if (mb != null) {

        Debug.message("savetext", "MapBean found, creating image " + formatter.getFormatLabel().toLowerCase());

        // The map's current pixel size and the format label are passed to the save dialog.
        String fileName = ThemaMapFileChooserManager.imageTextSaveDialog(title, mb.getWidth(), mb.getHeight(), formatter.getFormatLabel().toLowerCase());

		if (fileName == null || fileName.length() == 0) {
            System.err.println("**Error SaveAsTextMenuItem: no filename given");
            return;
        }

        // The size is read back from the same static chooser after the dialog closes, so these
        // values, not the MapBean's size, set the output dimensions.
        int imageHeight = ThemaMapFileChooserManager.imgTextSaveFileChooser.getImageHeight();
        int imageWidth = ThemaMapFileChooserManager.imgTextSaveFileChooser.getImageWidth();

        saveAs(fileName, layers, imageWidth, imageHeight, mb);

        if (Debug.debugging("savetext")) {
            Projection proj = mb.getProjection();
            Debug.output("Created image at "+fileName+" where projection covers " + proj.getUpperLeft() + " to " + proj.getLowerRight());
        }
	}
    }

    public void saveAs(String fileName, Layer[] layers, int w, int h, MapBean mb) {
    	try {
			// The formatter gets the layers, the chosen size and the MapBean's background
			// together, and returns the whole file content as one byte array.
			byte[] imageBytes = formatter.getTextFromLayers(layers, w, h, mb.getBackground());
			FileOutputStream binFile = new FileOutputStream(fileName);
			binFile.write(imageBytes);
			binFile.close();
    	}catch (IOException e) {
			Debug.error("SaveAsTextMenuItem: unable to save " + fileName + ": " + e.getMessage());
			JOptionPane.showMessageDialog(this, "Unable to save " + fileName + ": " + e.getMessage(), title, JOptionPane.ERROR_MESSAGE);
		}
    }

}
