/*
 * Converts OpenMap graphics to JTS geometries and back, and pulls lon/lat Coordinate arrays out of
 * graphics. The generic OMGraphicToJTSGeometry and extractCoordinates overloads look at the
 * runtime class. Lists are handled first. Any other graphic not in lat/lon render type is
 * rejected: the error is printed, an assertion fails when assertions are enabled, and null is
 * returned. Supported shapes go to typed overloads. JTS coordinates carry longitude as x and
 * latitude as y in degrees, while OpenMap arrays alternate latitude then longitude, so each
 * conversion swaps the pair.
 */
package fr.lorvetor.openmap.jts;

import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.omGraphics.OMCircle;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.proj.GreatCircle;
import com.bbn.openmap.proj.ProjMath;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.PrecisionModel;

import fr.lorvetor.openmap.dataStorage.BoundingBox;
import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;

/**
 * Class to conveniently create objects as needed by JTS API. Many of the
 * methods in these calculations needs Coordinate objects, that this class can
 * provide.
 */
public class JTSFactory {

    /**
     * Shared by every overload that takes no factory argument, and it stamps SRID 4326 on what it
     * builds. It is public and not final, so reassigning it changes all of those conversions at
     * once.
     */
    public static GeometryFactory defaultFactory = new GeometryFactory(new PrecisionModel(),4326);

    /**
     * The Coordinate is built as (x = lon, y = lat), the reverse of OpenMap's lat-first order.
     */
    public static Geometry LonLatToJTSGeometry(double lon, double lat){
	return defaultFactory.createPoint(new Coordinate(lon, lat));
    }
    public static Geometry LonLatToJTSGeometry(double lon, double lat, GeometryFactory factory){
	return factory.createPoint(new Coordinate(lon, lat));
    }
    
    public static Geometry OMGraphicToJTSGeometry(OMGraphic omg) {
	return OMGraphicToJTSGeometry(omg, defaultFactory);
    }
    public static Geometry OMGraphicToJTSGeometry(OMGraphic omg, GeometryFactory factory) {

	// The list test comes before the render-type test, so a list is converted element by element
	// whatever its own render type is.
	if (omg instanceof OMGraphicList)
	    return OMGraphicToJTSGeometry((OMGraphicList) omg, factory);

	if (omg.getRenderType() != OMGraphic.RENDERTYPE_LATLON) {
	    String errmsg = "fr.lorvetor.openmap.jts.JTSFactory.OMGraphicToJTSGeometry: support only for LAT/LON Render Type "
		    + omg.getRenderType() + " " + omg;
	    assert (false) : errmsg;
	    System.err.println(errmsg);
	    return null;
	}

	if (omg instanceof OMPoint)
	    return OMGraphicToJTSGeometry((OMPoint) omg, factory);
	if (omg instanceof OMLine)
	    return OMGraphicToJTSGeometry((OMLine) omg, factory);
	if (omg instanceof OMPoly)
	    return OMGraphicToJTSGeometry((OMPoly) omg, factory);
	if (omg instanceof OMRect)
	    return OMGraphicToJTSGeometry((OMRect) omg, factory);
	if (omg instanceof OMCircle)
	    return OMGraphicToJTSGeometry((OMCircle) omg, factory);

	String errmsg = "fr.lorvetor.openmap.jts.JTSFactory.OMGraphicToJTSGeometry: unsupported class for "
		+ omg;
	assert (false) : errmsg;
	System.err.println(errmsg);
	return null;
    }

    /**
     * Each element goes through the one-argument overload, so elements are built with
     * defaultFactory; only the enclosing collection uses factory. An element that fails to convert
     * leaves null in its slot.
     */
    public static Geometry OMGraphicToJTSGeometry(OMGraphicList omglist, GeometryFactory factory) {
	int size = omglist.size();
	Geometry[] geometries = new Geometry[size];
	for (int i = 0; i < size; i++)
	    geometries[i] = OMGraphicToJTSGeometry(omglist.get(i));
	return factory.createGeometryCollection(geometries);
    }

