/*
 * Builds an OpenMap property handler from a URL, a Properties object or a location string. The URL
 * and Properties constructors then initialise Environment from the resulting properties.
 */
package fr.lorvetor.openmap;

import com.bbn.openmap.util.PropUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;

public class PropertyHandler extends com.bbn.openmap.PropertyHandler {

	public PropertyHandler(URL defaultPropertyUrl) throws IOException {
        super();
        DEBUG = logger.isLoggable(Level.FINE);

        InputStream is = null;
        // A null URL leaves the stream null, so init receives an empty Properties.
        if (defaultPropertyUrl != null) {
            is = defaultPropertyUrl.openStream();
        }

        Properties tmpProperties = new Properties();
        if (is != null) {
            tmpProperties.load(is);
        }

        init(tmpProperties, "URL");

        Environment.init(getProperties());
    }
	
	public PropertyHandler(Properties props) {
		super();
		DEBUG = logger.isLoggable(Level.FINE);
		init(props, null);

		Environment.init(getProperties());
	}
    public PropertyHandler(String propLocation)
	    throws MalformedURLException, IOException {
		// The string is resolved as a resource, a file or a URL, then handed to the superclass
		// constructor. This constructor does not call Environment.init itself.
		super(PropUtils.getResourceOrFileOrURL(propLocation));
	}
}
