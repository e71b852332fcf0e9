package fr.lorvetor.openmap.dataStorage.postgis.db;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.util.Debug;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;

import fr.lorvetor.openmap.dataStorage.BoundingBox;
import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.jts.JTSFactory;

/**
 * Construit les objets de localisation (OMGraphic, Centroid, BoundingBox) a
 * partir des geometries PostGIS sous forme de texte : WKT, EWKT
 * ("SRID=4326;POINT(...)"), (E)WKB hexadecimal, ou boite "BOX(x1 y1,x2 y2)"
 * pour les emprises. Les coordonnees sont en degres (x = longitude,
 * y = latitude).
 */
public class Factory {

	private Factory() {
	}

	/**
	 * @param s la geometrie
	 * @return l'OMGraphic de la geometrie, null si elle est vide ou illisible
	 */
	public static OMGraphic createOMGraphic(String s) {
		Geometry geom = createGeometry(s);
		return geom == null ? null : JTSFactory.JTSGeometryToOMGraphic(geom);
	}

	/**
	 * @param s la geometrie (un point, ou une geometrie dont on prend le
	 *            centre de gravite)
	 * @return le centroide, null si la geometrie est vide ou illisible
	 */
	public static Centroid createCentroid(String s) {
		Geometry geom = createGeometry(s);
		// An empty geometry has no centroid coordinate, so null is returned instead.
		if (geom == null || geom.isEmpty()) {
			return null;
		}
		Coordinate c = geom.getCentroid().getCoordinate();
		return new Centroid(c.x, c.y);
	}

	/**
	 * @param s une boite PostGIS ("BOX(xmin ymin,xmax ymax)" ou "BOX3D(...)")
	 *            ou une geometrie dont on prend l'emprise
	 * @return l'emprise, null si elle est vide ou illisible
	 */
	public static BoundingBox createBoundingBox(String s) {
		// Box text is tried first; anything else is read as a geometry.
		Envelope env = createBox(s);
		if (env == null) {
			Geometry geom = createGeometry(s);
			if (geom == null || geom.isEmpty()) {
				return null;
			}
			env = geom.getEnvelopeInternal();
		}
		// The arguments are min x, max y, max x, min y, i.e. upper-left then lower-right corner;
		// for example, BOX(1 2,3 4) gives (1, 4, 3, 2).
		return new BoundingBox(env.getMinX(), env.getMaxY(), env.getMaxX(), env.getMinY());
	}

	/**
	 * @param s la geometrie en WKT, EWKT ou (E)WKB hexadecimal
	 * @return la geometrie JTS, null si s est vide, "null" ou illisible
	 */
	private static Geometry createGeometry(String s) {
		if (s == null) {
			return null;
		}
		s = s.trim();
		if (s.length() == 0 || "null".equalsIgnoreCase(s)) {
			return null;
		}
		try {
			// Text made only of hex digits is read as (E)WKB. WKT always contains parentheses, so
			// it never matches.
			if (s.matches("[0-9a-fA-F]+")) {
				return new WKBReader(JTSFactory.defaultFactory).read(WKBReader.hexToBytes(s));
			}
			// EWKT : on retire le prefixe "SRID=...;"
			if (s.regionMatches(true, 0, "SRID=", 0, 5) && s.indexOf(';') > 0) {
				s = s.substring(s.indexOf(';') + 1);
			}
			return new WKTReader(JTSFactory.defaultFactory).read(s);
		} catch (ParseException e) {
			Debug.error("Factory: geometrie illisible: " + e.getMessage());
		} catch (RuntimeException e) {
			// Unchecked exceptions are caught as well, so any unreadable text yields null rather
			// than an error.
			Debug.error("Factory: geometrie illisible: " + e);
		}
		return null;
	}

	/*
	 * Lit une boite PostGIS "BOX(xmin ymin,xmax ymax)" ou
	 * "BOX3D(xmin ymin zmin,xmax ymax zmax)" ; null si s n'en est pas une.
	 */
	private static Envelope createBox(String s) {
		if (s == null) {
			return null;
		}
		s = s.trim();
		int open = s.indexOf('(');
		int close = s.lastIndexOf(')');
		// Only the text before '(' is checked, so both BOX and BOX3D are accepted.
		if (open < 0 || close < open || !s.substring(0, open).trim().toUpperCase().startsWith("BOX")) {
			return null;
		}
		String[] corners = s.substring(open + 1, close).split(",");
		// Exactly two corners are required; any other count returns null.
		if (corners.length != 2) {
			return null;
		}
		try {
			String[] c1 = corners[0].trim().split("\\s+");
			String[] c2 = corners[1].trim().split("\\s+");
			// Only x and y of each corner are read, so a BOX3D z value is ignored. Envelope orders
			// each pair, so the corners may come in either order.
			return new Envelope(Double.parseDouble(c1[0]), Double.parseDouble(c2[0]), Double.parseDouble(c1[1]),
					Double.parseDouble(c2[1]));
		} catch (RuntimeException e) {
			Debug.error("Factory: boite illisible: " + s);
			return null;
		}
	}
}