    public static Geometry OMGraphicToJTSGeometry(OMPoint omp, GeometryFactory factory) {
	return factory.createPoint(new Coordinate(omp.getLon(), omp.getLat()));
    }

    public static Geometry OMGraphicToJTSGeometry(OMLine oml, GeometryFactory factory) {
	return factory.createLineString(extractCoordinates(oml));
    }

    /**
     * Coordinate.equals compares only x and y. Points A,B,C,A therefore become a polygon with no
     * holes, while A,B,C becomes an open line string.
     */
    public static Geometry OMGraphicToJTSGeometry(OMPoly omp, GeometryFactory factory) {
	Coordinate[] coords = extractCoordinates(omp);
	if (coords[0].equals(coords[coords.length - 1]))
	    return factory.createPolygon(factory.createLinearRing(coords), null);
	else
	    return factory.createLineString(coords);
    }

    public static Geometry OMGraphicToJTSGeometry(OMRect omp, GeometryFactory factory) {
	// extractCoordinates(OMRect) returns five points with the last equal to the first, which
	// satisfies the closed-ring requirement of createLinearRing.
	return factory.createPolygon(factory.createLinearRing(extractCoordinates(omp)), null);
    }

    public static Geometry OMGraphicToJTSGeometry(OMCircle omc,  GeometryFactory factory) {
	// The circle becomes a polygon approximating its outline, built from the closed vertex ring
	// produced by extractCoordinates(OMCircle).
	return factory.createPolygon(factory.createLinearRing(extractCoordinates(omc)), null);
    }

    /**
     * The input alternates latitude and longitude in radians. Each pair is converted to degrees
     * and swapped into (lon, lat); for example {0.5, 1.0} gives Coordinate(57.2958, 28.6479). An
     * odd trailing value is dropped by the integer division.
     */
    public static Coordinate[] coordRadiansToDegrees(double[] rawllpts) {
	int nbPoints = rawllpts.length / 2;
	Coordinate[] coords = new Coordinate[nbPoints];
	for (int i = 0; i < nbPoints; i++) {
	    coords[i] = new Coordinate(Geo.degrees(rawllpts[2 * i + 1]), Geo.degrees(rawllpts[2 * i]));
	}
	return coords;
    }

    /**
     * Extract of coordinates from an OMGraphic
     * 
     * @param omg
     * @return the coordinates, or null if the OMGraphic is not supported
     */
    public static Coordinate[] extractCoordinates(OMGraphic omg) {

	if (omg instanceof OMGraphicList)
	    return extractCoordinates((OMGraphicList) omg);

	if (omg.getRenderType() != OMGraphic.RENDERTYPE_LATLON) {
	    String errmsg = "fr.lorvetor.openmap.jts.JTSFactory.extractCoordinates: support only for LAT/LON Render Type";
	    assert (false) : errmsg;
	    System.err.println(errmsg);
	    return null;
	}

	if (omg instanceof OMPoint)
	    return extractCoordinates((OMPoint) omg);
	if (omg instanceof OMLine)
	    return extractCoordinates((OMLine) omg);
	if (omg instanceof OMPoly)
	    return extractCoordinates((OMPoly) omg);
	if (omg instanceof OMRect)
	    return extractCoordinates((OMRect) omg);
	if (omg instanceof OMCircle)
	    return extractCoordinates((OMCircle) omg);

	String errmsg = "fr.lorvetor.openmap.jts.JTSFactory.extractCoordinates: unsupported class for "
		+ omg;
	assert (false) : errmsg;
	System.err.println(errmsg);
	return null;
    }

