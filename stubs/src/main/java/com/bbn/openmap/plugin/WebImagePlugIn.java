// Stand-in for OpenMap's com.bbn.openmap.plugin.WebImagePlugIn: holds only what ThemaMap calls.
package com.bbn.openmap.plugin;

import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMRaster;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.Debug;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.imageio.ImageIO;

/**
 * A plugin that shows the image answered by a web server to a query built
 * for the current projection.
 */
public abstract class WebImagePlugIn extends AbstractPlugIn {

    protected Projection currentProjection;

    /** The URL of the image for the projection, null if none can be asked. */
    public abstract String createQueryString(Projection p);

    /**
     * Fetches the image and places it at the top-left corner of the map; a
     * text answer is passed on to the layer as a message.
     */
    public OMGraphicList getRectangle(Projection p) {
        currentProjection = p;
        OMGraphicList list = new OMGraphicList();
        String query = createQueryString(p);
        if (query == null) {
            return list;
        }
        try {
            URLConnection conn = new URL(query).openConnection();
            String type = conn.getContentType();
            if (type != null && type.startsWith("image")) {
                BufferedImage image = ImageIO.read(conn.getInputStream());
                if (image != null) {
                    list.add(new OMRaster(0, 0, image));
                    list.generate(p);
                }
            } else {
                StringBuilder message = new StringBuilder();
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        message.append(line).append('\n');
                    }
                } finally {
                    in.close();
                }
                if (layer != null) {
                    layer.fireRequestMessage(message.toString());
                } else {
                    Debug.error(getName() + ": " + message);
                }
            }
        } catch (IOException e) {
            Debug.error(getName() + ": can't get " + query + ": " + e);
        }
        return list;
    }
}
