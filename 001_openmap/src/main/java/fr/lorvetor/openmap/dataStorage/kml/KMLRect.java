/*
 * Builds the closed ring for a rectangle as five corner tuples, with the first corner repeated at
 * the end. Lat/lon rectangles use their four edge values directly. XY and offset rectangles take
 * the integer pixel bounds of the rendered shape and invert each corner through
 * KMLExporter.CURRENT_PROJECTION. That projection must be set for the layer before this runs.
 */
package fr.lorvetor.openmap.dataStorage.kml;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.Debug;

import java.awt.Rectangle;
import java.awt.Shape;

/**
 * {@link KMLElement} implementation for
 * {@link OMRect}
 * class.
 *
 */
public class KMLRect
	extends
		KMLPolygon {

	/**
	 * Constructor.
	 * 
	 * @param omGraphic the OMRect to export
	 */
	public KMLRect(OMRect omGraphic) {
		super(omGraphic);
	}

	@Override
	protected String buildCoords() {

		OMRect omRect = (OMRect) omGraphic;
		int type = omRect.getRenderType();

		switch (type) {
			case OMGraphic.RENDERTYPE_LATLON:
				double el, nl, sl, wl;
				el = omRect.getEastLon();
				nl = omRect.getNorthLat();
				sl = omRect.getSouthLat();
				wl = omRect.getWestLon();
				StringBuilder coords = new StringBuilder();
				// Corner order is NE, NW, SW, SE, NE; e.g. north 10, south 0, west 0, east 5 gives
				// 5,10 / 0,10 / 0,0 / 5,0 / 5,10.
				coords.append(el + KMLConstants.COMA + nl + "\n");
				coords.append(wl + KMLConstants.COMA + nl + "\n");
				coords.append(wl + KMLConstants.COMA + sl + "\n");
				coords.append(el + KMLConstants.COMA + sl + "\n");
				coords.append(el + KMLConstants.COMA + nl + "\n");
				return coords.toString();

			case OMGraphic.RENDERTYPE_XY:
			case OMGraphic.RENDERTYPE_OFFSET:
				int x1, y1, x2, y2, x3, y3, x4, y4;
				//clockwise direction
				Shape s = omRect.getShape();
				// Bounds of the projected shape are in screen pixels, so XY and offset rectangles
				// are handled alike.
				Rectangle rect = s.getBounds();
				x1 = (int) rect.getX();
				y1 = (int) rect.getY();
				x2 = x1 + (int) rect.getWidth();
				y2 = y1;
				x3 = x2;
				y3 = y1 + (int) rect.getHeight();
				x4 = x1;
				y4 = y3;
				// Each inverse result is cast to LatLonPoint to read longitude and latitude.
				LatLonPoint p1 = (LatLonPoint) KMLExporter.CURRENT_PROJECTION.inverse(x1, y1);
				LatLonPoint p2 = (LatLonPoint) KMLExporter.CURRENT_PROJECTION.inverse(x2, y2);
				LatLonPoint p3 = (LatLonPoint) KMLExporter.CURRENT_PROJECTION.inverse(x3, y3);
				LatLonPoint p4 = (LatLonPoint) KMLExporter.CURRENT_PROJECTION.inverse(x4, y4);
				StringBuilder coordsxy = new StringBuilder();
				coordsxy.append(p1.getLongitude() + KMLConstants.COMA + p1.getLatitude() + "\n");
				coordsxy.append(p2.getLongitude() + KMLConstants.COMA + p2.getLatitude() + "\n");
				coordsxy.append(p3.getLongitude() + KMLConstants.COMA + p3.getLatitude() + "\n");
				coordsxy.append(p4.getLongitude() + KMLConstants.COMA + p4.getLatitude() + "\n");
				coordsxy.append(p1.getLongitude() + KMLConstants.COMA + p1.getLatitude() + "\n");
				return coordsxy.toString();

			default:
				Debug.error("KMLExporter: skip OMRect " + omGraphic);
				// Returns null here, not the empty string used by KMLPolygon; exportWithStax
				// passes it on to writePolygon as is.
				return null;
		}
	}

}
