package fr.lorvetor.openmap.dataStorage.gui;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;

import java.awt.Paint;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

/**
 * A table dedicated to handle GIS data, collecting the OMGraphics linked to
 * the selected row.
 *
 */
public class DataStorageTable extends JTable {
	/**
	 * Panel whose model this table shows and whose data storage layer is refreshed when the
	 * selection changes.
	 */
	private DataTableStoragePanel editableDTSPanel;
    private OMGraphicList currentOmgs = new OMGraphicList();

    private Paint initialFillPaint = null;

    public DataStorageTable(DataTableStoragePanel panel) {
    	super(panel.getModel());
        editableDTSPanel = panel;
    }

    /** Select the omgraphics linked to the table's selected row object */
    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);

        // Previous highlights are removed before the list is reused for the new row.
        deselectOMGraphic(currentOmgs);
        DataTableModel model = (DataTableModel)getModel();
        int index = getSelectedRow();
        if (index<0)
            return;
        DataObject obj = model.getDataObjectAt(index);
        // Collects one graphic per OM column, skipping columns with no location or no graphic.
        String[] oMcolNames = model.getOMColumnNames();
        currentOmgs.clear();
        for (String col : oMcolNames) {
            OMDataLocation omdl = obj.getOMDataLocation(col);
            if (omdl!=null) {
                OMGraphic omg = omdl.getOMGraphic();
                if (omg!=null)
                    currentOmgs.add(omg);
            }
        }
        // The whole list is passed as one graphic, since OMGraphicList is an OMGraphic. Then the
        // layer is refreshed so the change is drawn.
        selectOMGraphic(currentOmgs);
        editableDTSPanel.getDataStorage().getLayer().refreshGraphics();
    }

    /** Hook for highlighting the given graphic; does nothing here. */
    public void selectOMGraphic(OMGraphic omg) {  }

    /** Hook for removing the highlight of the given graphic; does nothing here. */
    public void deselectOMGraphic(OMGraphic omg) { }
}
