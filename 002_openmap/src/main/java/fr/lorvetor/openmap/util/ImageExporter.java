/*
 * Writes what the map panel currently shows to a PNG or SVG file. The static MapHandler set by
 * initMapHandler must be in place before exportInFile or closeCurrentProject run, because both
 * fetch the LayerHandler and MapBean from it. exportInFile gathers the layers and the bean, then
 * hands them to exportLayersInFile, which produces the bytes and writes the file.
 */
package fr.lorvetor.openmap.util;

import com.bbn.openmap.Environment;
import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.image.PNG32ImageFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * This class has static methods to export elements displayed to Map Panel in
 * specified file and format.
 *
 */
public class ImageExporter {

    public static enum ImageType {

        PNG, SVG
    }
    
    
    /**
     * Shared by every static method here; it stays null until initMapHandler is called.
     */
    protected static MapHandler mapHandler;

    public static void initMapHandler(MapHandler mh) {
        mapHandler = mh;
    }

    /**
     * Turns a name into a single path component, e.g. "a/b\c" becomes "a_b_c".
     */
    public static String removeSlashesFrom(String name) {
        name = name.replace('/', '_');
        name = name.replace('\\', '_');
        return name;
    }

    public static void exportInFile(String fileName, ImageType type) {
        LayerHandler lh = (LayerHandler) mapHandler.get("com.bbn.openmap.LayerHandler");
        MapBean mb = (MapBean) mapHandler.get("com.bbn.openmap.MapBean");
        Layer[] layers = lh.getMapLayers();
        JFrame frame = new JFrame();
        frame.setSize(mb.getSize());
        // Repaints the bean onto its own graphics so the capture reflects the current state.
        mb.paint(mb.getGraphics());;
        exportLayersInFile(fileName, type, layers, mb);
    }

    /**
     * Any existing file is deleted first. SVG bytes come from the layers' drawing, and PNG bytes
     * come from the MapBean itself.
     */
    public static void exportLayersInFile(String fileName, ImageType type, Layer[] layers, MapBean mb) {
        try {
            byte[] imageBytes = null;
            File f = new File(fileName);
            if (f.exists()) {
                f.delete();
            }
            switch (type) {
                case SVG:
                    SVGFormatter formatter = new SVGFormatter();
                    imageBytes = formatter.getTextFromLayers(
                            layers,
                            mb.getWidth(),
                            mb.getHeight(),
                            mb.getBackground());
                    break;
                case PNG:
                    // This modal dialog blocks until the user presses OK, which gives the layers
                    // time to finish rendering before the bean is captured.
                    JOptionPane.showMessageDialog(null, Environment.getI18n().get(ImageExporter.class, "exportImage", "Press ok when image is ready to export in ") + fileName,
                            Environment.getI18n().get(ImageExporter.class, "exportImageTitle", "Export Image"), JOptionPane.WARNING_MESSAGE);
                    PNG32ImageFormatter pngFormatter = new PNG32ImageFormatter();
                    imageBytes = pngFormatter.getImageFromMapBean(mb, mb.getWidth(), mb.getHeight());
                    break;
            }
            Logger.getLogger(ImageExporter.class.getName()).log(Level.INFO, "-->EXPORT IMAGE " + type + " " + fileName);
            FileOutputStream binFile = new FileOutputStream(fileName);
            try {
                // If the chosen branch left imageBytes null, write throws NullPointerException,
                // and the handler below catches it.
                binFile.write(imageBytes);
            } finally {
                binFile.close();
            }
        } catch (IOException e) {
        } catch (NullPointerException ne) {
            ne.printStackTrace();
            // report the failed export
            Logger.getLogger(ImageExporter.class.getName()).log(Level.WARNING, "-->EXPORT IMAGE FAILED " + type + " " + fileName, ne);
        }
    }

    public static void closeCurrentProject() {
        LayerHandler layerHandler = (LayerHandler) mapHandler.get("com.bbn.openmap.LayerHandler");
        // Removes each layer listed by the handler, leaving the map empty.
        for(Layer l : layerHandler.getLayers()){
            layerHandler.removeLayer(l);
        }
    }

}
