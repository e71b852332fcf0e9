/*
 * A read-only Swing table over the model of a DataTableStoragePanel. Each time the row selection
 * changes, it collects the OMGraphics attached to the selected DataObject's OpenMap columns,
 * passes them to the deselect and select hooks, and refreshes the storage's layer. The hooks do
 * nothing here, and a subclass that overrides them is reached through these calls.
 */
package fr.lorvetor.openmap.dataStorage.gui;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;

import java.awt.Paint;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

public class DataStorageTable extends JTable
{
	private DataTableStoragePanel editableDTSPanel;
	private OMGraphicList currentOmgs = new OMGraphicList();
	private Paint initialFillPaint = null;
	
	
	
	public DataStorageTable(DataTableStoragePanel panel)
	{
		super(panel.getModel());
		editableDTSPanel = panel;
		// Renderers are keyed by each DataType's class, which is the class
		// DataTableModel.getColumnClass reports for a column of that type.
		for (DataType type: DataType.defaultDataTypeList)
		{
			if (type.getCellRenderer() != null)
				this.setDefaultRenderer(type.getClass(), type.getCellRenderer());			
		}
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e) {
		super.valueChanged(e);
		
		deselectOMGraphic(currentOmgs);
		
		DataTableModel model = (DataTableModel) getModel();
		//get the row
		int index = getSelectedRow();
		// With no row selected, getSelectedRow gives -1, so currentOmgs keeps its previous
		// graphics and the layer is not refreshed.
		if (index <0) return ;
		DataObject obj = model.getDataObjectAt(index);
		String[] oMcolNames = model.getOMColumnNames();
		currentOmgs.clear();
		for (String col: oMcolNames)
		{
			OMDataLocation omdl = obj.getOMDataLocation(col);
			if (omdl != null)
			{
				OMGraphic omg = omdl.getOMGraphic();
				if (omg != null)
					currentOmgs.add(omg);
			}
		}
		selectOMGraphic(currentOmgs);
		
		editableDTSPanel.getDataStorage().getLayer().refreshGraphics();
		
	}
	
	
	public void selectOMGraphic(OMGraphic omg)
	{
		
	}
	
	public void deselectOMGraphic(OMGraphic omg)
	{
		
	}
	

}
