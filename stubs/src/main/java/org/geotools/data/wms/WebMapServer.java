// Stand-in for GeoTools' org.geotools.data.wms.WebMapServer: holds only what ThemaMap calls.
package org.geotools.data.wms;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.geotools.data.ows.WMSCapabilities;
import org.geotools.data.wms.request.GetMapRequest;
import org.geotools.data.wms.response.GetMapResponse;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A WMS server: asks it for its capabilities (WMS 1.1.1 is requested, so
 * that BBOX values are lon/lat) and issues GetMap requests to it.
 */
public class WebMapServer {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 60000;

    private final WMSCapabilities capabilities;
    private final String version;
    private final URL getMapURL;

    /** Sends GetCapabilities to the server and reads the answer. */
    public WebMapServer(URL serverURL) throws IOException {
        // Only WMS 1.1.1 is asked for, unlike GeoTools' WebMapServer, which negotiates the version
        // by trying the WMS versions it supports in turn.
        URL url = new URL(withQuery(serverURL.toExternalForm(), "SERVICE=WMS&VERSION=1.1.1&REQUEST=GetCapabilities"));
        URLConnection conn = open(url);
        Document doc;
        InputStream in = conn.getInputStream();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(in, url.toExternalForm());
        } catch (ParserConfigurationException e) {
            throw new IOException(e);
        } catch (SAXException e) {
            throw new IOException("WMS capabilities of " + serverURL + " are not readable XML: " + e.getMessage(), e);
        } finally {
            in.close();
        }
        Element root = doc.getDocumentElement();
        // A service exception report becomes a plain IOException in this stub, whereas GeoTools'
        // WebMapServer constructor can throw its own ServiceException for such an answer.
        if (root.getTagName().endsWith("ServiceExceptionReport")) {
            throw new IOException("WMS " + serverURL + " answered: " + root.getTextContent().trim());
        }
        String v = root.getAttribute("version");
        version = v.length() == 0 ? "1.1.1" : v;
        String href = findGetMapHref(root);
        getMapURL = href == null ? serverURL : new URL(serverURL, href);
        capabilities = new WMSCapabilities(doc);
    }

    private static String withQuery(String base, String query) {
        if (base.indexOf('?') < 0) {
            return base + "?" + query;
        }
        return base.endsWith("?") || base.endsWith("&") ? base + query : base + "&" + query;
    }

    private static URLConnection open(URL url) throws IOException {
        URLConnection conn = url.openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        if (conn instanceof HttpURLConnection) {
            int code = ((HttpURLConnection) conn).getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
        }
        return conn;
    }

    /** Capability/Request/GetMap/DCPType/HTTP/Get/OnlineResource/@xlink:href */
    private static String findGetMapHref(Element root) {
        String[] path = { "Capability", "Request", "GetMap", "DCPType", "HTTP", "Get", "OnlineResource" };
        Element e = root;
        for (String name : path) {
            e = child(e, name);
            if (e == null) {
                return null;
            }
        }
        String href = e.getAttributeNS("http://www.w3.org/1999/xlink", "href");
        return href.length() == 0 ? null : href;
    }

    private static Element child(Element e, String local) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && local.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    public WMSCapabilities getCapabilities() {
        return capabilities;
    }

    /** A GetMap request to the address and in the version the server announced. */
    public GetMapRequest createGetMapRequest() {
        return new GetMapRequest(getMapURL, version);
    }

    /** Sends the request; the response holds the open body stream. */
    public GetMapResponse issueRequest(GetMapRequest request) throws IOException {
        URLConnection conn = open(request.getFinalURL());
        String type = conn.getContentType();
        if (type == null) {
            throw new IOException("No content type in the answer to " + request.getFinalURL());
        }
        return new GetMapResponse(type, conn.getInputStream());
    }
}
