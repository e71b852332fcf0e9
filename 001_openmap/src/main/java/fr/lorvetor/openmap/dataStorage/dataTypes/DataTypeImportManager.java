package fr.lorvetor.openmap.dataStorage.dataTypes;

import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataTable;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Turns raw lines of strings into DataObjects using per-column info, counts conversion errors and
 * adds centroid columns for matching lon/lat pairs.
 */
public class DataTypeImportManager {	
	

	/**
	 * Setting toLoad to false keeps the column's values out of the objects. importErrorSample maps
	 * a data line number to the raw text that failed.
	 */
	public static class ColumnInfo {
		public String name ;
		public DataType type ;
		public boolean toLoad ;
		public int nbImportError ;
		public HashMap<Integer, String> importErrorSample ;
		public ColumnInfo(String name, DataType type, boolean toLoad) {
			super();
			this.name = name;
			this.type = type;
			this.toLoad = toLoad ;
			this.nbImportError = 0 ;
			this.importErrorSample = new HashMap<>() ;
		}
		@Override
		public String toString() {
			return name+" "+type+" "+(toLoad?"*":"");
		}
	}
	
	/**
	 *  type list for data colmuns (both for import colmuns and auto added colmuns)
	 */
	private List<DataType> dataTypesList ;
	
	/**
	 * Getter for dataTypeList
	 * @return
	 */
	public List<DataType> getDataTypeList() {
		return dataTypesList ;
	}
	
	
	/**
	 * List of loaded columns
	 */
	private List<ColumnInfo> importDataColumns ; 
	
	private int nbDataLines = 0 ;
	private int nbErrorDataLines = 0 ;
	
	private DataStorage dataStorage ;
	
	private List<AutoColGenerator> autoAddedColumns ;
	
	/**
	 * A column derived from an object after its imported values are stored.
	 */
	private static abstract class AutoColGenerator  {
		public ColumnInfo colInfo ;
		public abstract void add(DataObject d) ;
		@Override
		public String toString() {
			return colInfo.toString() ;
		}
	}
	
	/**
	 * Every failure is still counted, but the count is tested before it is incremented, so only
	 * the first six failures of a column are sampled.
	 */
	private static int maxErrorSamples = 5 ;
	
	@Override
	public String toString() {
		return importDataColumns.toString()+" "+autoAddedColumns.toString() ;
	}
	
	
	/**
	 * Constructor specifying list of data type to use
	 */
	public DataTypeImportManager(DataStorage dataStorage, List<DataType> list) {
		dataTypesList = list ;
		importDataColumns = new ArrayList<>() ;
		autoAddedColumns = new ArrayList<>() ;
		this.dataStorage = dataStorage ;
	}

	/**
	 * Constructor using default DataType list
	 * 
	 */
	public DataTypeImportManager(DataStorage dataStorage) {
		dataTypesList = DataType.defaultDataTypeList ;
		importDataColumns = new ArrayList<>() ;
		autoAddedColumns = new ArrayList<>() ;
		this.dataStorage = dataStorage ;
	}

	/**
	 * Constructor using default DataType list and no dataStorage
	 * 
	 */
	public DataTypeImportManager() {
		dataTypesList = DataType.defaultDataTypeList ;
		importDataColumns = new ArrayList<>() ;
		autoAddedColumns = new ArrayList<>() ;
		dataStorage = null ;
	}

	/**
	 * Add empty colimn to importDataColumns list upto finalColmunNumber
	 * Is usefull when not all lines have the same number of colmuns
	 * @param finalColmunNumber
	 */
	private void AddImportColumns(int finalColmunNumber) {
		// Only grows the list. Index i gets the name "Attr i", and with no storage every added
		// column is loaded.
		for (int i = importDataColumns.size(); i < finalColmunNumber; i++) {
			importDataColumns.add(new ColumnInfo("Attr "+i, TUndefined.tUndefined, dataStorage==null?true:dataStorage.isDataAttributeNameToLoad("Attr "+i))) ;
		}
	}
	
	/**
	 * Add a column info at the end of the list
	 * @param name colmun name
	 * @param type colmun type
	 */
	public void addColumnInfo(String name, DataType type) {
		importDataColumns.add(new ColumnInfo(name, type, dataStorage==null?true:dataStorage.isDataAttributeNameToLoad(name))) ;
	}

