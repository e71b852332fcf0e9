/*
 * Fills the shared highlighting table of HighlightedDocument with SQL and PostGIS words and
 * symbols, mapping each list to one of the styles the parent created. Because the table is static,
 * building any PostgisDocument replaces the table used by all documents.
 */
package fr.lorvetor.openmap.dataStorage.postgis.gui;

import java.util.Hashtable;

import javax.swing.JTextPane;
import javax.swing.text.Style;

public class PostgisDocument extends HighlightedDocument {

	/**
	 * Lookups lowercase each token before matching, so these lowercase entries match the words
	 * typed in any case.
	 */
	private static final String[] keywords = { "select", "from", "where",
			"order", "by", "or", "and", "as" };
	private static final String[] functions = { "sin", "cos", "tan" };
	private static final String[] separators = { "(", ")", ";", ":", ",", "?",
			"[", "]", "{", "}" };
	private static final String[] operators = { "&", "|", "+", "-", "*", "/",
			".", "=", ">", "<", "!" };
	private static final String[] openGISfunctions = { "AddGeometryColumn",
			"DropGeometryColumn", "AsBinary", "Dimension", "Envelope",
			"GeometryType", "X", "Y", "Z", "NumPoints", "PointN",
			"ExteriorRing", "NumInteriorRings", "InteriorRingN", "IsClosed",
			"NumGeometries", "GeometryN", "Distance", "AsText", "SRID",
			"GeometryFromText", "SetSRID", "EndPoint", "StartPoint", "Centroid" };
	private static final String[] postGISfunctions = { "area2d", "asbinary",
			"box3d", "extent", "find_srid", "force_collection", "force_2d",
			"force_3d", "length2d", "length3d", "length_spheroid",
			"length3d_spheroid", "mem_size", "npoints", "nrings",
			"numb_sub_objects", "perimeter2d", "perimeter3d",
			"point_inside_circle", "postgis_version", "summary", "translate",
			"truly_inside" };
	private static final String[] specialFunctions = { "<&", "&>", "<<", ">>",
			"~=", "~", "&&" };

	public PostgisDocument(JTextPane textPane) {
		super(textPane);

		// Capacity is twice the number of entries, which keeps the table well below its load
		// factor.
		int count = 2 * (keywords.length + functions.length + separators.length + operators.length
				+ openGISfunctions.length + postGISfunctions.length + specialFunctions.length);
		// Assigned after the super constructor has built the styles, so the Style fields used
		// below are already set.
		highlihtedItems = new Hashtable<String, Style>(count); 

		for (int i = 0; i < keywords.length; i++) {
			highlihtedItems.put(keywords[i], STYLE_KEYWORD);
		}

		for (int i = 0; i < functions.length; i++) {
			highlihtedItems.put(functions[i], STYLE_FUNCTION);
		}

		for (int i = 0; i < openGISfunctions.length; i++) {
			highlihtedItems.put(openGISfunctions[i], STYLE_FUNCTION);
		}

		for (int i = 0; i < postGISfunctions.length; i++) {
			highlihtedItems.put(postGISfunctions[i], STYLE_FUNCTION);
		}

		for (int i = 0; i < specialFunctions.length; i++) {
			highlihtedItems.put(specialFunctions[i], STYLE_FUNCTION);
		}

		for (int i = 0; i < separators.length; i++) {
			highlihtedItems.put(separators[i], STYLE_OPERATOR);
		}

		for (int i = 0; i < operators.length; i++) {
			highlihtedItems.put(operators[i], STYLE_SEPARATOR);
		}

		// The double quote is in SEPARATORS, so reparse hands it over as a token of its own, and
		// it gets the string style.
		highlihtedItems.put("\"", STYLE_STRING);
	}

}
