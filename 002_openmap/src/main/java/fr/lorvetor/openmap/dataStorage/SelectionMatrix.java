package fr.lorvetor.openmap.dataStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Matrix of booleans of a selection: one row per row of the DataStorage, one
 * column per sub-selection. A row belongs to at most one sub-selection.
 */
public class SelectionMatrix {

	private int nbRows;

	/** The columns (sub-selections): true for the rows they hold */
	private final List<boolean[]> columns = new ArrayList<boolean[]>();

	private final List<String> columnNames = new ArrayList<String>();

	/** Selected rows of each column, in increasing order; null when to be computed */
	private final List<List<Integer>> boolRows = new ArrayList<List<Integer>>();

	private int currentSubSelection = 0;

	/** Change of each column for the last modified row: 1 added, -1 removed, 0 none */
	private Vector<Integer> lastModifiedRow = null;

	public SelectionMatrix(int nbRows) {
		this.nbRows = nbRows;
	}

	/**
	 * @return a copy of the matrix
	 */
	public SelectionMatrix copy() {
		SelectionMatrix m = new SelectionMatrix(nbRows);
		for (int col = 0; col < getNbCols(); col++) {
			m.addColumn(columnNames.get(col));
			// addColumn has allocated an array of nbRows entries. The row cache stays null and is
			// rebuilt on demand.
			System.arraycopy(columns.get(col), 0, m.columns.get(col), 0, nbRows);
		}
		m.currentSubSelection = currentSubSelection;
		return m;
	}

	public int getNbRows() {
		return nbRows;
	}

	/**
	 * Sets the number of rows, keeping the values of the remaining ones.
	 */
	public void setNbRows(int n) {
		for (int col = 0; col < getNbCols(); col++) {
			boolean[] c = new boolean[n];
			// Shrinking drops the trailing rows and growing adds unselected ones. Going from 10 to
			// 4 rows keeps rows 0 to 3.
			System.arraycopy(columns.get(col), 0, c, 0, Math.min(n, nbRows));
			columns.set(col, c);
			// The cached row lists no longer match and are rebuilt when next read.
			boolRows.set(col, null);
		}
		nbRows = n;
	}

	public int getNbCols() {
		return columns.size();
	}

	public int getSubSelectionsSize() {
		return getNbCols();
	}

	public void addColumn(String name) {
		columns.add(new boolean[nbRows]);
		columnNames.add(name);
		boolRows.add(null);
	}

	public void removeColumn(int col) {
		columns.remove(col);
		columnNames.remove(col);
		boolRows.remove(col);
		// Removing an earlier column shifts the indexes, so the current index is moved to stay on
		// the same column.
		if (col < currentSubSelection) {
			currentSubSelection--;
		}
		// Removing the current last column falls back to the new last one, or to 0 when no column
		// is left.
		if (currentSubSelection >= getNbCols()) {
			currentSubSelection = Math.max(0, getNbCols() - 1);
		}
	}

	public String getColumnName(int col) {
		return columnNames.get(col);
	}

	public void setColumnName(int col, String name) {
		columnNames.set(col, name);
	}

	public int getCurrentSubSelection() {
		return currentSubSelection;
	}

	public void setCurrentSubSelection(int subSelection) {
		// Out-of-range values are ignored.
		if (subSelection >= 0 && subSelection < getNbCols()) {
			currentSubSelection = subSelection;
		}
	}

	public Boolean getValueAt(int row, int col) {
		return columns.get(col)[row];
	}

	/**
	 * Puts the row in the column (and out of the other ones) or out of it.
	 */
	public void setValueAt(Object value, int row, int col) {
		boolean b = Boolean.TRUE.equals(value);
		lastModifiedRow = new Vector<Integer>(getNbCols());
		for (int c = 0; c < getNbCols(); c++) {
			boolean old = columns.get(c)[row];
			// Setting true clears the row in the other columns, so a row stays in at most one.
			// Setting false only clears this column.
			boolean now = (c == col) ? b : (b ? false : old);
			columns.get(c)[row] = now;
			// A row in column 0, set true in column 2 of three, gives [-1, 0, 1].
			lastModifiedRow.add(now == old ? 0 : (now ? 1 : -1));
			if (now != old) {
				boolRows.set(c, null);
			}
		}
	}

	/**
	 * Puts all the rows in the column (and out of the other ones), or out of
	 * it.
	 */
	public void setAll(int col, boolean b) {
		for (int c = 0; c < getNbCols(); c++) {
			// True fills this column and clears the others; false only clears this column.
			if (c == col || b) {
				Arrays.fill(columns.get(c), c == col && b);
				boolRows.set(c, null);
			}
		}
		// More than one row changed, so there is no single last-modified row.
		lastModifiedRow = null;
	}

	/**
	 * @return the change of each column for the last modified row: 1 added,
	 *         -1 removed, 0 unchanged
	 */
	public Vector<Integer> getLastModifiedRow() {
		return lastModifiedRow;
	}

	/**
	 * @return the column holding the row, or -1
	 */
	public int getColumnOf(int row) {
		// Returns the first column found; by the one-column rule there is at most one.
		for (int c = 0; c < getNbCols(); c++) {
			if (columns.get(c)[row]) {
				return c;
			}
		}
		return -1;
	}

	/**
	 * @return the number of rows in the column
	 */
	public int getNbBoolRows(int col) {
		// An out-of-range column counts as empty.
		if (col < 0 || col >= getNbCols()) {
			return 0;
		}
		return getBoolRows(col).size();
	}

	/**
	 * @return the index of the i-th row in the column
	 */
	public int getBoolRows(int col, int i) {
		return getBoolRows(col).get(i);
	}

	private List<Integer> getBoolRows(int col) {
		List<Integer> rows = boolRows.get(col);
		// Computed lazily and cached until a change sets the entry back to null.
		if (rows == null) {
			rows = new ArrayList<Integer>();
			boolean[] c = columns.get(col);
			for (int row = 0; row < nbRows; row++) {
				if (c[row]) {
					rows.add(row);
				}
			}
			boolRows.set(col, rows);
		}
		return rows;
	}
}
