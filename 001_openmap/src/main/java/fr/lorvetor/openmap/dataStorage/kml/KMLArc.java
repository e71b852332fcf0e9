/*
 * Turns an arc into a sampled KML ring of 60 points along the arc. When the arc is not a full
 * circle, the center is added at both ends so the slice closes. Lat/lon arcs are sampled directly
 * in degrees. XY and offset arcs are sampled in pixels and mapped back to lon/lat through the
 * exporter's current projection.
 */
package fr.lorvetor.openmap.dataStorage.kml;

import com.bbn.openmap.omGraphics.OMArc;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.proj.coords.LatLonPoint;

/**
 * {@link KMLElement} implementation for
 * {@link OMArc}
 * class.
 *
 */
public class KMLArc
	extends
		KMLPolygon {

	/**
	 * Constructor.
	 * 
	 * @param omGraphic the {@link OMArc} to export
	 */
	public KMLArc(OMArc omGraphic) {
		super(omGraphic);
	}

	@Override
	protected String buildCoords() {
		OMArc omArc = (OMArc) omGraphic;
		final int nbPoints = 60;

		//lat lon are center coords
		LatLonPoint center = omArc.getLatLon();
		double extentAngle = omArc.getExtentAngle();
		double startAngle = omArc.getStartAngle();

		//we need it to close the path if we have only an arc (extentAngle<360)
		boolean isCircle = startAngle == 0 && extentAngle == 360;
		// Dividing by nbPoints-1 makes the last sample land exactly on the end angle; e.g. extent
		// 90 gives steps of 90/59 degrees.
		double deltaAngle = Math.toRadians(extentAngle / (double) (nbPoints - 1));
		// With sin for x and cos for y, the quarter-turn shift puts angle 0 on +x; e.g. start 0
		// gives a first point at (center lon + radius, center lat).
		double angle = Math.toRadians(startAngle) + Math.PI / 2;

		switch (omArc.getRenderType()) {
			case OMGraphic.RENDERTYPE_LATLON:
				// The radius is added to the center coordinates as degrees, unchanged.
				double radius = omArc.getRadius();
				StringBuilder ch = new StringBuilder();
				if (!isCircle)
					ch.append(center.getLongitude() + KMLConstants.COMA + center.getLatitude() + "\n");
				for (int i = 0; i < nbPoints; i++) {
					ch.append(center.getLongitude() + Math.sin(angle) * radius + KMLConstants.COMA
						+ (center.getLatitude() + Math.cos(angle) * radius) + "\n");
					angle += deltaAngle;
				}
				if (!isCircle)
					ch.append(center.getLongitude() + KMLConstants.COMA + center.getLatitude() + "\n");
				return ch.toString();
			case OMGraphic.RENDERTYPE_OFFSET:
			case OMGraphic.RENDERTYPE_XY:
				double width = omArc.getWidth();
				double height = omArc.getHeight();
				// Two extra slots hold the center at the start and the end of a non-circular arc.
				double[] Xs = new double[nbPoints + (isCircle ? 0 : 2)];
				double[] Ys = new double[nbPoints + (isCircle ? 0 : 2)];
				int ix = 0, iy = 0;
				boolean isXY = omArc.getRenderType() == OMGraphic.RENDERTYPE_XY;
				// XY arcs are centered at their own x,y. Offset arcs use offsets that
				// buildCoordsFromXYs adds to the projected lat/lon center.
				int offX = isXY ? omArc.getX() : omArc.getOffX();
				int offY = isXY ? omArc.getY() : omArc.getOffY();
				if (!isCircle) {
					Xs[ix++] = offX;
					Ys[iy++] = offY;
				}
				for (int i = 0; i < nbPoints; i++) {
					Xs[ix++] = offX + Math.sin(angle) * width / 2;
					Ys[iy++] = offY + Math.cos(angle) * height / 2;
					angle += deltaAngle;
				}
				if (!isCircle) {
					Xs[ix++] = offX;
					Ys[iy++] = offY;
				}
				return omArc.getRenderType() == OMGraphic.RENDERTYPE_XY
					? buildCoordsFromXYs(Xs, Ys)
					: buildCoordsFromXYs(center.getLatitude(), center.getLongitude(), Xs, Ys);
			// Other render types yield empty coordinates.
			default:
				return "";
		}

	}

}
