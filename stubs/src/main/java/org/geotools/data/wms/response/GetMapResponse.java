// Stand-in for GeoTools' org.geotools.data.wms.response.GetMapResponse: holds only what ThemaMap calls.
package org.geotools.data.wms.response;

import java.io.InputStream;

/** The answer to a GetMap request: its content type and its body. */
public class GetMapResponse {

    private final String contentType;
    private final InputStream in;

    /**
     * Here the body is taken as is; GeoTools throws on a service-exception answer.
     */
    public GetMapResponse(String contentType, InputStream in) {
        this.contentType = contentType;
        this.in = in;
    }

    public String getContentType() {
        return contentType;
    }

    public InputStream getInputStream() {
        return in;
    }
}
