/*
 * Loads a delimited text file into memory as DataObject records and publishes them through the
 * inherited data table. setProperties reads the file name, the header flag and the four delimiter
 * flags, then calls initialize. initialize opens the file and tokenizes it with the enabled
 * delimiters. It takes column names and lon/lat column types from the header line and builds one
 * record per following line. getProperties and getPropertyInfo write the same settings back for
 * the property editors, and static helpers guess a separator and preview the first lines so an
 * editor can offer settings before the file is loaded.
 */
package fr.lorvetor.openmap.dataStorage;

import au.com.bytecode.opencsv.CSVReader;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.util.LonLatNames;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.propertyEditor.DataStoragePropertyEditor;
import fr.lorvetor.openmap.util.propertyEditor.FileTypeDescription;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Class using OpenMap data store
 * loading data into memory
 */
public class CSVFileDataStorage extends InformationDataStorage {

    /**
     * Property key under which the file name can also be given; getProperties stores a
     * FileTypeDescription object under it, not a string.
     */
    public final static String CSV_FILE_BY_INFO =
	"csv.info";
    /**
     * Keys of the four delimiter flags; each is read in setProperties and written back in
     * getProperties as "true" or "false".
     */
    public final static String commaIsDelimiterPropertyString = 
	"commaIsDelim";
    public final static String semicolonIsDelimiterPropertyString =
	"semicolonIsDelim";
    public final static String verticalbarIsDelimiterPropertyString =
	"verticalbarIsDelim";
    public final static String tabulationIsDelimiterPropertyString =
	"tabulationIsDelim";

    /**
     * Records, column names and column types, rebuilt from scratch by each initialize call; names
     * and types are kept index for index, one entry per column.
     */
    private ArrayList<DataObject> dataObjects;
    private ArrayList<String> columnNames;
    private ArrayList<String> typeNames;
    /**
     * Tracks which columns hold longitude and latitude and receives their values while lines are
     * parsed.
     */
    private LonLatNames lonLatNames;

    public CSVFileDataStorage(DataStorageListener dsl) {
	super(dsl);
	Debug.message("DataStorage", this + " CSVFileDataStorage(DataStorageListener dsl)");

	// A comma is a field delimiter only if the locale's
	// decimal separator is not a comma
	setCommaIsDelimiter(! decimalSeparatorIsComma());
    }

    // initialized status
    protected boolean initialized = false;

    /**
     * Before a file is set the inherited name is shown; once set, the file name stripped of
     * classpath directories.
     */
    public String getName() {
	return ("".equals(csvFile))? name :
	    stripFileNameWithClassPathDirectories(csvFile);
    }

    /**
     * False while initialize runs and after it fails to open the file; true only once the records
     * and table are built.
     */
    public boolean isReady() {return initialized;}

    //----------------------------------------------------------------------
    // File name attribute
    //----------------------------------------------------------------------
    private final static String csvFilePropertyString = "csvFile";
    /**
     * Empty until setProperties assigns it; initialize opens it through Util.openWithFailOver.
     */
    private String csvFile = "";

    //----------------------------------------------------------------------
    // Column names exist in 1rst row attribute
    //----------------------------------------------------------------------
    private final static String columnNamesExistInHeaderPropertyString = "namesInRow1";
    /**
     * When true the first line gives column names and is not stored as a record.
     */
    private boolean columnNamesExistInHeader = true;
    protected boolean getColumnNamesExistInHeader() {
	return columnNamesExistInHeader;
    }
    protected void setColumnNamesExistInHeader(boolean b) {
	columnNamesExistInHeader = b;
    }

    //----------------------------------------------------------------------
    // delimiters attributes
    //----------------------------------------------------------------------
    private boolean commaIsDelimiter = true; // "normal" value true
    protected boolean getCommaIsDelimiter() { return commaIsDelimiter; }
    protected void setCommaIsDelimiter(boolean b) { commaIsDelimiter = b; }

    private boolean semicolonIsDelimiter = true;
    protected boolean getSemicolonIsDelimiter() { return semicolonIsDelimiter; }
    protected void setSemicolonIsDelimiter(boolean b) { semicolonIsDelimiter = b; }

    private boolean verticalbarIsDelimiter = true;
    protected boolean getVerticalbarIsDelimiter() { return verticalbarIsDelimiter; }
    protected void setVerticalbarIsDelimiter(boolean b) { verticalbarIsDelimiter = b; }

