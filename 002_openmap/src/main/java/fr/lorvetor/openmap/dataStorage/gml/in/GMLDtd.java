/*
 * Qualified tag names and point name values that the SAX handler matches by exact string equality
 * against each element's qName or a gml:Point's "name" attribute, so a document using another
 * namespace prefix goes unrecognized.
 */
package fr.lorvetor.openmap.dataStorage.gml.in;

/**
 * 
 *  ====================================================================
 *  Contains all the tags encountered in a gml file
 *  ====================================================================   
 */
public class GMLDtd
{
	//Tags name used in document
	public static String DATA_VALUE = "themamap:dataValue";
	/**
	 * The parser accepts either this "ompg" prefix or the themamap one for values, names and
	 * geometry properties.
	 */
	public static String DATA_VALUE_OMPG = "ompg:dataValue";

	public static String DATA_NAME  = "themamap:dataName";
	public static String DATA_NAME_OMPG  = "ompg:dataName";

	public static String FEATURE_MEMBER = "gml:featureMember";	
	public static String DS_FEATURE		= "gml:DataStorageFeature";

	public static String MUTLI_POLYGON = "gml:MultiPolygon";
	public static String RECT = "gml:Rectangle";

	public static String GEOMETRY_PROPERTY  = "themamap:themamapGeometryProperty";
	public static String GEOMETRY_PROPERTY_OMPG  = "ompg:themamapGeometryProperty";


	/**
	 * Point "name" attribute values, not tags: these three pick which slot the next gml:pos fills
	 * instead of registering a named graphic.
	 */
	public static String CENTROID = "centroid";
	public static String POINT = "gml:Point";
	public static String POS = "gml:pos";
	public static String UPPER_LEFT = "upperleft";
	public static String LOWER_RIGHT = "lowerright";
	public static String LINE_STRING = "gml:LineString";
	public static String POS_LIST = "gml:posList";
	public static String COORDINATES = "gml:coordinates";


}
