// Stand-in for OpenMap's com.bbn.openmap.plugin.wms.WMSPlugIn: holds only what ThemaMap calls.
package com.bbn.openmap.plugin.wms;

import com.bbn.openmap.plugin.WebImagePlugIn;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;

import java.awt.geom.Point2D;
import java.util.Properties;

/**
 * Shows the GetMap image of a WMS server (property wmsServer) for the
 * current projection, in EPSG:4326.
 */
public class WMSPlugIn extends WebImagePlugIn {

    /** The GetMap address of the server. */
    protected String queryHeader;
    protected String wmsVersion = "1.1.1";
    protected String mapRequestName = "GetMap";
    protected String errorHandling = "application/vnd.ogc.se_xml";
    protected String imageFormat = "image/png";
    protected String imageQuality = "MEDIUM";
    protected String transparent = "TRUE";
    protected String backgroundColor = "0xFFFFFF";
    protected String layers;
    protected String styles;
    /** Comma-separated names and values of extra parameters. */
    protected String vendorSpecificNames;
    protected String vendorSpecificValues;

    public WMSPlugIn() {
    }

    public String getServerName() {
        return queryHeader;
    }

    public String createQueryString(Projection p) {
        if (queryHeader == null || p == null) {
            return null;
        }
        Point2D ul = p.getUpperLeft();
        Point2D lr = p.getLowerRight();
        StringBuilder buf = new StringBuilder(queryHeader);
        buf.append(queryHeader.indexOf('?') < 0 ? "?" : "&");
        buf.append("SERVICE=WMS&VERSION=").append(wmsVersion);
        buf.append("&REQUEST=").append(mapRequestName);
        buf.append("&SRS=EPSG:4326");
        buf.append("&BBOX=").append(ul.getX()).append(',').append(lr.getY()).append(',').append(lr.getX())
                .append(',').append(ul.getY());
        buf.append("&WIDTH=").append(p.getWidth()).append("&HEIGHT=").append(p.getHeight());
        buf.append("&EXCEPTIONS=").append(errorHandling);
        if (imageFormat != null) {
            buf.append("&FORMAT=").append(imageFormat);
            if (imageFormat.toUpperCase().endsWith("JPEG") && imageQuality != null) {
                buf.append("&QUALITY=").append(imageQuality);
            }
        }
        if (transparent != null) {
            buf.append("&TRANSPARENT=").append(transparent);
        }
        if (backgroundColor != null) {
            buf.append("&BGCOLOR=").append(backgroundColor);
        }
        buf.append("&LAYERS=").append(layers == null ? "" : layers);
        buf.append("&STYLES=").append(styles == null ? "" : styles);
        if (vendorSpecificNames != null && vendorSpecificValues != null) {
            String[] names = vendorSpecificNames.split(",");
            String[] values = vendorSpecificValues.split(",");
            for (int i = 0; i < names.length && i < values.length; i++) {
                buf.append('&').append(names[i].trim()).append('=').append(values[i].trim());
            }
        }
        return buf.toString();
    }

    /** Properties named after the fields; wmsServer sets queryHeader. */
    public void setProperties(String prefix, Properties props) {
        super.setProperties(prefix, props);
        String p = PropUtils.getScopedPropertyPrefix(prefix);
        queryHeader = props.getProperty(p + "wmsServer", queryHeader);
        wmsVersion = props.getProperty(p + "wmsVersion", wmsVersion);
        imageFormat = props.getProperty(p + "imageFormat", imageFormat);
        imageQuality = props.getProperty(p + "imageQuality", imageQuality);
        transparent = props.getProperty(p + "transparent", transparent);
        backgroundColor = props.getProperty(p + "backgroundColor", backgroundColor);
        layers = props.getProperty(p + "layers", layers);
        styles = props.getProperty(p + "styles", styles);
        vendorSpecificNames = props.getProperty(p + "vendorSpecificNames", vendorSpecificNames);
        vendorSpecificValues = props.getProperty(p + "vendorSpecificValues", vendorSpecificValues);
    }
}