	/**
	 * Insert a colmun info in the list
	 * @param i index to inset at
	 * @param name colmun name
	 * @param type colmun type
	 */
	public void addColumnInfo(int i, String name, DataType type) {
		importDataColumns.add(i, new ColumnInfo(name, type, dataStorage==null?true:dataStorage.isDataAttributeNameToLoad(name))) ;
	}
	
	/**
	 * Guess DataType for specified column name
	 * @param name
	 * @return
	 */
	public DataType guessTypeFromColumnName(String name) {
		for (DataType t: dataTypesList) {
			DataType type = t.guessFromColumnName(name);
			if (type != null) {
				return type ;
			}
		}
		return null ;
	}	
	
	/**
	 * Return the list of possible data types for a colmun elements
	 * @param colData
	 * @param dataTypes
	 * @return
	 */
	public static List<DataType> findUsuableTypeFromContents(List<String> colData, Collection<DataType> dataTypes) {
		// A type qualifies only if it parses every non-empty cell; any exception rejects it. A
		// column with no non-empty cell gets TString first, then every type, since nothing is
		// parsed.
		List<DataType> res = new ArrayList<>() ;
		boolean empty = true ;
		for (String data: colData) {
			if (!data.isEmpty()) {
				empty = false ;
			}
		}
		if (empty) {
			//if empty, String is always possible
			res.add(TString.tString) ;
		}
		for (DataType t: dataTypes) {
			try {
				for (String data: colData) {
					if (!data.isEmpty()) {
						t.fromString(data) ;
					}
				}
				res.add(t) ;
			} catch (Exception e) {
			}
		}
		return res ;
	}
	
	/**
	 * Initialise columns names and guess types if desired
	 * @param names
	 * @param guessType
	 */
	public void setColumnNames(String[] names, boolean guessType) {
		// Trims the caller's array in place and appends to the existing columns. Empty names
		// become "Attr i", and unguessed types become TUndefined.
		for (int i=0 ; i<names.length; i++) {
			names[i] = names[i].trim(); 
			String colName = names[i]!=null && !names[i].isEmpty()?names[i]:"Attr " + i ;
			DataType type = null ;
			if (guessType) {
				type = guessTypeFromColumnName(names[i]);
			}
			importDataColumns.add(new ColumnInfo(colName, type==null?TUndefined.tUndefined:type, dataStorage==null?true:dataStorage.isDataAttributeNameToLoad(colName)));
		}
		
		computeAutoAddedColumns() ;
	}
	
	/**
	 * Retrun the current index of a colimn from its name
	 * @param name
	 * @return
	 */
	public int getColumnIndex(String name) {
		// First match wins; -1 when absent.
		for(int i=0; i<importDataColumns.size(); i++) {
			if (importDataColumns.get(i).name.equals(name)) {
				return i ;
			}
		}
		return -1 ;
	}

	
	/**
	 * Return the data type of th eimport colimn index
	 * @param index
	 * @return
	 */
	public DataType getColumnType(int index) {
		return importDataColumns.get(index).type ;
	}
	
	/**
	 * Set data type for a colimn at a given index
	 * @param index
	 * @param t
	 */
	public void setColumnType(int index, DataType t) {
		// Negative indexes are ignored. An index past the end adds placeholders: with 2 columns,
		// index 4 adds Attr 2, Attr 3 and Attr 4.
		if (index < 0) {
			return ;
		}
		if (index > importDataColumns.size()-1) {
			AddImportColumns(index+1) ;
		}
		importDataColumns.get(index).type = t ;
		
		// A type change can create or remove lon/lat centroid pairs.
		computeAutoAddedColumns() ;
	}
	
	/**
	 * Auto-added columns are not recomputed here, so centroid pairing sees this flag at the next
	 * setColumnType or setColumnNames.
	 */
	public void setColumnToLoad(int index, boolean b) {
		if (index < 0) {
			return ;
		}
		if (index > importDataColumns.size()-1) {
			AddImportColumns(index+1) ;
		}
		importDataColumns.get(index).toLoad = b ;
	}
	
	/**
	 * Reset error related indicators
	 */
	public void resetErrorCount() {
		nbDataLines = 0 ;
		nbErrorDataLines = 0 ;
		for (ColumnInfo colInfo: importDataColumns) {
			colInfo.nbImportError = 0 ;
			colInfo.importErrorSample.clear();
		}
	}
	