    private boolean tabulationIsDelimiter = true;
    protected boolean getTabulationIsDelimiter() { return tabulationIsDelimiter; }
    protected void setTabulationIsDelimiter(boolean b) { tabulationIsDelimiter = b; }

    private static final String delimitersPropertyString = "delimiters";

    /**
     * Builds the delimiter set passed to the tokenizer, one character per enabled flag in a fixed
     * order; for example a comma-decimal locale with the other defaults gives ";|" followed by a
     * tab.
     */
    public String getDelimiters() {
	return 
	    (getCommaIsDelimiter()?",":"")+
	    (getSemicolonIsDelimiter()?";":"")+
	    (getVerticalbarIsDelimiter()?"|":"")+
	    (getTabulationIsDelimiter()?"\t":"");
    }

    //----------------------------------------------------------------------
    // Properties Management
    //----------------------------------------------------------------------

    public void setProperties(String prefix, Properties properties) {
	// Scoping first gives every key below the same prefix form that getProperties writes with.
	prefix = PropUtils.getScopedPropertyPrefix(prefix);
	super.setProperties(prefix, properties);

	// The csvFile key wins; the csv.info key is consulted only when csvFile is absent.
	csvFile = properties.getProperty(prefix+csvFilePropertyString,
				    properties.getProperty(prefix+CSV_FILE_BY_INFO));

	columnNamesExistInHeader =
	    Util.isTrue(properties.getProperty(prefix + 
					       columnNamesExistInHeaderPropertyString,
					       "true"));

	// Same locale rule as the constructor, so a missing key keeps comma off where it is the
	// decimal separator.
	commaIsDelimiter =
	    Util.isTrue(properties.getProperty(prefix + 
					       commaIsDelimiterPropertyString,
					       // comma is a delimiter by default unless
					       // it is the locale's decimal separator
					       decimalSeparatorIsComma()?"false":"true"));
	semicolonIsDelimiter =
	    Util.isTrue(properties.getProperty(prefix + 
					       semicolonIsDelimiterPropertyString,
					       "true"));
	verticalbarIsDelimiter =
	    Util.isTrue(properties.getProperty(prefix + 
					       verticalbarIsDelimiterPropertyString,
					       "true"));
	tabulationIsDelimiter =
	    Util.isTrue(properties.getProperty(prefix + 
					       tabulationIsDelimiterPropertyString,
					       "true"));

	Debug.message("DataStorage", "[CSVFileDataStorage] using file: " + csvFile +
		      " with delimiters: [" + getDelimiters() + "] " +	
		      (
		       columnNamesExistInHeader?
		       ", with  column names in header":""
		       ) + "."
		      );

	// Every call reloads the file, so all fields above must be set first; initialize reads them
	// through getDelimiters and the header flag.
	initialize();
    }

    public java.util.Properties getProperties(String prefix, java.util.Properties props) {

	props = super.getProperties(prefix, props);
	String realPrefix = PropUtils.getScopedPropertyPrefix(prefix);

	// The file name is written stripped of classpath directories, the same form getName shows.
	props.put(realPrefix + csvFilePropertyString,
		  stripFileNameWithClassPathDirectories(csvFile));
	props.put(realPrefix + columnNamesExistInHeaderPropertyString,
		  String.valueOf(columnNamesExistInHeader));
	// Stores an object rather than a string: it pairs the full file path with a pattern accepting
	// .csv, .csv.gz and .csv.zip names, for the file editor registered in getPropertyInfo.
	props.put(realPrefix + CSV_FILE_BY_INFO,
		  new 
		  FileTypeDescription(FileTypeDescription.CSV_DESCRIPTION,
				      csvFile, 
				      "(.*)\\.(csv|csv.gz|csv.zip)"));
	props.put(realPrefix + commaIsDelimiterPropertyString,
		  String.valueOf(getCommaIsDelimiter()));
	props.put(realPrefix + semicolonIsDelimiterPropertyString,
		  String.valueOf(getSemicolonIsDelimiter()));
	props.put(realPrefix + verticalbarIsDelimiterPropertyString,
		  String.valueOf(getVerticalbarIsDelimiter()));
	props.put(realPrefix + tabulationIsDelimiterPropertyString,
		  String.valueOf(getTabulationIsDelimiter()));

	return props;
    }

