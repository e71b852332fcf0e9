/*
 * Describes a kind of file for FileTypePropertyEditor's file panel: a localized label, a starting
 * path and a regular expression over file names. The labels are looked up through the
 * Environment's I18n when the class loads. Six ready-made descriptions combine these labels with
 * the patterns and an empty path.
 */
package fr.lorvetor.openmap.util.propertyEditor;

import com.bbn.openmap.Environment;

public class FileTypeDescription {

	/**
	 * Whole-name example: for "data.csv.gz", backtracking leaves group 1 as "data" and group 2 as
	 * "csv.gz".
	 */
	public final static String CSV_PATTERN = "(.*)\\.(csv|csv.gz|csv.zip)";
	public final static String DBF_PATTERN = ".*\\.dbf$";
	/**
	 * Patterns are case sensitive, so "roads.SHP" fails SHP_PATTERN; MIF_PATTERN is the only one
	 * that lists both cases.
	 */
	public final static String SHP_PATTERN = ".*\\.shp$";
	public final static String XML_PATTERN = ".*\\.xml$";
	public final static String KML_PATTERN = ".*\\.kml$";
	public final static String XSD_PATTERN = ".*\\.xsd$";
	public final static String SQL_PATTERN = ".*\\.sql$";
	/**
	 * The leading dot needs one character before the name part, so ".mif" alone does not match.
	 */
	public final static String MIF_PATTERN = ".(.*)\\.(MIF|mif)";
	public final static String GML_PATTERN = "(.*)\\.(gml|gmz)";
	public final static String IMG_PATTERN = "(.*)\\.(png|jpg|gif|bmp)";
	public final static String NC_PATTERN = "(.*)\\.nc";
	public final static String PROPERTIES_PATTERN = ".*\\.properties$";

	/**
	 * Resolved once at class load, so a later change of locale does not update these constants.
	 */
	public final static String CSV_DESCRIPTION = Environment.getI18n().get(FileTypeDescription.class, "csv", "CSV File");
	public final static String DBF_DESCRIPTION = Environment.getI18n().get(FileTypeDescription.class, "dbf", "DBF File");
	public final static String SHP_DESCRIPTION = Environment.getI18n().get(FileTypeDescription.class, "shp", "SHP File");
	public final static String XML_DESCRIPTION = Environment.getI18n().get(FileTypeDescription.class, "xml", "XML File");
	public final static String GML_DESCRIPTION = Environment.getI18n().get(FileTypeDescription.class, "gml", "GML File");
	public final static String KML_DESCRIPTION = Environment.getI18n().get(FileTypeDescription.class, "kml", "KML File");
	public final static String XSD_DESCRIPTION = Environment.getI18n().get(FileTypeDescription.class, "xsd", "XSD File");
	public final static String MIF_DESCRIPTION = Environment.getI18n().get(FileTypeDescription.class, "mif", "MIF File");
	public final static String IMG_DESCRIPTION = Environment.getI18n().get(FileTypeDescription.class, "img", "Image File");
	public final static String NC_DESCRIPTION = Environment.getI18n().get(FileTypeDescription.class, "nc", "NetCDF File");
	public final static String SQL_DESCRIPTION = Environment.getI18n().get(FileTypeDescription.class, "sql", "SQL File");
	public final static String PROPERTIES_DESCRIPTION = Environment.getI18n().get(FileTypeDescription.class, "prop", "Properties File");

	/**
	 * Ready-made descriptions with an empty path.
	 */
	public final static FileTypeDescription CSV = new FileTypeDescription(CSV_DESCRIPTION, "", CSV_PATTERN);
	public final static FileTypeDescription DBF = new FileTypeDescription(DBF_DESCRIPTION, "", DBF_PATTERN);
	public final static FileTypeDescription SHP = new FileTypeDescription(SHP_DESCRIPTION, "", SHP_PATTERN);
	public final static FileTypeDescription MIF = new FileTypeDescription(MIF_DESCRIPTION, "", MIF_PATTERN);

	public final static FileTypeDescription XML = new FileTypeDescription(XML_DESCRIPTION, "", XML_PATTERN);
	public final static FileTypeDescription SQL = new FileTypeDescription(SQL_DESCRIPTION, "", SQL_PATTERN);

	private String description = null;
	private String path;
	private String pattern;

	public FileTypeDescription(String description, String path, String pattern) {
		super();
		this.description = description;
		this.path = path;
		this.pattern = pattern;
	}

	public String getDescription() {
		return description;
	}

	public String getPath() {
		return path;
	}

	public String getPattern() {
		return pattern;
	}
}
