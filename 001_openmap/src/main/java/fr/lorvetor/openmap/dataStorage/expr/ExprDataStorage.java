package fr.lorvetor.openmap.dataStorage.expr;

import fr.lorvetor.openmap.dataStorage.DataStorage;

/**
 * interface to connect ExprManagement to ColumnTableModel if there are some
 */
public interface ExprDataStorage {

	/**
	 * ensure that column specified is updated in the DataStorage
	 * 
	 * @param toValidate
	 * 
	 */
	public void validateColumn(Column toValidate);

	/**
	 * notify DataStorage that column c is now new or dirty
	 * 
	 * @param c
	 */
	public void columnChangedState(Column c);

	/**
	 * 
	 * @return the DataStorage on which columns of this ExprDataStorage are
	 *         applied.
	 */
	public DataStorage getDataStorage();

	/**
	 * 
	 * @param colname
	 * @return true if a column named colname can be retrieve in this
	 *         ExprDataStorage
	 */
	public boolean isAnExistingColumnName(String colname);

}
