/*
 * Prints the centroid of each geolocated data row to standard error instead of drawing symbols,
 * reusing the Disc setup for properties and GUI. generateGraphics walks the iterator and writes
 * one comma-separated line per usable row, then returns an empty list. No legend is offered, and a
 * map mouse listener reacts to presses near a graphic by printing the data column name.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import com.bbn.openmap.event.MapMouseAdapter;
import com.bbn.openmap.event.MapMouseEvent;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.coords.LatLonPoint;

import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMSizeableGraphicList;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;

import java.util.Properties;

import javax.swing.JComponent;

public class DumpCentroid extends Disc {
    
    public DumpCentroid(ThematicDataDisplayLayer l, String group) {
	this(l, group, i18n.get(DumpCentroid.class, "dumpCentroid", "Dump Centroid"));
    }

    public DumpCentroid(ThematicDataDisplayLayer l, String group, String type){
	super(l, group, type);
    }

    public void setProperties(String s, Properties p){
	super.setProperties(s, p);
    }

    public Properties getProperties(String s, Properties p){
	p = super.getProperties(s, p);
	return p;
    }
    
    /**
     * The returned list stays empty, so the layer draws nothing from this visualisator; the
     * iterator is consumed only for its side effect of printing.
     */
    public OMGraphicList generateGraphics(DataStorageIterator dsi) {
	OMSizeableGraphicList omgl = new OMSizeableGraphicList();
	
	while(dsi.hasNext()){
	    DataObject data = dsi.next();
	    OMDataLocation omdl = (OMDataLocation)data.getOMDataLocation(geometryColumnName);
	    // Rows with no location or no centroid are skipped without printing anything.
	    if(omdl==null) continue;
	    Centroid centroid = omdl.getCentroid();
	    if(centroid==null) continue;
	    // Each line is label, latitude, longitude, e.g. a row labelled "A" at centroid (48.5, 2.3)
	    // prints "A,48.5,2.3".
	    System.err.println(resizer.getString(data) + "," + (float) (centroid.getLat()) + "," + (float) (centroid.getLon()));
	}
	return omgl;
    }
    
    public void refreshGUI(DataStorageIterator dsi){
	super.refreshGUI(dsi);
    }
    
    public JComponent getGUI(DataStorageIterator dsi){
	JComponent panel = super.getGUI(dsi);
	return panel;
    }

    /**
     * Callers receive null, so this visualisator has no legend graphic.
     */
    public OMResizeableGraphic getLegend(Refreshable r, MouseControlPointsListener ml){
	return  null;
    }
    

    class DumpCentroidMapMouseListener extends MapMouseAdapter{
	/**
	 * Every path returns false, so the press is never consumed and other map mouse listeners still
	 * receive it.
	 */
	public boolean mousePressed(MapMouseEvent me){
	    OMGraphicList list = DumpCentroid.this.getList();
	    if(list==null) return false;
	    // Looks for the graphic nearest the press within a 4-pixel tolerance.
	    OMGraphic omg = (OMGraphic) list.findClosest(me.getX(), me.getY(), 4.0F);
	    if(omg==null) return false;
	    LatLonPoint llp=null;
	    System.err.println(DumpCentroid.this.getDataColumnName());
	    Object o = omg.getAttribute("Index in DataStorage");
	    if(o==null) return false;
	    return false;
	}
    }
    
    /**
     * One listener instance per visualisator, handed out by getMapMouseListener.
     */
    MapMouseListener mapMouseListener = new DumpCentroidMapMouseListener();

    public MapMouseListener getMapMouseListener(){
	return mapMouseListener;
    }
}
