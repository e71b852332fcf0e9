/*
 * Fetches a map image from a WMS server over HTTP and turns it into an OMRaster graphic list for
 * the given projection. getRectangle records the projection, then getImage builds the request URL
 * through createQueryString, which also stores the projection's corners in lonMin, lonMax, latMin
 * and latMax. getImage then reads the reply as either an image or a text message. When the image
 * matches the projection size, getPixel maps each screen pixel back to longitude and latitude
 * through currentProjection and samples the image between those stored corners, so the corners and
 * currentProjection must come from the same request.
 */
package fr.lorvetor.openmap.layer.wms;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMRaster;
import com.bbn.openmap.plugin.wms.WMSPlugIn;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.util.Util;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

/**
 * The Class WMSLayer.
 */
public class WMSLayer extends WMSPlugIn
{

  /** The i18n. */
  protected I18n i18n = new BasicI18n();

  /**
   * Instantiates a new wMS layer.
   */
  public WMSLayer()
  {
    Debug.message("WMSLayer", this + " new WMSLayer()");
  }

  /** The class name for debug. */
  protected String classNameForDebug = Util.className(this);

  /**
   * To string.
   *
   * @return the string
   */
  public String toString()
  {
    return "[" + classNameForDebug + ":" + getName() + "]";
  }

  /** The lon min. */
  private double lonMin = -180.0;
  
  /** The lon max. */
  private double lonMax = 180.0;
  
  /** The lat min. */
  private double latMin = 90.0;
  
  /** The lat max. */
  private double latMax = -90.0;

  /**
   * Builds the map request, with a bounding box taken from the projection.
   * 
   * @param p the Projection
   * @return the string
   */
  public String createQueryString(Projection p)
  {
    // Without a server URL no request can be built; getImage turns this null into a null image.
    if (queryHeader == null)
    {
      return null;
    }

    // These defaults are used only when no projection is given.
    String bbox = "-180,-90,180,-90";
    String height = "1000";
    String width = "600";

    if (p != null)
    {
      Point2D ul = p.getUpperLeft();
      Point2D lr = p.getLowerRight();
      lonMin = ul.getX();
      lonMax = lr.getX();
      latMin = ul.getY();
      latMax = lr.getY();
      // Example: upper-left (-10, 50) and lower-right (10, 40) give "-10.0,40.0,10.0,50.0", that
      // is min lon, min lat, max lon, max lat. getPixel later reads the four fields set above.
      bbox = Double.toString(lonMin) + "," + Double.toString(latMax) + "," + Double.toString(lonMax) + "," + Double.toString(latMin);
      height = Integer.toString(p.getHeight());
      width = Integer.toString(p.getWidth());
    }

    StringBuffer buf = new StringBuffer(queryHeader);

    // These parameters are always sent, and the SRS is fixed to EPSG:4326, so the box is in
    // degrees of longitude and latitude.
    buf.append("?" + (new StringBuilder()).append("VERSION").append("=").append(wmsVersion).append("&").append("REQUEST").append("=").append(mapRequestName).append("&").append("SRS").append("=").append("EPSG:4326")
        .append("&").append("BBOX").append("=").append(bbox).append("&").append("HEIGHT").append("=").append(height).append("&").append("WIDTH").append("=").append(width).append("&").append("EXCEPTIONS").append("=")
        .append(errorHandling).toString());

    String baseImageFormat;

    if (imageFormat != null)
    {
      buf.append("&FORMAT=" + imageFormat);
      baseImageFormat = imageFormat;
      // Keeps the substring from the slash onward, so "image/png" becomes "/png".
      if (baseImageFormat.indexOf('/') > 0)
      {
        baseImageFormat = baseImageFormat.substring(baseImageFormat.indexOf('/'));
      }
      if (baseImageFormat.equals("JPEG"))
      {
        buf.append("&quality=" + imageQuality);
      }
    }

    if (transparent != null)
    {
      buf.append("&TRANSPARENT=" + transparent);
    }

    if (backgroundColor != null)
    {
      buf.append("&BGCOLOR=" + backgroundColor);
    }

    if (layers != null)
    {
      buf.append("&LAYERS=" + layers);
    }

    if (styles != null)
    {
      buf.append("&STYLES=" + styles);
    }

    if (Debug.debugging("wms"))
    {
      // This is logged before the vendor parameters are appended, so they don't appear in the
      // output.
      Debug.output("query string: " + buf);
    }

    if (vendorSpecificNames != null && vendorSpecificValues != null)
    {
      // Names and values are paired by position. With names "a,b" and value "1", "&a=1" is added,
      // then b is skipped when the value tokenizer runs out. Surplus values are ignored.
      StringTokenizer nameTokenizer = new StringTokenizer(vendorSpecificNames, ",");
      StringTokenizer valueTokenizer = new StringTokenizer(vendorSpecificValues, ",");
      String paramName = null;
      String paramValue = null;
      while (nameTokenizer.hasMoreTokens())
      {
        try
        {
          paramName = nameTokenizer.nextToken();
          paramValue = valueTokenizer.nextToken();
          buf.append("&" + paramName + "=" + paramValue);
        }
        catch (NoSuchElementException e)
        {
          if (Debug.debugging("wms"))
          {
            Debug.output("WMSPlugIn.getRectangle(): parameter \"" + paramName + "\" has no value");

          }
        }
      }
    }

    return buf.toString();
  }

