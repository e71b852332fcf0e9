package fr.lorvetor.openmap.dataStorage.mif;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Class MidParser.
 */
public class MidParser {

	/** The mif path. */
	private String mifPath;
	
	/** The mid path. */
	private String midPath;
	
	/** The column names. */
	private ArrayList<String> columnNames;
	
	/** The OM graphics names. */
	private ArrayList<String> OMGraphicsNames;
	
	/** The Constant MID_EXTENSION. */
	public static final String MID_EXTENSION = ".mid";
	
	/** The Constant MIF_EXTENSION. */
	public static final String MIF_EXTENSION = ".mif";	
	
	/** The Constant MID_FIELD_SEPARATOR. */
	public static final String MID_FIELD_SEPARATOR = ";";
	
	/** The Constant COLUMNS_PATTERN. */
	public static final String COLUMNS_PATTERN = "COLUMNS"; // ecrit en MAJUSCULE


	/**
	 * Instantiates a new mid parser.
	 * 
	 * @param path the path
	 */
	public MidParser(String path) {
		mifPath = path + MIF_EXTENSION;
		midPath = path + MID_EXTENSION;
		columnNames = new ArrayList<String>();
		OMGraphicsNames = new ArrayList<String>();
		// "the_geom" is the only graphic column; MifDataStorage attaches each graphic under this
		// same key.
		OMGraphicsNames.add("the_geom");
	}

	/**
	 * Gets the column names.
	 * 
	 * @return the column names
	 */
	public ArrayList<String> getColumnNames() {
		return columnNames;
	}

	/**
	 * Gets the oM graphics names.
	 * 
	 * @return the oM graphics names
	 */
	public ArrayList<String> getOMGraphicsNames() {
		return OMGraphicsNames;
	}

	/**
	 * Parses the column names of the MIF file, then the lines of the MID file.
	 * 
	 * @return one list of field values per MID line
	 */
	public ArrayList<ArrayList<Object>> parse() {
		// Column names must be read before rows, since rows are later matched to names by field
		// position. Each call appends to columnNames, so a second parse repeats the names.
		parseColumnNames();

		ArrayList<ArrayList<Object>> midList = new ArrayList<ArrayList<Object>>();

		try {
			BufferedReader in = new BufferedReader(new FileReader(midPath));
			String line;
			while ((line = in.readLine()) != null) {
								
				// String.split drops trailing empty fields, so "a;b;;" gives two values. An empty
				// line gives one empty value.
				String[] tab = line.split(MID_FIELD_SEPARATOR);

				ArrayList<Object> tmpList = new ArrayList<Object>();

				for (int i = 0; i < tab.length; i++) {

					tmpList.add(tab[i]);

				}
							
				midList.add(tmpList);
			}
			in.close();
		} catch (IOException io) {
			// On a read error, the rows read so far are still returned.
			Logger.getLogger(MidParser.class.getName()).log(Level.SEVERE, null,
					io);
		}
		return midList;
	}

	/**
	 * Parses the column names.
	 */
	private void parseColumnNames() {
		try {
			// lecture de la ligne "Columns"
			BufferedReader in = new BufferedReader(new FileReader(mifPath));
			String line;
			// Skips lines until one starts with COLUMNS in any letter case. The matching header
			// stays in line.
			while ((line = in.readLine()) != null
					&& !line.regionMatches(true, 0, COLUMNS_PATTERN, 0,
							COLUMNS_PATTERN.length()))
				;
			// "Columns 3" gives 3 following lines to read as names. If no header is found, line is
			// null, and the exception is logged by the catch below with columnNames left empty.
			int nbCols = Integer.parseInt(line.split(" ")[1]);
			for (int i = 0; i < nbCols; i++) {
				line = in.readLine();
				columnNames.add(line.trim().split("\\s+")[0]); // the name, without its type
			}

		} catch (Exception ex) {
			Logger.getLogger(MidParser.class.getName()).log(Level.SEVERE, null,
					ex);
		}
	}
}
