/*
 * Renders an array of map layers into an in-memory PDF document and returns its bytes. Layers are
 * painted from the last array entry to the first onto a PDFDocumentGraphics2D that writes into a
 * byte stream, optionally over a background filled with the given color. Only
 * OMGraphicHandlerLayer instances produce graphics; every other layer is counted as ignored and
 * only reported through debug messages. When an IOException occurs, the result is an empty array
 * rather than null.
 */
package fr.lorvetor.openmap.util;

import com.bbn.openmap.Layer;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.util.Debug;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.fop.svg.PDFDocumentGraphics2D;
import org.apache.xmlgraphics.java2d.GraphicContext;

public class PDFFormatter extends AbstractTextFormatter {

    public PDFFormatter() {
        super();
    }

    @Override
    public String getFormatLabel() {
        return "PDF";
    }

    private void addBackgroundColor(Graphics2D g2d, int width, int height, Color color) {
        g2d.setColor(color);
        g2d.fillRect(0, 0, width, height);
    }

    @Override
    public byte[] getTextFromLayers(Layer[] layers, int width, int height, Color color) {
        Debug.message("Formatter", "rendering " + layers.length + " layers");
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The page is sized to the requested width and height, and the document is written
            // into the stream that is turned into the returned bytes.
            PDFDocumentGraphics2D g2d = new PDFDocumentGraphics2D(false, stream, width, height);
            // Gives the graphics a fresh drawing state before anything is painted on it.
            g2d.setGraphicContext(new GraphicContext());
            if (color != null) {
                addBackgroundColor(g2d, width, height, color);
            }
            OMGraphicList list;
            int numIgoredLayers = 0;
            // Walks the array backwards, so index 0 is painted last and ends on top. For example,
            // with layers {A, B, C}, C is drawn first and A last, over B and C.
            for (int i = layers.length - 1; i >= 0; i--) {
                list = null;
                Layer layer = layers[i];
                if (layer instanceof OMGraphicHandlerLayer) {
                    ((OMGraphicHandlerLayer) layer).setList(null);
                    list = ((OMGraphicHandlerLayer) layer).prepare();

                }
                if (list != null) {
                    if (Debug.debugging("Formatter")) {
                        System.out.println(layer + " " + list.size() + " elements");
                    }
                    list.render(g2d);
                } else {
                    Debug.message("Formatter", layer + "  ignored");
                    numIgoredLayers++;
                }
            }
            // Completes the PDF into the stream; the stream's bytes are read only after this call.
            g2d.finish();
            if (numIgoredLayers != 0) {
                Debug.message("Formatter", numIgoredLayers + " layers ignored");
            }
            Debug.message("Formatter", "Layers [] => PDF document done.");
            return stream.toByteArray();
        } catch (IOException ioe) {
            Debug.error(ioe.toString());
        }
        // Reached only after an IOException, so callers get zero bytes instead of a partial
        // document.
        return new byte[0];
    }

    /**
     * Same rendering with no background fill.
     */
    public byte[] getTextFromLayers(Layer[] layers, int width, int height) {
        return getTextFromLayers(layers, width, height, null);
    }
}