	/**
	 * Transform a line of imported data to a data object performing type convertion
	 * Use internal colmun list as translation table
	 * @param contents
	 * @return
	 */
	public DataObject getObjectFromLine(String[] contents ) {
		// Lines longer than the known columns extend the list. The warning is printed only when
		// columns already existed.
		if (importDataColumns.size() < contents.length) {
			if (!importDataColumns.isEmpty()) {
				System.err.println("Warning : Already have "+importDataColumns.size()+"colmuns ("+importDataColumns+") but need "+contents.length) ;
			}
			AddImportColumns(contents.length) ;
		}
		// Counts every line, empty ones included, and doubles as the 1-based line number in error
		// samples.
		nbDataLines++ ;
		if (contents.length == 0) {
			return null ;
		}
		DataObject d = new DataObject() ;
		int nbEmptyCols = 0 ;
		for (int i=0; i<contents.length; i++) {
			// Null, empty or single-space cells leave the key absent rather than storing a
			// converted empty value.
			if (contents[i] == null || contents[i].length()==0 || " ".equals(contents[i])) {
				nbEmptyCols++ ;
				continue ;
			}
			try {
				ColumnInfo colInfo = importDataColumns.get(i) ;
				String name = colInfo.name  ;
				if (colInfo.toLoad) {
					try {
						d.addData(name, colInfo.type.fromString(contents[i])) ;
					} catch (TypeConvertionException e) {
						// A conversion failure leaves the key absent and is counted for the
						// column, not as a failed line.
						if (colInfo.nbImportError++ <= maxErrorSamples) colInfo.importErrorSample.put(nbDataLines, contents[i]) ;
					}
				}
			} catch (Exception e) {
				// Counts one per failing cell.
				nbErrorDataLines++ ;
				System.err.println("Import error: line "+i+" "+e+"\n"+Arrays.toString(contents)) ;
				e.printStackTrace();
			}
		}
		// An all-empty line is counted but returns null, with no auto-added columns.
		if (nbEmptyCols == contents.length) {
			return null ;
		}
		addAutoAddedColumns(d) ;
		return d;
	}

	
		
	public void addAutoAddedColumns(DataObject d) {
		for (AutoColGenerator g: autoAddedColumns) {
			g.add(d);
		}
	}
	
	/**
	 * Return import colmun infos;
	 * @return
	 */
	public List<ColumnInfo> getImportColumns() {
		return importDataColumns ;
	}
	
	/**
	 * Return added lcoumn infos
	 * @return
	 */
	public List<ColumnInfo> getAutoAdddedColumns() {
		List<ColumnInfo> res = new ArrayList<>() ;
		for(AutoColGenerator g: autoAddedColumns) {
			res.add(g.colInfo) ;
		}
		return res ;
	}
	
	/**
	 * Return a list of data column names
	 * @return
	 */
	public ArrayList<String> getDataColumnNames() {
		ArrayList<String> dataColumnNames = new ArrayList<>() ;
		for (ColumnInfo colInfo : importDataColumns) {
			// Loaded non-geometry columns, imports first, then auto-added. getDataColumnTypes uses
			// the same filter and order so both lists stay aligned.
			if (colInfo.type.getBaseType() != DataTable.BaseType.GEOM && colInfo.toLoad) {
				dataColumnNames.add(colInfo.name) ;
			}
		}
		for (AutoColGenerator g: autoAddedColumns) {
			if (g.colInfo.type.getBaseType() != DataTable.BaseType.GEOM && g.colInfo.toLoad) {
				dataColumnNames.add(g.colInfo.name) ;
			}
		}
		return dataColumnNames ;
	}	

	/**
	 * Return a list a data column DataType
	 * @return
	 */
	public ArrayList<DataType> getDataColumnTypes() {
		ArrayList<DataType> dataColumnTypes = new ArrayList<>() ;
		for (ColumnInfo colInfo : importDataColumns) {
			if (colInfo.type.getBaseType() != DataTable.BaseType.GEOM && colInfo.toLoad) {
				dataColumnTypes.add(colInfo.type) ;
			}
		}
		for (AutoColGenerator g: autoAddedColumns) {
			if (g.colInfo.type.getBaseType() != DataTable.BaseType.GEOM && g.colInfo.toLoad) {
				dataColumnTypes.add(g.colInfo.type) ;
			}
		}
		return dataColumnTypes ;
	}	

