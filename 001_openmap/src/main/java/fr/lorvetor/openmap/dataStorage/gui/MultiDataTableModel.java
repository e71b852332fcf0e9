package fr.lorvetor.openmap.dataStorage.gui;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;
import fr.lorvetor.openmap.dataStorage.dataTypes.TUndefined;

/**
 * A DataTableModel over a DataStorage that builds its rows from several
 * others (join, added columns...): the rows are the DataObjects of the
 * DataStorage, the columns are given at construction.
 */
@SuppressWarnings(value="serial")
public class MultiDataTableModel extends DataTableModel {

	protected DataStorage ds = null;
	protected String[] dataColumnNames;
	protected DataType[] dataColumnTypes;
	protected String[] omColumnNames;

	/**
	 * @param ds the DataStorage providing the rows
	 * @param dataColumnNames the data column names
	 * @param omColumnNames the OM (geometry) column names
	 */
	public MultiDataTableModel(DataStorage ds, String[] dataColumnNames, String[] omColumnNames) {
		this(ds, dataColumnNames, null, omColumnNames);
	}

	/**
	 * @param ds the DataStorage providing the rows
	 * @param dataColumnNames the data column names
	 * @param dataColumnTypes the data column types (may be null)
	 * @param omColumnNames the OM (geometry) column names
	 */
	public MultiDataTableModel(DataStorage ds, String[] dataColumnNames, DataType[] dataColumnTypes, String[] omColumnNames) {
		// There is no table of its own. The row and column methods below read from ds and the
		// given arrays instead.
		super(null);
		this.ds = ds;
		this.dataColumnNames = dataColumnNames;
		this.dataColumnTypes = dataColumnTypes;
		this.omColumnNames = omColumnNames;
	}

	@Override
	public int getRowCount() {
		return ds == null ? 0 : ds.getCount();
	}

	@Override
	public int getColumnCount() {
		return dataColumnNames == null ? 0 : dataColumnNames.length;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Unlike getRowCount, this does not check ds for null. A null element gives an empty cell.
		DataObject dobj = ds.getElementAt(row);
		// Cells are looked up by column name in the DataObject, not by index.
		return dobj == null ? null : dobj.getData(dataColumnNames[col]);
	}

	@Override
	public String getColumnName(int column) {
		return dataColumnNames[column];
	}

	@Override
	public String getRealColumnName(int column) {
		return getColumnName(column);
	}

	/**
	 * Get the type of the column at <code> column </code> index (TUndefined when not given).
	 */
	public DataType getColumnType(int column) {
		// The types array may be shorter than the names or hold nulls; such columns are
		// TUndefined. Example: 3 names and 2 types make column 2 TUndefined.
		return (dataColumnTypes != null && dataColumnTypes.length > column && dataColumnTypes[column] != null)
			? dataColumnTypes[column] : TUndefined.tUndefined;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Every cell is read-only, since values come straight from the DataObjects of ds.
		return false;
	}

	// methodes basees sur OMDataLocation
	@Override
	public int getOMColumnCount() {
		return omColumnNames == null ? 0 : omColumnNames.length;
	}

	@Override
	public String getOMColumnName(int c) {
		return omColumnNames[c];
	}

	@Override
	public String getRealOMColumnName(int c) {
		return getOMColumnName(c);
	}

	@Override
	public DataObject getDataObjectAt(int row) {
		return ds.getElementAt(row);
	}
}