  /**
   * Fetches the image and, when it has the size of the projection,
   * resamples it pixel by pixel through the projection.
   * 
   * @param p the Projection to use
   * @return the rectangle
   */
  public OMGraphicList getRectangle(Projection p)
  {
    // getPixel inverts screen points through this stored projection.
    currentProjection = p;

    BufferedImage image = getImage(p);

    Debug.message("wms", "WMS proj:" + p + " image: " + image);

    if (image == null)
    {
      return new OMGraphicList();
    }

    int w = p.getWidth();
    int h = p.getHeight();

    // When the sizes differ, the image is drawn as is at the origin, with no resampling.
    if (w != image.getWidth() || h != image.getHeight())
    {
      OMRaster omr = new OMRaster(0, 0, image);
      OMGraphicList omgl = new OMGraphicList();
      omgl.add(omr);
      omgl.generate(p);
      return omgl;
    }
    else
    {
      // When the sizes match, each screen pixel takes the image pixel at its own longitude and
      // latitude, which reprojects the EPSG:4326 image into the projection. The cost is one
      // inverse projection per pixel.
      BufferedImage bim = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      for (int x = 0; x < w; x++)
      {
        for (int y = 0; y < h; y++)
        {
          bim.setRGB(x, y, getPixel(x, y, image));
        }
      }
      OMRaster omr = new OMRaster(0, 0, bim);
      OMGraphicList omgl = new OMGraphicList();
      omgl.add(omr);
      omgl.generate(p);
      return omgl;
    }
  }

  /** Point reused by the inverse projection. */
  private Point2D p = null;

  /**
   * Gets the pixel.
   *
   * @param x the x
   * @param y the y
   * @param image the image
   * @return the pixel
   */
  protected int getPixel(int x, int y, BufferedImage image)
  {
    // Passing the field back in lets inverse fill the existing point rather than allocate a new
    // one per pixel.
    p = currentProjection.inverse(x, y, p);
    double lon = p.getX();
    double lat = p.getY();
    try
    {
      // Interpolates linearly between the stored corners. With lonMin -10, lonMax 10 and width
      // 600, lon 0 maps to column 300. Rows grow as latitude falls, because latMin holds the top
      // edge.
      return image.getRGB((int) Math.round(image.getMinX() + image.getWidth() * (lon - lonMin) / (lonMax - lonMin)), (int) Math.round(image.getMinY() + image.getHeight() * (lat - latMin) / (latMax - latMin)));
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      // Points outside the image come out as 0, a fully transparent pixel in the ARGB result. A
      // lon equal to lonMax rounds to the width, one past the last column, and lands here.
      return 0;
    }
  }

  /**
   * Gets the image.
   *
   * @param p the Projection
   * @return the image
   */
  public BufferedImage getImage(Projection p)
  {
    String urlString = createQueryString(p);

    if (Debug.debugging("plugin"))
    {
      Debug.output("WebImagePlugIn.getRectangle() with \"" + urlString + "\"");
    }

    if (urlString == null)
    {
      return null;
    }

    URL url = null;
    try
    {
      url = new URL(urlString);

      HttpURLConnection urlc = (HttpURLConnection) url.openConnection();

      if (Debug.debugging("plugin"))
      {
        Debug.output("url content type: " + urlc.getContentType());
      }

      // A missing content type is treated as a failed connection. The message goes to the layer if
      // there is one, otherwise to the error log.
      if (urlc == null || urlc.getContentType() == null)
      {
        if (layer != null)
        {
          layer.fireRequestMessage(getName() + ": unable to connect to " + getServerName());
        }
        else
        {
          Debug.error(getName() + ": unable to connect to " + getServerName());
        }
        return null;
      }

      // Text replies, such as a server exception report, are joined line by line with no
      // separators and passed to the layer as a message, and no image results.
      if (urlc.getContentType().startsWith("text"))
      {
        BufferedReader bin = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
        String message = "";
        String st;
        while ((st = bin.readLine()) != null)
        {
          message += st;
        }
        if (layer != null)
        {
          layer.fireRequestMessage(message);
        }
        return null;
      }
      else if (urlc.getContentType().startsWith("image"))
      {
        return ImageIO.read(urlc.getInputStream());
      }
      // Any other content type yields no image.
      return null;
    }
    catch (MalformedURLException murle)
    {
      Debug.error("WebImagePlugIn: URL \"" + urlString + "\" is malformed.");
      return null;
    }
    catch (IOException ioe)
    {
      // I/O errors open a modal dialog, which blocks the calling thread until it is dismissed.
      JOptionPane.showMessageDialog(null, getName() + ":\n\n   Couldn't connect to " + getServerName(), "Connection Problem", JOptionPane.INFORMATION_MESSAGE);
      return null;
    }
  }

}