	/**
	 * Return a list a om colimn names
	 * @return
	 */
	public ArrayList<String> getOmColumnNames() {
		ArrayList<String> dataColumnNames = new ArrayList<>() ;
		for (ColumnInfo colInfo : importDataColumns) {
			if (colInfo.type.getBaseType() == DataTable.BaseType.GEOM && colInfo.toLoad) {
				dataColumnNames.add(colInfo.name) ;
			}
		}
		for (AutoColGenerator g: autoAddedColumns) {
			if (g.colInfo.type.getBaseType() == DataTable.BaseType.GEOM && g.colInfo.toLoad) {
				dataColumnNames.add(g.colInfo.name) ;
			}
		}
		return dataColumnNames ;
	}	

	
	/**
	 * Return true if no error occured since last imports
	 * @return
	 */
	public boolean isImportSucess() {
		// Stays true after resetErrorCount until a line or a conversion fails.
		if (nbErrorDataLines > 0) {
			return false ;
		}
		for (ColumnInfo colInfo : importDataColumns) {
			if (colInfo.nbImportError > 0) {
				return false ;
			}
		}
		return true ;
	}
	
	/**
	 * Return import error in a displayable string or null if no errors
	 * @return
	 */
	public String getErrorLog() {
		StringBuilder s = new StringBuilder() ;
		if (nbErrorDataLines > 0) {
			s.append(nbErrorDataLines + " where ommited due to erros\n") ;
		}
		for (ColumnInfo colInfo : importDataColumns) {
			if (colInfo.nbImportError > 0) {
				s.append(colInfo.name + " ("+colInfo.type.getDisplayName()+"): " + colInfo.nbImportError +" errors\n") ;
				ArrayList<Integer> lineSamples = new ArrayList<>(colInfo.importErrorSample.keySet()) ;
				Collections.sort(lineSamples);
				for (Integer line: lineSamples) {
					s.append("\tLine "+line+": "+colInfo.importErrorSample.get(line)+"\n");
				}
				if (colInfo.nbImportError>maxErrorSamples) {
					s.append("\t...\n");
				}
			}
		}
		// Null when nothing failed; otherwise prefixed with the number of lines read.
		if (s.length() == 0) {
			return null ;
		} else {
			return "The file contains "+nbDataLines+" lines of data\n" + s.toString();
		}
	}




	/**
	 * Compute autoadded columns based on current colmuns infos
	 */
	private void computeAutoAddedColumns() {
		// Rebuilt from scratch. Every loaded lon column pairs with every loaded lat column of
		// equal format, so one lon and two lats with the same format give two centroid columns.
		autoAddedColumns = new ArrayList<>() ;
		for (ColumnInfo colInfo: importDataColumns) {
			if (colInfo.toLoad && colInfo.type instanceof TNumericLon) {
				for (ColumnInfo colInfo2: importDataColumns) {
					if (colInfo2.toLoad && colInfo2.type instanceof TNumericLat && colInfo.type.getFormat().equals(colInfo2.type.getFormat())) {
						autoAddedColumns.add(new AutoAddCentroid(colInfo.name, colInfo2.name, colInfo.type.getFormat())) ;
					}
				}
			}
		}
	}

	
	/**
	 *  Add automatically Centroid colimns if pair lon lat colmuns are found
	 */
	private static class AutoAddCentroid extends AutoColGenerator {
		private final String lon_name;
		private final String lat_name;
		private final String pos_name;
		public AutoAddCentroid(String lon_name, String lat_name, String pos_name) {
			super();
			this.lon_name = lon_name;
			this.lat_name = lat_name;
			this.pos_name = pos_name;
			// Named "lon/lat", always loaded, of geometry type.
			colInfo = new ColumnInfo(lon_name+"/"+lat_name,TGeom.tGeom, true) ;
		}
		@Override
		public void add(DataObject d) {
			// The casts expect Double values, as TNumeric produces. A missing lon or lat still
			// adds a location, with a null centroid.
			Double lon = (Double)d.getData(lon_name) ;
			Double lat = (Double)d.getData(lat_name) ;
			Centroid centroid = null ;
			if (lat != null && lon != null) {
				centroid = new Centroid(lon, lat) ;
			}
			d.addOMDataLocation(colInfo.name, new OMDataLocation(null, centroid, null)) ;
		}
	}
}
