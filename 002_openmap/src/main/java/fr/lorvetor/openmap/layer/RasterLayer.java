/*
 * Draws a georeferenced image, resampled into the current map view. Properties supply the image
 * file and the longitude and latitude of its edges. prepare calls generateGraphics, which loads
 * the image once through initImage. It then calls getPixel for every screen pixel: the pixel is
 * inverse-projected to lon/lat, mapped linearly into image coordinates, and its four neighbouring
 * image pixels are blended per channel. The result fills an ARGB buffer wrapped in one OMRaster.
 * generateGraphics stores proj and center in fields that getPixel reads, so getPixel only works
 * after generateGraphics has set them.
 */
package fr.lorvetor.openmap.layer;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMRaster;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;
import com.bbn.openmap.util.propertyEditor.Inspector;

import fr.lorvetor.openmap.util.Util;

import java.awt.Component;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class RasterLayer extends OMGraphicHandlerLayer {

	/** International Support */
	protected I18n i18n = new BasicI18n();

	/**
	 * Used as the category for every Debug.message call in this layer.
	 */
	protected String classNameForDebug = Util.className(this);

	public static final String imageFileNamePropertyString = "imageFileName";
	public static final String lonMinPropertyString = "lonMin";
	public static final String lonMaxPropertyString = "lonMax";
	public static final String latMinPropertyString = "latMin";
	public static final String latMaxPropertyString = "latMax";

	// parameters
	protected String imageFileName = "";
	protected double lonMin = -180d;
	protected double lonMax = 180d;
	/**
	 * latMin is the latitude of image row minY (the top) and latMax that of the bottom row, so the
	 * defaults are 90 and -90; the names mark image edges, not numeric order.
	 */
	protected double latMin = 90d;
	protected double latMax = -90d;

	public RasterLayer() {
		Debug.message(classNameForDebug, this + " new RasterLayer()");

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bbn.openmap.layer.OMGraphicHandlerLayer#setProperties(java.lang.String,
	 * java.util.Properties)
	 */
	public void setProperties(String prefix, Properties properties) {
		super.setProperties(prefix, properties);
		// Turns the prefix into the scoped form, so keys read as prefix plus "." plus the key
		// name.
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		imageFileName = properties.getProperty(prefix + imageFileNamePropertyString, "");
		// Dropping the cached image makes initImage reload it, possibly from a new file, on the
		// next generateGraphics.
		image = null;
		lonMin = PropUtils.doubleFromProperties(properties, prefix + lonMinPropertyString, -180d);
		lonMax = PropUtils.doubleFromProperties(properties, prefix + lonMaxPropertyString, 180d);
		latMin = PropUtils.doubleFromProperties(properties, prefix + latMinPropertyString, 90d);
		latMax = PropUtils.doubleFromProperties(properties, prefix + latMaxPropertyString, -90d);

		Debug.message(classNameForDebug,
				this + " setProperties(...) : RasterLayer " + imageFileName + " " + lonMin + ", " + latMin + " - " + lonMax + ", " + latMax);
		
		// Triggers doPrepare so the new file and bounds are drawn straight away.
		refresh();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bbn.openmap.layer.OMGraphicHandlerLayer#getProperties(java.util.Properties
	 * )
	 */
	public Properties getProperties(Properties properties) {
		properties = super.getProperties(properties);
		Debug.message(classNameForDebug, this + " RasterLayer getProperties(...)" + properties);
		// Uses the layer's own prefix, so saved keys match the scoped ones read in setProperties.
		String prefix = PropUtils.getScopedPropertyPrefix(this);
		properties.put(prefix + imageFileNamePropertyString, imageFileName);
		properties.put(prefix + lonMinPropertyString, String.valueOf(lonMin));
		properties.put(prefix + lonMaxPropertyString, String.valueOf(lonMax));
		properties.put(prefix + latMinPropertyString, String.valueOf(latMin));
		properties.put(prefix + latMaxPropertyString, String.valueOf(latMax));
		return properties;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bbn.openmap.layer.OMGraphicHandlerLayer#getPropertyInfo(java.util.Properties
	 * )
	 */
	public Properties getPropertyInfo(Properties info) {
		info = super.getPropertyInfo(info);
		// Space-separated list of the five keys this layer adds.
		info.put("initProperties", imageFileNamePropertyString + " " + lonMinPropertyString + " " + lonMaxPropertyString + " " + latMinPropertyString
				+ " " + latMaxPropertyString);
		PropUtils.setI18NPropertyInfo(i18n, info, RasterLayer.class, imageFileNamePropertyString, "Image file name", "the raster image",
				"com.bbn.openmap.util.propertyEditor.FilePropertyEditor");
		PropUtils.setI18NPropertyInfo(i18n, info, RasterLayer.class, lonMinPropertyString, "lon min", "longitude corresponding to the minX of the raster image", null);
		PropUtils.setI18NPropertyInfo(i18n, info, RasterLayer.class, lonMaxPropertyString, "lon max", "longitude corresponding to the maxX of the raster image", null);
		PropUtils.setI18NPropertyInfo(i18n, info, RasterLayer.class, latMinPropertyString, "lat min", "latitude corresponding to the minY of the raster image", null);
		PropUtils.setI18NPropertyInfo(i18n, info, RasterLayer.class, latMaxPropertyString, "lat max", "latitude corresponding to the maxY of the raster image", null);

		return info;
	}

	public String toString() {
		return "[" + classNameForDebug + ":" + getName() + "]";
	}

	/**
	 * Builds a fresh panel with a new property inspector on each call.
	 */
	public Component getGUI() {
		JPanel panel = new JPanel();
		Inspector inspector = new Inspector();
		panel.add(inspector.createPropertyGUI(this));

		return panel;
	}

	public void refresh(){
		Debug.message(classNameForDebug, this + " refresh()");
		doPrepare();
	};
	
	public synchronized OMGraphicList prepare() {
		Projection proj = getProjection();
		if (proj == null) {
			Debug.message(classNameForDebug, this + " no projection yet, skipping prepare()");
			return null;
		}
		OMGraphicList omgl = null;
		// Clearing the list first means a failed generateGraphics leaves nothing drawn instead of
		// the previous raster.
		setList(null);
		Debug.message(classNameForDebug, this + " prepare() used !");
		omgl = generateGraphics();
		// no image or no projection available
		if (omgl == null) {
			return null;
		}
		// Projects the raster so it is ready to render in the current view.
		omgl.generate(proj);
		setList(omgl);
		Debug.message(classNameForDebug, this + " " + omgl.size() + " OMGraphics");
		return omgl;
	}

	protected BufferedImage image = null;

	protected void initImage() {
		// The image is loaded only once per file; setProperties resets it to null to force a
		// reload.
		if (image != null)
			return;
		try {
			image = ImageIO.read(Util.open(imageFileName));
		} catch (IOException ioe) {
			// On a read failure image stays null, and generateGraphics returns null.
			Debug.error("RasterLayer: can't open " + imageFileName);
		}
	}

	protected Projection proj = null;
	private Point2D center;
	private Point2D p;

	/**
	 * Returns the packed ARGB colour for screen pixel (xx, yy). It needs proj and image to be set;
	 * p is reused as the output of inverse to avoid a new point per pixel.
	 */
	protected int getPixel(int xx, int yy) {
		p = proj.inverse(xx, yy, p);
		double lon = p.getX();
		double lat = p.getY();

		// A screen point whose inverse equals the stored projection center gives 0, a fully
		// transparent pixel.
		if (p.equals(center))
			return 0;
		try {
			// Linear map from longitude to image column. With width 360, minX 0 and bounds
			// -180..180, lon 10.5 gives x = 360 * 190.5 / 360 = 190.5, so x1 = 190 and x2 = 191.
			double x = image.getMinX() + image.getWidth() * (lon - lonMin) / (lonMax - lonMin);
			int x1 = (int) Math.floor(x);
			int x2 = (int) Math.ceil(x);
			// Same mapping for rows. With height 180, latMin 90 and latMax -90, lat 45 gives y =
			// 180 * (45 - 90) / (-180) = 45.
			double y = image.getMinY() + image.getHeight() * (lat - latMin) / (latMax - latMin);
			int y1 = (int) Math.floor(y);
			int y2 = (int) Math.ceil(y);
			// Points that fall outside the image can make getRGB throw
			// ArrayIndexOutOfBoundsException; the catch below turns such pixels transparent.
			int x1y1 = image.getRGB(x1, y1);
			int x2y1 = image.getRGB(x2, y1);
			int x1y2 = image.getRGB(x1, y2);
			int x2y2 = image.getRGB(x2, y2);
			int alpha = bilinearApprox(getAlpha(x1y1), getAlpha(x2y1), getAlpha(x1y2), getAlpha(x2y2), x1, x2, y1, y2, x, y);
			int red = bilinearApprox(getRed(x1y1), getRed(x2y1), getRed(x1y2), getRed(x2y2), x1, x2, y1, y2, x, y);
			int green = bilinearApprox(getGreen(x1y1), getGreen(x2y1), getGreen(x1y2), getGreen(x2y2), x1, x2, y1, y2, x, y);
			int blue = bilinearApprox(getBlue(x1y1), getBlue(x2y1), getBlue(x1y2), getBlue(x2y2), x1, x2, y1, y2, x, y);
			// Repacks the four blended channels into one int, with alpha in bits 24-31 and blue in
			// bits 0-7.
			return (alpha << 24) | (red << 16) | (green << 8) | blue;
		} catch (ArrayIndexOutOfBoundsException e) {
			return 0;
		}

	}

	/**
	 * These four helpers pull one 8-bit channel out of a packed ARGB int by shifting it down and
	 * masking with 0xFF.
	 */
	private static int getAlpha(int rgb) {
		return (rgb >> 24) & 0xFF;
	}

	private static int getRed(int rgb) {
		return (rgb >> 16) & 0xFF;
	}

	private static int getGreen(int rgb) {
		return (rgb >> 8) & 0xFF;
	}

	private static int getBlue(int rgb) {
		return rgb & 0xFF;
	}

	/**
	 * Blends four corner samples of one channel. Each horizontal pair is weighted by the distance
	 * of x to the opposite column, then each row by the distance of y to the opposite row, and the
	 * result is scaled by the cell size as written.
	 */
	private static int bilinearApprox(int x1y1, int x2y1, int x1y2, int x2y2, int x1, int x2, int y1, int y2, double x, double y) {
		return (int) Math.round(((x1y1 * (x2 - x) + x2y1 * (x - x1)) * (y2 - y) + (x1y2 * (x2 - x) + x2y2 * (x - x1)) * (y - y1)) / (x2 - x1) * (y2 - y1));
	}

	public OMGraphicList generateGraphics() {
		initImage();
		if (image == null) {
			return null;
		}
		Debug.message(classNameForDebug,
				this + "RasterLayer  generateGraphics " + imageFileName + " " + lonMin + ", " + latMin + " - " + lonMax + ", " + latMax);
		// Stored in the field that getPixel reads.
		proj = getProjection();
		if (proj == null) {
			Debug.error("RasterLayer: no projection has been set");
			return null;
		}
		int w = proj.getWidth();
		int h = proj.getHeight();
		// Cached so that getPixel can compare each inverse point against it.
		center = proj.getCenter();
		// The buffer matches the view size; the ARGB type lets out-of-image pixels stay
		// transparent.
		BufferedImage bim = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		// Costs one getPixel call per screen pixel, for example 480000 calls for an 800x600 view,
		// each with four getRGB reads.
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				bim.setRGB(x, y, getPixel(x, y));
			}
		}
		// Anchored at screen origin 0,0, so it covers the whole view.
		OMRaster omr = new OMRaster(0, 0, bim);

		OMGraphicList omgl = new OMGraphicList();
		omgl.add(omr);
		return omgl;
	}
}
