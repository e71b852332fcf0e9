// Stand-in for GeoTools' org.geotools.data.wms.request.GetMapRequest: holds only what ThemaMap calls.
package org.geotools.data.wms.request;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Collects the parameters of a WMS GetMap request and builds its URL. */
public class GetMapRequest {

    private final URL onlineResource;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final List<String> layers = new ArrayList<String>();
    private final List<String> styles = new ArrayList<String>();

    /** A request to the given GetMap address, for the given WMS version. */
    public GetMapRequest(URL onlineResource, String version) {
        this.onlineResource = onlineResource;
        params.put("SERVICE", "WMS");
        params.put("VERSION", version);
        params.put("REQUEST", "GetMap");
    }

    /** "minx,miny,maxx,maxy" */
    public void setBBox(String bbox) {
        params.put("BBOX", bbox);
    }

    public void setDimensions(String width, String height) {
        params.put("WIDTH", width);
        params.put("HEIGHT", height);
    }

    /** A MIME type such as image/png. */
    public void setFormat(String format) {
        params.put("FORMAT", format);
    }

    public void setVendorSpecificParameter(String name, String value) {
        params.put(name, value);
    }

    /** Adds a layer, drawn with the given style (the default one when null). */
    public void addLayer(String name, String style) {
        layers.add(name);
        styles.add(style == null ? "" : style);
    }

    /** The GetMap URL with all parameters (null values left out). */
    public URL getFinalURL() {
        StringBuilder url = new StringBuilder(onlineResource.toExternalForm());
        char last = url.charAt(url.length() - 1);
        if (url.indexOf("?") < 0) {
            url.append('?');
        } else if (last != '?' && last != '&') {
            url.append('&');
        }
        Map<String, String> all = new LinkedHashMap<String, String>(params);
        all.put("LAYERS", join(layers));
        all.put("STYLES", join(styles));
        boolean first = true;
        for (Map.Entry<String, String> p : all.entrySet()) {
            if (p.getValue() == null) {
                continue;
            }
            if (!first) {
                url.append('&');
            }
            first = false;
            url.append(p.getKey()).append('=').append(encode(p.getValue()));
        }
        try {
            return new URL(url.toString());
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String join(List<String> values) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            b.append(i > 0 ? "," : "").append(values.get(i));
        }
        return b.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