    public java.util.Properties getPropertyInfo(java.util.Properties list) {
	list = super.getPropertyInfo(list);

	// The file entry is registered under the csv.info key but labelled csvFile, so the file editor
	// works on the FileTypeDescription written by getProperties.
	PropUtils.setI18NPropertyInfo(i18n, list, CSVFileDataStorage.class,
				      CSV_FILE_BY_INFO,
				      csvFilePropertyString,// "csvFile"
				      "csvFile", // same used in doc.
				      "fr.lorvetor.openmap.util.propertyEditor.FileTypePropertyEditor");
	PropUtils.setI18NPropertyInfo(i18n, list, CSVFileDataStorage.class,
				      columnNamesExistInHeaderPropertyString,
				      "names in 1rst row",
				      "Does the first line contains columns names?",
				      "fr.lorvetor.openmap.util.propertyEditor.CheckBoxPropertyEditor");
	PropUtils.setI18NPropertyInfo(i18n, list, CSVFileDataStorage.class,
				      commaIsDelimiterPropertyString,
				      "Comma is separator",
				      "Comma is a field separator",
				      "fr.lorvetor.openmap.util.propertyEditor.CheckBoxPropertyEditor");
	PropUtils.setI18NPropertyInfo(i18n, list, CSVFileDataStorage.class,
				      semicolonIsDelimiterPropertyString,
				      "Semicolon is separator",
				      "Semicolon is a field separator",
				      "fr.lorvetor.openmap.util.propertyEditor.CheckBoxPropertyEditor");
	PropUtils.setI18NPropertyInfo(i18n, list, CSVFileDataStorage.class,
				      verticalbarIsDelimiterPropertyString,
				      "Vertical bar is separator",
				      "Vertical bar is a field separator",
				      "fr.lorvetor.openmap.util.propertyEditor.CheckBoxPropertyEditor");
	PropUtils.setI18NPropertyInfo(i18n, list, CSVFileDataStorage.class,
				      tabulationIsDelimiterPropertyString,
				      "Tabulation is separator",
				      "Tabulation is a field separator",
				      "fr.lorvetor.openmap.util.propertyEditor.CheckBoxPropertyEditor");
	
	// Space-separated list of the keys registered above; for the file it names csv.info, not
	// csvFile.
	list.put("initProperties",
		 CSV_FILE_BY_INFO + " " +
		 columnNamesExistInHeaderPropertyString + " " +
		 commaIsDelimiterPropertyString + " " +
		 semicolonIsDelimiterPropertyString + " " +
		 verticalbarIsDelimiterPropertyString + " " +
		 tabulationIsDelimiterPropertyString
		 );
	return list;
    }

    /**
     * Returns the plain csvFile key, whereas initProperties in getPropertyInfo lists csv.info.
     */
    public String getInitPropertiesPropertyString() {
	return csvFilePropertyString; // "csvFile"
    }

    //----------------------------------------------------------------------
    // Other Methods
    //----------------------------------------------------------------------

    private String getColumnName(int i) {
	// A field beyond the known columns gets a placeholder name; initialize calls this with i
	// rising by one from 0 on each line, so at most one entry is appended per call and indexes
	// stay aligned. Example: a two-name header and a three-field line store the third field as
	// "Attr 2".
	if (i >= columnNames.size()) {
	    columnNames.add("Attr " + i);
	}
	return columnNames.get(i);
    }

    private String getTypeName(int i) {
	// Extra columns default to the string type, so they never take part in the lon/lat handling.
	if (i >= typeNames.size()) {
	    typeNames.add("string");
	}
	return typeNames.get(i);
    }

    // True when the default locale formats 1.1 with a comma
    // as decimal separator
    static boolean decimalSeparatorIsComma() {
	// 1.1 formats as "1,1" where comma is the decimal separator and as "1.1" otherwise; the value
	// is too small for a grouping separator, so any comma found is the decimal one.
	return (NumberFormat.getInstance()).format(1.1).indexOf((int)',') != -1;
    }

