package fr.lorvetor.openmap.util;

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

/**
 * provides static methods to export images from an OpenMap document displayed
 * in a mapBean to a file.
 */
public class ImageExporter {

    /**
     * handler to the mapBean
     */
    protected static MapHandler mapHandler;

    /**
     * Image format
     */
    public enum ImageType {
        PNG, PDF, SVG
    };

    /**
     * Must be called before exportInFile or closeCurrentProject, which look up the LayerHandler
     * and MapBean in this handler by class name.
     */
    public static void initMapHandler(MapHandler mh) {
        mapHandler = mh;
    }

    /**
     * provide a file name corresponding to this filename by removing all / and
     * \
     * 
     * @param name
     * @return
     */
    public static String removeSlashesFrom(String name) {
        name = name.replace('/', '_');
        name = name.replace('\\', '_');
        return name;
    }

    /**
     * export what is actually displayed as an image in the given file
     * 
     * @param fileName
     * @param type
     * @return true if the file has been written.
     */
    public static boolean exportInFile(String fileName, ImageType type, int w,
            int h) {
        LayerHandler lh = (LayerHandler) mapHandler
                .get("com.bbn.openmap.LayerHandler");
        MapBean mb = (MapBean) mapHandler.get("com.bbn.openmap.MapBean");
        Layer[] layers = lh.getMapLayers();

        return exportLayersInFile(fileName, type, layers, mb, w, h);
    }

    /**
     * export specified layers
     * 
     * @param fileName
     * @param type
     * @param layers
     * @param mb
     * @param w
     * @param h
     * @return true if the file has been written.
     */
    public static boolean exportLayersInFile(String fileName, ImageType type,
            Layer[] layers, MapBean mb, int w, int h) {

        // A zero in either dimension replaces both with the map bean's current size, so 800 x 0
        // becomes the bean's full width and height.
        if (w == 0 || h == 0) {
            w = mb.getWidth();
            h = mb.getHeight();
        }
        try {

            byte[] imageBytes = null;
            File f = new File(fileName);
            // The old file is removed before rendering, so if the export then fails, no earlier
            // image remains at this path.
            if (f.exists()) {
                f.delete();
            }
            switch (type) {
            case SVG:
                SVGFormatter formatter = new SVGFormatter();
                imageBytes = formatter.getTextFromLayers(layers, w, h,
                        mb.getBackground());
                break;

            case PDF:
                PDFFormatter formatter2 = new PDFFormatter();
                imageBytes = formatter2.getTextFromLayers(layers, w, h,
                        mb.getBackground());
                break;
            // PNG renders the whole map bean, so the layers argument only affects SVG and PDF.
            case PNG:
                imageBytes = new PNG32ImageFormatter().getImageFromMapBean(mb,
                        w, h);
            }

            Logger.getLogger(ImageExporter.class.getName()).log(Level.INFO,
                    "-->EXPORT IMAGE " + type + "[" + w + "x" + h + "]"
                            + fileName);
            FileOutputStream binFile;
            binFile = new FileOutputStream(fileName);
            binFile.write(imageBytes);
            binFile.close();
            // Returns true only once the bytes are written and the stream is closed; an
            // IOException returns false without logging.
            return true;
        } catch (IOException e) {
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
        return false;
    }

    /**
     * Removes every layer the layer handler holds. The loop walks the array fetched once, before
     * any removal.
     */
    public static void closeCurrentProject() {
        LayerHandler layerHandler = (LayerHandler) mapHandler
                .get("com.bbn.openmap.LayerHandler");
        for (Layer l : layerHandler.getLayers()) {
            layerHandler.removeLayer(l);
        }

    }

}
