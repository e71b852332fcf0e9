package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import com.bbn.openmap.omGraphics.OMRaster;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Offsetable;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * A pictogram: an image scaled to a size in pixels, centered at a pixel
 * offset from a lat/lon or on the screen, which the user can move with the
 * mouse (see OMOffsetable).
 */
@SuppressWarnings("serial")
public class OMPictogram extends OMOffsetable {

	/** The image, at its own size. */
	protected transient Image image;
	/** The scaled image, null without image. */
	protected OMRaster raster;

	/**
	 * A pictogram on the screen.
	 * 
	 * @param x
	 *            x of the center
	 * @param y
	 *            y of the center
	 * @param icon
	 *            the image, may be null
	 * @param size
	 *            the largest side of the scaled image, in pixels
	 * @param label
	 *            the value shown by the pictogram
	 */
	public OMPictogram(Offsetable offsetable, String id, int x, int y, ImageIcon icon, int size, String label) {
		super(offsetable, id, x, y, label);
		init(icon, size);
	}

	/**
	 * A pictogram at a pixel offset from a lat/lon.
	 * 
	 * @param x
	 *            x offset of the center from the lat/lon
	 * @param y
	 *            y offset of the center from the lat/lon
	 * @param xMid
	 *            x offset of the middle point of the line to the pictogram
	 * @param yMid
	 *            y offset of the middle point of the line to the pictogram
	 */
	public OMPictogram(Offsetable offsetable, String id, double lat, double lon, int x, int y, int xMid, int yMid,
			ImageIcon icon, int size, String label) {
		super(offsetable, id, lat, lon, x, y, xMid, yMid, label);
		init(icon, size);
	}

	private void init(ImageIcon icon, int size) {
		// A null icon or one with no width or height gives no raster and no symbol part.
		// setWidth() is not called, so size stays 0 and getWidth()/getHeight() return 0.
		image = (icon == null || icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) ? null : icon.getImage();
		if (image == null) {
			return;
		}
		if (xyRendering) {
			// Built without an image. setWidth() supplies the scaled image and places its top-left
			// corner.
			raster = new OMRaster(offX, offY, (Image) null);
		} else {
			raster = new OMRaster(lat, lon, (Image) null);
			// Offset render type: x and y are pixels from the projected lat/lon.
			raster.setRenderType(RENDERTYPE_OFFSET);
		}
		addSymbol(raster);
		setWidth(size);
	}

	/** @return the x of the center: offset from the lat/lon, or screen x */
	public int getX() {
		return offX;
	}

	/** @return the y of the center: offset from the lat/lon, or screen y */
	public int getY() {
		return offY;
	}

	/** @return the width of the scaled image, in pixels */
	public int getWidth() {
		return (raster == null) ? 0 : raster.getWidth();
	}

	/** @return the height of the scaled image, in pixels */
	public int getHeight() {
		return (raster == null) ? 0 : raster.getHeight();
	}

	/**
	 * Scales the image so that its largest side has this size, keeping its
	 * center.
	 * 
	 * @param s
	 *            the size in pixels
	 */
	public void setWidth(int s) {
		// size is set even without a raster. Negative values use their magnitude, and 0 becomes 1.
		size = Math.max(1, Math.abs(s));
		if (raster == null) {
			return;
		}
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		// The largest side becomes size. A 40x20 image with size 20 gives ratio 0.5 and a 20x10
		// raster. Each side is at least 1 pixel.
		double ratio = size / (double) Math.max(w, h);
		w = Math.max(1, (int) Math.round(w * ratio));
		h = Math.max(1, (int) Math.round(h * ratio));
		BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, w, h, null);
		g.dispose();
		raster.setImage(scaled);
		// The raster is placed by its top-left corner, so half the scaled size is taken off to
		// centre it on the current offset. A width of 20 at offX 50 gives x 40.
		raster.setX(offX - w / 2);
		raster.setY(offY - h / 2);
	}
}
