/*
 * Presents a data table's columns followed by a SelectionMatrix's columns as one table, with the
 * data table's row count. Column indexes below the data column count go to the data model, and the
 * rest are shifted down by that count into the matrix. Only matrix cells can be edited, and edits
 * are written into the matrix.
 */
package fr.lorvetor.openmap.dataStorage.gui;

import fr.lorvetor.openmap.dataStorage.SelectionMatrix;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class DataAndSelectionModel extends AbstractTableModel 
{
	private SelectionMatrix matrix = null;
	private TableModel datas = null;
	private String matrixName = null;

	public DataAndSelectionModel(TableModel datas, SelectionMatrix matrix, String matrixName)
	{
		this.matrix = matrix;
		this.datas = datas;
		this.matrixName = matrixName;
	}

	public int getColumnCount() 
	{	
		return matrix.getNbCols() + datas.getColumnCount();
	}

	public int getRowCount()
	{		
		return datas.getRowCount();
	}	
	
	public Object getValueAt(int row, int col) 
	{
		if (this.datas.getColumnCount()>col){
			return datas.getValueAt(row, col);
		} else {
			// With 3 data columns, table column 4 reads matrix column 1.
			return  matrix.getValueAt(row, col - datas.getColumnCount());
		}
	}

	public String getColumnName(int col) 
	{	
		if (this.datas.getColumnCount()>col){
			return  datas.getColumnName(col);
		} else {		
			return matrixName+ "\n" + matrix.getColumnName(col- datas.getColumnCount());
		}
	}
	
	public Class getColumnClass(int column)
	{
		// The class comes from the value in row 0; a null value there gives Object.
		if (getValueAt(0, column)!=null)
		{
			return getValueAt(0, column).getClass();
		}
		else
			return Object.class;
	}


	public boolean isCellEditable(int row, int col)
	{ 
		return (col >= datas.getColumnCount());
	}


	public void setValueAt(Object aValue, int row, int col) 
	{
		// il est impossible de modifier les données
		if(col >= datas.getColumnCount()) {
			matrix.setValueAt(aValue, row, col - datas.getColumnCount());
			fireTableRowsUpdated(row,row);
		}
	}
	
	public int getDataColumnCount()
	{
		return datas.getColumnCount();
	}

	public void setMatrix(SelectionMatrix matrix,String matrixName)
	{
		this.matrix = matrix;
		this.matrixName = matrixName;
		fireTableStructureChanged();
	}
		
	public void updateMatrixName(String name)
	{
		// Fires no table event, unlike setMatrix.
		matrixName = name;
	}

}
