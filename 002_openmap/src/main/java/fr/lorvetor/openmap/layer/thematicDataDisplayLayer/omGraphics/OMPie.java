package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import com.bbn.openmap.omGraphics.OMArc;
import com.bbn.openmap.omGraphics.OMColor;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.proj.Projection;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.AbstractColorScale;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Offseter;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Offsetable;

import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.Arc2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A pie: a disc cut in sectors colored by a color scale, drawn clockwise from
 * the top. It is placed in pixels around a lat/lon (moved by an offset) or on
 * the screen, or it is a zoomable pie whose radius is a distance on the earth
 * in kilometers.
 */
@SuppressWarnings("serial")
public class OMPie extends OMOffsetable {

	/** The circle around the pie. */
	protected OMArc outline;
	/** The sectors. */
	protected List<OMArc> sectors = new ArrayList<OMArc>();
	/** true if the edges of the sectors are drawn, not only the circle. */
	protected boolean drawInternalBorders = true;
	/** Radius of a zoomable pie in kilometers, negative for a pie in pixels. */
	protected double kmRadius = -1;

	/**
	 * A pie on the screen.
	 * 
	 * @param x
	 *            x of the center
	 * @param y
	 *            y of the center
	 * @param diameter
	 *            the diameter in pixels
	 * @param nbParts
	 *            the number of sectors
	 * @param angles
	 *            the angle of each sector, in degrees
	 * @param cs
	 *            the colors of the sectors
	 * @param linePaint
	 *            the paint of the edges
	 * @param drawInternalBorders
	 *            true to draw the edges of the sectors, false to draw the
	 *            circle only
	 * @param label
	 *            the value shown by the pie
	 */
	public OMPie(int x, int y, int diameter, int nbParts, double[] angles, AbstractColorScale cs, Paint linePaint,
			boolean drawInternalBorders, String label) {
		// A screen pie: no offsetable and no key.
		super(null, null, x, y, label);
		this.drawInternalBorders = drawInternalBorders;
		init(diameter, nbParts, angles, cs);
		setLinePaint(linePaint);
	}

	/**
	 * A zoomable pie centered on a lat/lon.
	 * 
	 * @param radius
	 *            the radius in kilometers
	 * @param values
	 *            the angle of each sector, in degrees
	 */
	public OMPie(Offsetable offsetable, String key, double lat, double lon, double radius, int nbParts,
			double[] values, AbstractColorScale cs, String label) {
		super(offsetable, key, lat, lon, 0, 0, Offseter.NO_MID, Offseter.NO_MID, label, false, false);
		kmRadius = Math.abs(radius);
		// The arcs start 0 pixels wide until generate. size is set after init, because init
		// overwrites it with that 0 diameter.
		init(0, nbParts, values, cs);
		size = 2 * kmRadius;
	}

	/**
	 * A pie at a pixel offset from a lat/lon.
	 * 
	 * @param diameter
	 *            the diameter in pixels
	 * @param values
	 *            the angle of each sector, in degrees
	 */
	public OMPie(Offsetable offsetable, String key, double lat, double lon, int offX, int offY, int diameter,
			int nbParts, double[] values, AbstractColorScale cs, String label, boolean offsetVisible,
			boolean lineVisible) {
		super(offsetable, key, lat, lon, offX, offY, Offseter.NO_MID, Offseter.NO_MID, label, offsetVisible,
				lineVisible);
		init(diameter, nbParts, values, cs);
	}

	private void init(int diameter, int nbParts, double[] angles, AbstractColorScale cs) {
		int d = Math.abs(diameter);
		size = d;
		// The transparent fill leaves only the circle's line showing over the sectors.
		outline = newArc(d, 0, 360);
		outline.setFillPaint(OMColor.clear);
		addSymbol(outline);
		// 90 degrees is the top. The negative extents draw the sectors clockwise: with angles {90,
		// 270}, the first sector runs from 90 to 0 and the second from 0 to -270.
		double start = 90;
		// Stops at nbParts or at the end of angles; null angles give the outline alone.
		for (int i = 0; i < nbParts && angles != null && i < angles.length; i++) {
			double angle = angles[i];
			// A skipped value doesn't move start, but i still advances.
			if (Double.isNaN(angle) || angle == 0) {
				continue;
			}
			OMArc sector = newArc(d, start, -angle);
			sector.setArcType(Arc2D.PIE);
			// The color is taken by value index i, not by sector count, so skipping a value
			// doesn't shift the colors of the later sectors.
			sector.setFillPaint((cs == null) ? Color.white : cs.getColor(i));
			sectors.add(sector);
			addSymbol(sector);
			start -= angle;
		}
	}

	private OMArc newArc(int d, double start, double extent) {
		return xyRendering ? new OMArc(offX, offY, d, d, start, extent)
				: new OMArc(lat, lon, offX, offY, d, d, start, extent);
	}

	/**
	 * The paint of the circle, and of the edges of the sectors when they are
	 * drawn.
	 */
	@Override
	public void setLinePaint(Paint paint) {
		super.setLinePaint(paint);
		// Without internal borders, the sectors get a clear line so only the circle's line shows.
		if (!drawInternalBorders) {
			for (OMArc sector : sectors) {
				sector.setLinePaint(OMColor.clear);
			}
		}
	}

	/** The sectors keep the colors of the color scale. */
	@Override
	public void setFillPaint(Paint paint) {
		// Only the field is stored and nothing is passed to the sectors; null becomes clear.
		fillPaint = (paint == null) ? OMColor.clear : paint;
	}

	/** A zoomable pie takes its size in pixels for the projection. */
	@Override
	public boolean generate(Projection proj) {
		if (kmRadius >= 0 && proj != null) {
			// The outline and every sector get the same diameter. The cast relies on init adding
			// only arcs as symbols.
			int d = 2 * kmToPixels(proj, kmRadius);
			for (OMGraphic g : symbolParts) {
				((OMArc) g).setWidth(d);
				((OMArc) g).setHeight(d);
			}
		}
		return super.generate(proj);
	}
}