    public void initialize() {
	// Reset first so isReady is false throughout a reload and stays false if the file can't be
	// opened.
	initialized = false;

	dataObjects = new ArrayList<DataObject>();
	columnNames = new ArrayList<String>();
	typeNames   = new ArrayList<String>();

	lonLatNames = new LonLatNames();

	InputStream in = null;

	in = Util.openWithFailOver(csvFile, true, this);

	// On open failure the method returns with empty lists, no table update and no event.
	if (in == null)
	    return;

	CSVTokenizer csvt = new CSVTokenizer(new BufferedReader(new InputStreamReader(in)),
				     getDelimiters());

	Debug.message("DataStorage", this + " " + csvt);

	// One token is always read ahead: both loops below expect token to hold the next unread token
	// when they test it.
	Object token = csvt.token();

	// first line read "column names" or columns fields?
	if (columnNamesExistInHeader) {
	    int i = 0;
	    while (!csvt.isNewline(token)) {
		// A null token is treated as an empty field.
		if (token == null)
		    token = "";
		// trim token
		String colName = token.toString().trim();
		columnNames.add(colName);
		// Header names that LonLatNames recognises get its lon/lat type; all other columns are
		// strings.
		String type = lonLatNames.getLonLatType(colName);
		if (type != null)
		    typeNames.add(type);
		else
		    typeNames.add("string");
		token = csvt.token();
		// If the file ends inside the header line, header parsing stops with the names read so
		// far.
		if (csvt.isEOF(token)) {
		    System.err.println(
				       "CSVFileDataStorage." + this.name +
				       ": warning eof found while in line. Last line skipped");
		    break;
		}
		i++;
	    }
	    Debug.message("DataStorage",
			       "CSVFileDataStorage: headers => " + columnNames + " " + lonLatNames);
	    // Skips the newline token that ended the header so the data loop starts on the first
	    // field.
	    token = csvt.token();
	}

	// build OpenMap objects with data
	int nbErrors = 0;
	for (int lineCount = (columnNamesExistInHeader) ? 1 : 0;
	     !csvt.isEOF(token);
	     lineCount++) {
	    DataObject dataObject = new DataObject();
	    // Field index i restarts at 0 on each line and selects the column name and type by
	    // position, so fields are matched to columns by order alone.
	    for (int i = 0; !csvt.isNewline(token); token = csvt.token(), i++) {
		if (csvt.isEOF(token)) {
		    System.err.println(
				       "CSVFileDataStorage: warning eof found while in line. Last line skipped");
		    break;
		}
		
		String type = getTypeName(i);
		
		if (token == null)
		    token = "";
		// The raw token is stored before any lon/lat handling, so a field that fails below is
		// still kept in the record.
		dataObject.addData(getColumnName(i).toString(), token);

		try {
		    // Set up lon/lat
		    if (LonLatNames.LON.equals(type)) {
			lonLatNames.putLon(i, token);

		    } else if (LonLatNames.LAT.equals(type)) {
			lonLatNames.putLat(i, token); 
		    }
		} catch (ClassCastException cce) {
                    // Only the first nine failures are printed, since the pre-increment makes the
                    // tenth fail the test; all of them are counted for the summary below.
                    if (++nbErrors < 10)
                        System.err.println("*** CSVFileDataStorage bad cast to Double line " +
                                           lineCount + " for " + type  + " \"" + token + "\"");
		} catch (NumberFormatException nfe) {
                    if (++nbErrors < 10)
                        System.err.println("*** CSVFileDataStorage number format exception line " +
                                           lineCount + " for " + type + " \"" + token + "\"");
		}

	    }

            // Called once per line, after every field of that line has gone through putLon or
            // putLat.
            lonLatNames.putCentroids(dataObject);
	    dataObjects.add(dataObject);
	    // Consumes the newline token so the next iteration starts on the following line's first
	    // field.
	    token = csvt.token();
	}

        // Marks that some errors were counted but not printed.
        if (nbErrors >= 10) {
            System.err.println("...");
        }

        if (nbErrors > 0) {
            Debug.error("*** CSVFileDataStorage total number of errors: " + nbErrors);
        }

	// initialize the Table
	dataTable.setTable(dataObjects,
			   getDataAttributesNamesToDisplay(columnNames),
			   lonLatNames.getOMGraphicNames(),
			   getDataAttributesNamesAliases());

        // The table just filled uses columnNames, which includes any "Attr n" placeholders added
        // while parsing; a fresh model wraps it and the panel is reset to it on every load.
        dataTableModel = new DataTableModel(dataTable);
        resetDataTableStoragePanel(dataTableModel);

	// Flags are set and the event fired last, so listeners that react to it find the records and
	// table ready.
	initialized = true;
	setInitialized(true);
	fireDataStorageEvent();
    }


    //----------------------------------------------------------------------
    // Separator guess and preview (used by the property editors)
    //----------------------------------------------------------------------

    // separators proposed to the user, by order of preference
    private final static String[] separators = {",", ";", "\t", "|"};

