/*
 * Holds constants for file types: Java regex patterns for file names, descriptions localized
 * through Environment's I18n, and ready-made descriptors pairing them with an empty path.
 * Alongside these is an immutable value class of description, path and pattern.
 * FileTypePropertyEditor accepts such a descriptor as its value and passes its three fields to a
 * FileNamePanel. Only eight types have a ready-made descriptor. KML, XSD, image and properties
 * files have a pattern and description but no descriptor.
 */
package fr.lorvetor.openmap.util.propertyEditor;

import com.bbn.openmap.Environment;

/**
 * A class to store the possible file types and their patterns
 */
public class FileTypeDescription {

	/**
	 * Under a full match on "roads.csv.gz", group 1 is "roads" and group 2 is "csv.gz", since the
	 * "csv" alternative alone cannot reach the end.
	 */
	public static final String CSV_PATTERN = "(.*)\\.(csv|csv\\.gz)";
	public static final String DBF_PATTERN = ".*\\.dbf$";
	public static final String SHP_PATTERN = ".*\\.shp$";
	public static final String XML_PATTERN = ".*\\.xml$";
	public static final String KML_PATTERN = ".*\\.kml$";
	public static final String XSD_PATTERN = ".*\\.xsd$";
	public static final String SQL_PATTERN = ".*\\.sql$";
	/**
	 * Accepts the extension only in all upper or all lower case: "a.MIF" and "a.mif" match,
	 * "a.Mif" does not.
	 */
	public static final String MIF_PATTERN = ".(.*)\\.(MIF|mif)";
	public static final String GML_PATTERN = "(.*)\\.(gml|gmz|gml\\.gz)";
	public static final String IMG_PATTERN = "(.*)\\.(png|jpg|gif|bmp|svg)";
	public static final String NC_PATTERN = "(.*)\\.nc";
	public static final String PROPERTIES_PATTERN = ".*\\.properties$";

	
	/**
	 * Resolved once, when the class is loaded, from this class and a short key; the English text
	 * is the default when no translation is found.
	 */
	public static final String CSV_DESCRIPTION = Environment.getI18n().get(FileTypeDescription.class, "csv", "CSV File");
	public static final String DBF_DESCRIPTION = Environment.getI18n().get(FileTypeDescription.class, "dbf", "DBF File");
	public static final String SHP_DESCRIPTION = Environment.getI18n().get(FileTypeDescription.class, "shp", "SHP File");
	public static final String XML_DESCRIPTION = Environment.getI18n().get(FileTypeDescription.class, "xml", "XML File");
	public static final String GML_DESCRIPTION = Environment.getI18n().get(FileTypeDescription.class, "gml", "GML File");
	public static final String KML_DESCRIPTION = Environment.getI18n().get(FileTypeDescription.class, "kml", "KML File");
	public static final String XSD_DESCRIPTION = Environment.getI18n().get(FileTypeDescription.class, "xsd", "XSD File");
	public static final String MIF_DESCRIPTION = Environment.getI18n().get(FileTypeDescription.class, "mif", "MIF File");
	public static final String IMG_DESCRIPTION = Environment.getI18n().get(FileTypeDescription.class, "img", "Image File");
	public static final String NC_DESCRIPTION  = Environment.getI18n().get(FileTypeDescription.class, "nc" , "NetCDF File");
	public static final String SQL_DESCRIPTION = Environment.getI18n().get(FileTypeDescription.class, "sql", "SQL File");
	public static final String PROPERTIES_DESCRIPTION = Environment.getI18n().get(FileTypeDescription.class, "prop", "Properties File");

	/**
	 * Shared instances with an empty path, so a panel configured from them starts with no file
	 * chosen.
	 */
	public static final FileTypeDescription CSV = new FileTypeDescription(CSV_DESCRIPTION, "", CSV_PATTERN);
	public static final FileTypeDescription DBF = new FileTypeDescription(DBF_DESCRIPTION, "", DBF_PATTERN);
	public static final FileTypeDescription SHP = new FileTypeDescription(SHP_DESCRIPTION, "", SHP_PATTERN);
	public static final FileTypeDescription MIF = new FileTypeDescription(MIF_DESCRIPTION, "", MIF_PATTERN);
	public static final FileTypeDescription XML = new FileTypeDescription(XML_DESCRIPTION, "", XML_PATTERN);
	public static final FileTypeDescription SQL = new FileTypeDescription(SQL_DESCRIPTION, "", SQL_PATTERN);
	public static final FileTypeDescription GML = new FileTypeDescription(GML_DESCRIPTION, "", GML_PATTERN);
	public static final FileTypeDescription NC  = new FileTypeDescription(NC_DESCRIPTION , "", NC_PATTERN);

	/**
	 * a description of the type of file
	 */
	private String description;

	/**
	 * the path of the file
	 */
	private String path;

	/**
	 * the pattern used to select only the files of the given type
	 */
	private String pattern;

	/**
	 * a constructor with the useful information
	 * @param description
	 * @param path
	 * @param pattern
	 */
	public FileTypeDescription(String description, String path, String pattern) {
		super();
		// Values are stored as given, with no checks; the class has no setters, so an instance
		// never changes after construction.
		this.description = description;
		this.path = path;
		this.pattern = pattern;
	}

	/**
	 * @return the description of the file type
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the path of the file
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @return the pattern of the file type
	 */
	public String getPattern() {
		return pattern;
	}

}