    /**
     * Concatenates the coordinates of all elements in list order, and nested lists recurse through
     * the generic overload. A list holding a point and a rect yields 1 + 5 = 6 coordinates. An
     * element that returns null counts as zero and is skipped in the copy.
     */
    public static Coordinate[] extractCoordinates(OMGraphicList omglist) {
	int size = omglist.size();
	Coordinate[][] coords = new Coordinate[size][];
	int nbCoordinates = 0;
	for (int i = 0; i < size; i++) {
	    coords[i] = extractCoordinates((OMGraphic) omglist.get(i));
	    nbCoordinates += (coords[i] == null ? 0 : coords[i].length);
	}
	Coordinate[] coordinates = new Coordinate[nbCoordinates];
	int j = 0;
	for (int i = 0; i < size; i++)
	    if (coords[i] != null) {
		for (Coordinate c : coords[i])
		    coordinates[j++] = c;
	    }
	return coordinates;
    }

    public static Coordinate[] extractCoordinates(OMPoint omp) {
	Coordinate[] coords = new Coordinate[1];
	coords[0] = new Coordinate(omp.getLon(), omp.getLat());
	return coords;
    }
    public static Coordinate[] extractCoordinates(OMLine oml) {
	// These values are used as degrees with no conversion, unlike OMPoly's radian raw points, and
	// pair i is read as lat at 2i and lon at 2i+1.
	double[] lls = oml.getLL();
	int nbPoints = lls.length / 2;
	Coordinate[] coords = new Coordinate[nbPoints];
	for (int i = 0; i < nbPoints; i++) {
	    coords[i] = new Coordinate(lls[2 * i + 1], lls[2 * i]);
	}
	return coords;
    }
    public static Coordinate[] extractCoordinates(OMPoly omp) {
	return coordRadiansToDegrees(omp.getRawllpts());
    }
    public static Coordinate[] extractCoordinates(OMRect omp) {
	// Corners go north-west, north-east, south-east, south-west. The fifth entry repeats the first
	// to close the ring.
	Coordinate[] coords = new Coordinate[5];
	coords[0] = new Coordinate(omp.getWestLon(), omp.getNorthLat());
	coords[1] = new Coordinate(omp.getEastLon(), omp.getNorthLat());
	coords[2] = new Coordinate(omp.getEastLon(), omp.getSouthLat());
	coords[3] = new Coordinate(omp.getWestLon(), omp.getSouthLat());
	coords[4] = coords[0];
	return coords;
    }
    public static Coordinate[] extractCoordinates(OMCircle omp) {

	int nverts = omp.getNumVerts();
	// At least three vertices are used, so any ring has area. The array holds nverts lat/lon pairs
	// plus one spare pair; with nverts 2 raised to 3, its length is 8.
	if (nverts < 3)
	    nverts = 3;
	double[] rawllpts = new double[nverts * 2 + 2];

	LatLonPoint center = omp.getLatLon();
	// The radius is converted from degrees to radians to match the radian center. earthCircle
	// writes radian lat/lon pairs into rawllpts.
	GreatCircle.earthCircle(center.getRadLat(), center.getRadLon(),
		ProjMath.degToRad(omp.getRadius()), nverts, rawllpts);

	// close the ring by repeating the first point
	rawllpts[rawllpts.length - 2] = rawllpts[0];
	rawllpts[rawllpts.length - 1] = rawllpts[1];

	return coordRadiansToDegrees(rawllpts);
    }

