/*
 * Shared string constants for KML tag and attribute names, the output encoding and the coordinate
 * separators.
 */
package fr.lorvetor.openmap.dataStorage.kml;

public class KMLConstants {
	public final String KML_NAMESPACE_URI = "http://earth.google.com/kml/2.1";

	/**
	 * Charset name that matches the UTF-8 writers KMLExporter uses for its output bytes.
	 */
	public static final String ENCODING = "UTF-8";

	public static final String IMAGEFORMAT_KML = "kml";

	public static final String KML_POLY = "Polygon";

	public static final String KML_POINT = "Point";

	public static final String KML_LINE = "LineString";

	public static final String KML_PLACEMARK = "Placemark";

	/**
	 * SPACE separates coordinate tuples and COMA separates the values within one, giving text such
	 * as "a,b c,d ".
	 */
	public static final String SPACE = " ";

	public static final String COMA = ",";

	/**
	 * KML_NAME is the tag KMLLine uses for the element that holds its coordinate text.
	 */
	public static final String KML_NAME = "name";

	public static final String KML_EXTRUDE = "extrude";

	public static final String KML_ALTITUDE_MODE = "altitudeMode";

	public static final String KML_RELATIVE_GROUND = "relativeToGround";

	public static final String KML_TESSELATE = "tesselate";

	public static final String KML_LINEAR_RING = "LinearRing";

	public static final String KML_OUTER_BOUNDARY = "outerBoundaryIs";

	public static final String KML_COORDINATES = "coordinates";

	public static final String DESCRIPTION = "description";

	public static final String KML_STYLE_URL = "styleUrl";

	public static final String KML_STYLE = "Style";

	public static final String KML_POLY_STYLE = "PolyStyle";

	public static final String KML_ID = "id";

}
