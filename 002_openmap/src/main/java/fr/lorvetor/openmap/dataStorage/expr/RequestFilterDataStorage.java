/*
 * Filters a wrapped data storage by an expression: the expression is wrapped as if(expr,1,0),
 * evaluated on each wrapped row, and the positions of rows giving 1 are kept in filteredDataIndex.
 * getCount and getElementAt then expose only those rows, in their original order, as of the last
 * computeColumn run.
 */
package fr.lorvetor.openmap.dataStorage.expr;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.dataStorage.expr.gui.RequestFilterDataStoragePanel;
import fr.lorvetor.openmap.util.Util;

import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JComponent;

public class RequestFilterDataStorage extends AddColumnDataStorage {

	public ArrayList<Integer> filteredDataIndex = new ArrayList<Integer>();

	public static String ifBegin = "if(";
	public static String ifEnd = ",1,0)";
	protected String exprFilter;
	RequestFilterDataStoragePanel gui;
	
	public enum requestElement {
		EQ("="), LTE("<="), GTE(">="), LT("<"), GT(">"), PARENTHESIS("( )"), AND(
				"AND"), OR("OR"), NOT("NOT"), DIFF("<>");

		private String sign;

		requestElement(String s1) {
			sign = s1;
		}

		public String toString() {
			return sign;
		}

	}

	public RequestFilterDataStorage(DataStorageListener dsl) {
		super(dsl);
	}

	public RequestFilterDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
		super(dsl, dataStorage);
	}

	/**
	 * Rebuilds the index list rather than adding a column; the list is cleared first, so a missing
	 * expression leaves the filter empty and no rows are shown.
	 */
	protected String computeColumn() {
		filteredDataIndex.clear();
		if (treeExpr == null) {
			return null;
		}
		DataStorage ds = getDataStorage();
		int count = ds.getCount();
		Function f = new Function(treeExpr, this);
		if (f == null) {
			return null;
		}

		Util.resetMaxNumberFormatExceptionOutput();
		for (int i = 0; i < count; i++) {
			DataObject data = ds.getElementAt(i);
			Object res = f.eval(data);
			if (res != null && ((Integer) res).intValue() == 1) {
				filteredDataIndex.add(Integer.valueOf(i));
			}
		}
		Util.resetMaxNumberFormatExceptionOutput();
		addedColumnName = null;
		return null;
	}

	public String getName() {
		return name + " " + getExpr();
	}

	public String setAddedColumnName(String s) {
		addedColumnName = "";
		return addedColumnName;
	}

	/**
	 * Maps a filtered position to a wrapped row: with rows 1 and 3 kept, index 1 returns wrapped
	 * row 3.
	 */
	public DataObject getElementAt(int i) {
		return getDataStorage().getElementAt(filteredDataIndex.get(i));
	}

	public int getCount() {
		return filteredDataIndex.size();
	}

	/**
	 * The filter panel is built once and reused, and is stacked above the wrapped storage's own
	 * panel.
	 */
	public JComponent getGUI() {
		if (gui == null) {
			gui = new RequestFilterDataStoragePanel(this);
		}
		gui.setExpressionPanelState(exprIsOK());
		Box b = Box.createVerticalBox();
		b.add(gui);
		b.add(getDataStorage().getGUI());
		return b;
	}
	
	/**
	 * The raw expression is checked first, then kept for getExpr and getName, while the wrapped if
	 * form is what gets evaluated.
	 */
	public boolean setExpr(String _expr) {
		if (super.setExpr(_expr)) {
			exprFilter = _expr;
			return super.setExpr(ifBegin + _expr + ifEnd);
		}
		return false;
	}

	public String getExpr() {
		return exprFilter;
	}
}
