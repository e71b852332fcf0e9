package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import com.bbn.openmap.omGraphics.OMArc;
import com.bbn.openmap.proj.Projection;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Offseter;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Offsetable;

/**
 * A disc of a diameter in pixels around a lat/lon (moved by an offset in
 * pixels) or on the screen; or a zoomable disc, whose radius is a distance on
 * the earth in kilometers.
 */
@SuppressWarnings("serial")
public class OMDisc extends OMOffsetable {

	/** The circle. */
	protected OMArc disc;
	/** Radius of a zoomable disc in kilometers, negative for a disc in pixels. */
	protected double kmRadius = -1;

	/**
	 * A zoomable disc centered on a lat/lon.
	 * 
	 * @param radius
	 *            the radius in kilometers
	 * @param label
	 *            the value shown by the disc
	 */
	public OMDisc(double lat, double lon, double radius, String label) {
		// No offsetable, an empty key, no offset, and both the offset and its line hidden.
		this(null, "", lat, lon, 0, 0, radius, label, false, false);
	}

	/**
	 * A zoomable disc at a pixel offset from a lat/lon.
	 * 
	 * @param radius
	 *            the radius in kilometers
	 */
	public OMDisc(Offsetable offsetable, String key, double lat, double lon, int offX, int offY, double radius,
			String label, boolean offsetVisible, boolean lineVisible) {
		super(offsetable, key, lat, lon, offX, offY, Offseter.NO_MID, Offseter.NO_MID, label, offsetVisible,
				lineVisible);
		// kmRadius must be set before addDisc, so that addDisc keeps size as the diameter in
		// kilometers and builds a 0-pixel arc. A negative radius counts as positive.
		kmRadius = Math.abs(radius);
		size = 2 * kmRadius;
		addDisc(0);
	}

	/**
	 * A disc at a pixel offset from a lat/lon.
	 * 
	 * @param diameter
	 *            the diameter in pixels
	 */
	public OMDisc(Offsetable offsetable, String key, double lat, double lon, int offX, int offY, int diameter,
			String label, boolean offsetVisible, boolean lineVisible) {
		// kmRadius stays -1 here, so this is a disc in pixels.
		super(offsetable, key, lat, lon, offX, offY, Offseter.NO_MID, Offseter.NO_MID, label, offsetVisible,
				lineVisible);
		addDisc(diameter);
	}

	/**
	 * A disc at a pixel offset from a lat/lon, its line going through a
	 * middle point.
	 * 
	 * @param diameter
	 *            the diameter in pixels
	 */
	public OMDisc(Offsetable offsetable, String id, double lat, double lon, int x, int y, int xMid, int yMid,
			int diameter, String label) {
		super(offsetable, id, lat, lon, x, y, xMid, yMid, label);
		addDisc(diameter);
	}

	/**
	 * A disc on the screen.
	 * 
	 * @param x
	 *            x of the center
	 * @param y
	 *            y of the center
	 * @param diameter
	 *            the diameter in pixels
	 */
	public OMDisc(Offsetable offsetable, String id, int x, int y, int diameter, String label) {
		super(offsetable, id, x, y, label);
		addDisc(diameter);
	}

	private void addDisc(int diameter) {
		// Only a disc in pixels takes its size from the diameter; a negative diameter counts as
		// positive.
		if (kmRadius < 0) {
			size = Math.abs(diameter);
		}
		// A zoomable disc starts 0 pixels wide until generate sizes it.
		int d = (int) Math.round(kmRadius < 0 ? size : 0);
		// With xyRendering, offX and offY are screen coordinates; otherwise they are pixel offsets
		// from lat/lon.
		disc = xyRendering ? new OMArc(offX, offY, d, d, 0, 360) : new OMArc(lat, lon, offX, offY, d, d, 0, 360);
		addSymbol(disc);
	}

	/** A zoomable disc takes its size in pixels for the projection. */
	@Override
	public boolean generate(Projection proj) {
		// A null projection keeps the last pixel size. d is twice an int, so the width is always
		// even.
		if (kmRadius >= 0 && proj != null) {
			int d = 2 * kmToPixels(proj, kmRadius);
			disc.setWidth(d);
			disc.setHeight(d);
		}
		return super.generate(proj);
	}
}