    public static OMGraphic JTSGeometryToOMGraphic(Geometry geom) {
	// Empty geometries give null. GeometryCollection is tested first so multi-geometries become
	// lists. LinearRing is tested before LineString, its superclass, so rings reach the ring
	// overload.
	if (geom.isEmpty())
	    return null;

	if (geom instanceof GeometryCollection)
	    return JTSGeometryToOMGraphic((GeometryCollection) geom);
	if (geom instanceof LinearRing)
	    return JTSGeometryToOMGraphic((LinearRing) geom);
	if (geom instanceof LineString)
	    return JTSGeometryToOMGraphic((LineString) geom);
	if (geom instanceof Point)
	    return JTSGeometryToOMGraphic((Point) geom);
	if (geom instanceof Polygon)
	    return JTSGeometryToOMGraphic((Polygon) geom);

	String errmsg = "fr.lorvetor.openmap.jts.JTSFactory.JTSGeometryToOMGraphic: unsupported class for "
		+ geom;
	System.err.println(errmsg);
	return null;
    }
    public static OMGraphic JTSGeometryToOMGraphic(GeometryCollection geom) {
	OMGraphicList omgl = new OMGraphicList();
	// Null or empty members are skipped with a message, as are members that convert to null. If
	// nothing converts, the method returns null rather than an empty list.
	for (int i = 0; i < geom.getNumGeometries(); i++) {
	    Geometry g = geom.getGeometryN(i);
	    if (g == null || g.isEmpty())
		System.out.println("JTSGeometryToOMGraphic null geom element");
	    else {
		OMGraphic omg = JTSGeometryToOMGraphic(g);
		if (omg != null)
		    omgl.add(omg);
		else
		    System.out.println("JTSGeometryToOMGraphic null omg element for " + g);
	    }
	}
	return (omgl.size() > 0) ? omgl : null;
    }

    /**
     * Coordinates are swapped back into lat, lon order, and the result is always marked as a
     * polygon, since a ring is closed.
     */
    public static OMGraphic JTSGeometryToOMGraphic(LinearRing geom) {
	Coordinate[] coords = geom.getCoordinates();
	double[] rawllpts = new double[coords.length * 2];
	for (int i = 0; i < coords.length; i++) {
	    rawllpts[i * 2] = coords[i].y;
	    rawllpts[i * 2 + 1] = coords[i].x;
	}
	OMPoly omp = new OMPoly(rawllpts, 0, OMGraphic.LINETYPE_STRAIGHT);
	omp.setIsPolygon(true);
	System.out.println("test null "+geom+" \u2192 "+omp);
	return omp;
    }

    public static OMGraphic JTSGeometryToOMGraphic(LineString geom) {
	Coordinate[] coords = geom.getCoordinates();
	if (coords.length == 0)
	    return null;
	// A two-point string becomes an OMLine. Longer strings become an OMPoly, flagged as a polygon
	// only when the first and last points match; for example A,B,A gives a closed poly.
	if (coords.length == 2)
	    return new OMLine(coords[0].y, coords[0].x, coords[1].y, coords[1].x,
		    OMGraphic.LINETYPE_STRAIGHT);
	double[] rawllpts = new double[coords.length * 2];
	for (int i = 0; i < coords.length; i++) {
	    rawllpts[i * 2] = coords[i].y;
	    rawllpts[i * 2 + 1] = coords[i].x;
	}
	OMPoly omp = new OMPoly(rawllpts, 0, OMGraphic.LINETYPE_STRAIGHT);
	omp.setIsPolygon(coords[0].equals(coords[coords.length - 1]));
	return omp;
    }

    public static OMGraphic JTSGeometryToOMGraphic(Point geom) {
	if (geom.isEmpty())
	    return null;
	// OMPoint takes latitude first, so y comes before x.
	return new OMPoint(geom.getY(), geom.getX());
    }

    /**
     * Only the exterior ring is converted, so any holes are dropped. The assertion reports this
     * only when assertions are enabled.
     */
    public static OMGraphic JTSGeometryToOMGraphic(Polygon geom) {
	assert (geom.getNumInteriorRing() == 0) : "Interior ring discarded";
	return JTSGeometryToOMGraphic(geom.getExteriorRing());
    }

    public static OMDataLocation JTSGeometryToOMDataLocation(Geometry geom){
		if(geom==null) return null;
		OMGraphic omg = JTSGeometryToOMGraphic(geom);
		Envelope env = geom.getEnvelopeInternal();
		// The box is filled as west, north, east, south: an envelope with x from 2 to 5 and y from
		// 40 to 44 gives BoundingBox(2, 44, 5, 40). The centroid is always passed as null.
		BoundingBox bb = env==null ? null : new BoundingBox(env.getMinX(), env.getMaxY(), env.getMaxX(), env.getMinY());
		Centroid centroid=null;
		return new OMDataLocation(omg, centroid, bb);
	}
}
