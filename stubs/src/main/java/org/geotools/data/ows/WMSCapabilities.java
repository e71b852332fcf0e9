// Stand-in for GeoTools' org.geotools.data.ows.WMSCapabilities: holds only what ThemaMap calls.
package org.geotools.data.ows;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** The layers of a WMS GetCapabilities answer (WMS 1.1.x or 1.3.0). */
public class WMSCapabilities {

    private Layer root;
    private final List<Layer> layers = new ArrayList<Layer>();

    /** Reads the Capability/Layer tree of the document. */
    public WMSCapabilities(Document doc) {
        // Only layer names and SRS/CRS codes are read here, so this stub keeps less than GeoTools'
        // WMSCapabilities, which also carries the service description, the request operations and
        // the layers' bounding boxes.
        Element capability = child(doc.getDocumentElement(), "Capability");
        Element layer = capability == null ? null : child(capability, "Layer");
        if (layer != null) {
            root = readLayer(layer, null);
        }
    }

    private Layer readLayer(Element e, Layer parent) {
        Element nameElement = child(e, "Name");
        String name = nameElement == null ? null : nameElement.getTextContent().trim();
        Layer layer = new Layer(name == null || name.length() == 0 ? null : name, parent);
        layers.add(layer);
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                String local = localName(n);
                if ("SRS".equals(local) || "CRS".equals(local)) {
                    for (String code : n.getTextContent().trim().split("\\s+")) {
                        if (code.length() > 0) {
                            layer.addSrs(code);
                        }
                    }
                }
            }
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "Layer".equals(localName(n))) {
                readLayer((Element) n, layer);
            }
        }
        return layer;
    }

    private static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    private static Element child(Element e, String local) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && local.equals(localName(n))) {
                return (Element) n;
            }
        }
        return null;
    }

    /** The top layer, null if the server declares none. */
    public Layer getLayer() {
        return root;
    }

    /** All layers, the top one first, in document order. */
    public List<Layer> getLayerList() {
        return layers;
    }
}
