/*
 * Shows a small table previewing how a CSV file will be imported, built from three sibling
 * editors: the header flag, the separator editor (which supplies the parsed preview rows) and the
 * types editor (which supplies the type manager). Those editors are wired in through addSource.
 * Either setValue or the property-change listener triggers refresh, which rebuilds the table only
 * when one of the three inputs has changed. getCustomEditor must have run before a rebuild, since
 * it creates the JTable the new model is set on.
 */
package fr.lorvetor.openmap.util.propertyEditor;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataTable;
import fr.lorvetor.openmap.dataStorage.dataTypes.DataTypeImportManager;
import fr.lorvetor.openmap.dataStorage.gui.DataStorageTable;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.util.Util;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ImportPreview extends DependentPropertyEditor {
	
	protected DataStorageTable table;
	protected JTable tablePreview;
	/**
	 * Source names are matched in addSource to pick which sibling editor field each one fills.
	 */
	String[] sources = {"namesInRow1", "CSVSeparator", "attributesToLoad"};
	RadioButtonPropertyEditor separatorEditor = null;
	PropertyEditor colNameInHeaderEditor = null;
	TypesPropertyEditor typeEditor = null;
	boolean colNameInHeader = true;
	DataTypeImportManager tableTypes;
	List<String[]> previewData = null;

	@Override
	public boolean supportsCustomEditor() {
		return true;
	}

	@Override
	public Component getCustomEditor() {
		
		Box box = Box.createHorizontalBox();
		tablePreview = new JTable();
		JScrollPane panel = new JScrollPane(tablePreview);
		// The table's preferred height is far larger than the scroll pane's viewport, so the
		// preview scrolls vertically inside the small box.
		tablePreview.setPreferredSize(new Dimension(390, 900));
		panel.setPreferredSize(new Dimension(395, 95));
		box.setPreferredSize(new Dimension(400, 100));
		box.add(panel);
		return box;
	}

	@Override
	public void setValue(Object string) {
		// The value passed in is ignored; setValue only acts as a trigger to rebuild the preview.
		refresh();
	}

	@Override
	public String getAsText() {

		// This editor holds no property value of its own, so its text is always empty.
		return "";
	}

	@Override
	public String[] getSources() {
		return sources;
	}

	@Override
	public void addSource(String source, PropertyEditor prop) {
		if("namesInRow1".equals(source)){
			colNameInHeaderEditor = prop;
		}else if("CSVSeparator".equals(source)){
			separatorEditor = (RadioButtonPropertyEditor) prop;
		}else if("attributesToLoad".equals(source)){
			typeEditor = (TypesPropertyEditor) prop;
		}
	}


	@Override
	public PropertyChangeListener getListener() {
		return new ColumnsChangeListener();
	}
	
	private class ColumnsChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			refresh();
		}
	}

	public void refresh() {


		// Each check returns early until all three sources are wired and report text, so the
		// preview stays untouched during partial setup.
		if(colNameInHeaderEditor == null || colNameInHeaderEditor.getAsText() == null)
			return;

		if(separatorEditor == null || separatorEditor.getAsText() == null)
			return;

		if(typeEditor == null || typeEditor.getAsText() == null)
			return;

		// The type manager and the preview list are compared by reference, so a freshly fetched
		// list from the separator editor counts as a change even if its rows are the same.
		if(Util.isTrue(colNameInHeaderEditor.getAsText()) == colNameInHeader
				&& typeEditor.getTableType() == tableTypes
				&& separatorEditor.getPreviewData() == previewData)
			// no change -> do nothing
			return;

		// registration of new values
		colNameInHeader = Util.isTrue(colNameInHeaderEditor.getAsText());
		tableTypes = typeEditor.getTableType();
		previewData = separatorEditor.getPreviewData();

		updateTablePreview();

	}

	private void updateTablePreview() {


		// build the objects from the preview lines
		ArrayList<DataObject> dataObjects = new ArrayList<>();
		if(previewData == null)
			return;
		

		for(String[] data : previewData){
			// With the header flag set, the first row is skipped; it is recognised by reference to
			// the list's first element.
			if(colNameInHeader && data == previewData.get(0))
				continue;
			
			// A null row ends the loop, and any rows after it are ignored.
			if(data == null)
				break;
			
			
			// The current type manager turns each remaining row into one DataObject.
			DataObject dataObject = tableTypes.getObjectFromLine(data);
			dataObjects.add(dataObject);
		}

		// create DataTable
		DataTable dataTable = new DataTable(dataObjects, tableTypes, new ArrayList<String>());		
				
		DataTableModel dataTableModel = new DataTableModel(dataTable);
				
		// Setting a new model replaces the previous preview entirely.
		tablePreview.setModel(dataTableModel);

	}

}
