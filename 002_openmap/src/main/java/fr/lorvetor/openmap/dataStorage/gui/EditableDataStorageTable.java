/*
 * JTable that mirrors its row selection onto the map: when the selected row changes, the previous
 * row's OMGraphics get their saved fill paints back, the graphics of the new row's OM columns are
 * painted white, and the storage's layer is redrawn. selectOMGraphic saves the paints before
 * painting and deselectOMGraphic restores from that saved state, so each restore must follow the
 * select whose paints it saved.
 */
package fr.lorvetor.openmap.dataStorage.gui;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;

import java.awt.Color;
import java.awt.Paint;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

public class EditableDataStorageTable extends JTable{
    private DataTableStoragePanel editableDTSPanel;
    private OMGraphicList currentOmgs = new OMGraphicList();
    private Paint initialFillPaint =null;
    /**
     * Keyed by identity, so each child graphic keeps its own saved paint even when two graphics
     * compare equal.
     */
    private Map<OMGraphic, Paint> initialFillPaints = new IdentityHashMap<OMGraphic, Paint>();

    public  EditableDataStorageTable(DataTableStoragePanel panel){
	super(panel.getModel());
	editableDTSPanel=panel;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
	super.valueChanged(e);
	// Runs before currentOmgs is cleared, so the previous row's graphics are still listed and can
	// be restored.
	deselectOMGraphic(currentOmgs);
	DataTableModel model = (DataTableModel) getModel();
	int index = getSelectedRow();
	if (index < 0) {
	    return;
	}
	DataObject obj = model.getDataObjectAt(index);
	String[] oMcolNames =  model.getOMColumnNames();
        
	currentOmgs.clear();

	for (String col : oMcolNames) {
	    OMDataLocation omdl = obj.getOMDataLocation(col);
	    if (omdl != null) {
		OMGraphic omg = omdl.getOMGraphic();
		if (omg != null) {
		    currentOmgs.add(omg);
		}
	    }
	}
	selectOMGraphic(currentOmgs);
	// Needs the panel's storage to have a layer; the redraw makes the colour change visible.
	editableDTSPanel.getDataStorage().getLayer().refreshGraphics(); 
    }

    public void selectOMGraphic(OMGraphic omg) {
	// For a non-empty list the saved list-level paint is taken from its first child.
	initialFillPaint =getFillPaint(omg);
	initialFillPaints.clear();
	if (omg instanceof OMGraphicList) {
	    OMGraphicList list = (OMGraphicList) omg;
	    for (int i = 0; i < list.size(); i++) {
		OMGraphic g = list.getOMGraphicAt(i);
		if (g != null) {
		    initialFillPaints.put(g, g.getFillPaint());
		}
	    }
	}
	// White is set on the passed graphic itself; children are brought back one by one from the
	// saved map in deselectOMGraphic.
	omg.setFillPaint(new Color(255, 255, 255, 255)); // White
    }

    protected Paint getFillPaint(OMGraphic omg){
	if(omg instanceof OMGraphicList && ((OMGraphicList )omg).size()>0){
	    OMGraphic g=((OMGraphicList )omg).getOMGraphicAt(0);
	    if(g!=null){
		return g.getFillPaint();
	    }
	}
	return omg.getFillPaint();
    }

    public void deselectOMGraphic(OMGraphic omg) {
	// The list-level paint goes back first, then each child saved in the map gets its own paint,
	// overriding the list-level value.
	omg.setFillPaint(initialFillPaint);
	if (omg instanceof OMGraphicList) {
	    OMGraphicList list = (OMGraphicList) omg;
	    for (int i = 0; i < list.size(); i++) {
		OMGraphic g = list.getOMGraphicAt(i);
		if (g != null && initialFillPaints.containsKey(g)) {
		    g.setFillPaint(initialFillPaints.get(g));
		}
	    }
	}
    }
}