    /**
     * Guesses the field separator of a CSV file from its first line: the
     * separator that occurs most often (outside quotes).
     *
     * @return one of ",", ";", "\t", "|"; when the file can't be read or its
     * first line holds none, ";" if the locale's decimal separator is a comma,
     * else ","
     */
    public static String guessSeparator(String file, DataStorage ds) {
	// This locale default is returned when the file can't be opened or read, or its first line
	// holds no candidate separator.
	String res = decimalSeparatorIsComma() ? ";" : ",";
	InputStream in = Util.openWithFailOver(file, true, ds);
	if (in == null)
	    return res;
	try {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	    String line = reader.readLine();
	    reader.close();
	    if (line == null)
		return res;
	    int[] counts = new int[separators.length];
	    // A double quote toggles the quoted state, so separators inside quoted fields are not
	    // counted.
	    boolean quoted = false;
	    for (char c : line.toCharArray()) {
		if (c == '"')
		    quoted = !quoted;
		else if (!quoted)
		    for (int i = 0; i < separators.length; i++)
			if (c == separators[i].charAt(0))
			    counts[i]++;
	    }
	    // Starting best at 0 with a strict comparison means only a count above zero replaces the
	    // default, and on a tie the earlier array entry wins. Example: a;b;"c,d",e counts two
	    // semicolons and one comma, giving ";".
	    int best = 0;
	    for (int i = 0; i < separators.length; i++)
		if (counts[i] > best) {
		    best = counts[i];
		    res = separators[i];
		}
	} catch (IOException e) {
	    Debug.error("CSVFileDataStorage.guessSeparator: can't read " + file + ": " + e.getMessage());
	}
	return res;
    }

    /**
     * Reads the first lines of a CSV file (the header line included).
     *
     * @param length the maximum number of lines read
     * @return the fields of each line read, or null if none could be read
     */
    public static List<String[]> fetchPreviewData(String file, char separator, int length, DataStorage ds) {
	InputStream in = Util.openWithFailOver(file, true, ds);
	if (in == null)
	    return null;
	List<String[]> res = new ArrayList<String[]>();
	try {
	    CSVReader reader = new CSVReader(new InputStreamReader(in), separator);
	    String[] line;
	    // Stops after length lines or at end of input; a length of 0 reads nothing and so yields
	    // null.
	    while (res.size() < length && (line = reader.readNext()) != null)
		res.add(line);
	    reader.close();
	} catch (IOException e) {
	    Debug.error("CSVFileDataStorage.fetchPreviewData: can't read " + file + ": " + e.getMessage());
	}
	// Lines read before an IOException are still returned.
	return res.isEmpty() ? null : res;
    }

    /**
     * @param previewData lines read by fetchPreviewData (may be null)
     * @param column index of the column
     * @param colNameInHeader whether the first line holds the column names
     * @return the values of that column in the preview, header excluded
     * (missing fields are empty strings)
     */
    public static List<String> getPreviewDataByColumn(List<String[]> previewData, int column, boolean colNameInHeader) {
	List<String> res = new ArrayList<String>();
	if (previewData == null)
	    return res;
	// Index 0 is skipped when it holds the header.
	for (int i = colNameInHeader ? 1 : 0; i < previewData.size(); i++) {
	    String[] line = previewData.get(i);
	    // Short or null lines yield an empty string, so the result has one entry per previewed
	    // data line.
	    res.add(line != null && column < line.length && line[column] != null ? line[column] : "");
	}
	return res;
    }

    /**
     * The same column may be filtered several times: the rank tells the
     * filters apart in the properties.
     *
     * @return "" for the first filter on the column at index i, else "." and
     * the number of filters on that column before it
     */
    public static String getSelectedColumnRank(ArrayList<String> selectedColumns, int i) {
	int rank = 0;
	// Only entries before i are counted. Example: for pop, area, pop, index 2 gives ".1" and index
	// 0 gives "".
	for (int j = 0; j < i; j++)
	    if (selectedColumns.get(j).equals(selectedColumns.get(i)))
		rank++;
	return rank == 0 ? "" : "." + rank;
    }


    // Gui Management
    /**
     * Returns a panel holding the custom property editor of this DataStorage.
     */
    public JComponent getGUI() {
	// The custom editor panel is wrapped in a plain JPanel.
	JPanel panel = new JPanel();
	panel.add(DataStoragePropertyEditor.provideCustomPanel(this));
	return panel;
    }
}
