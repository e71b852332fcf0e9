/*
 * Builds the map graphics for a proportional-symbol display. Each data record with a located
 * centroid becomes a disc whose size comes from a SymbolResizer, or becomes a small point when the
 * size is tiny and showNullAsPoint is set. Settings are read from and written to Properties under
 * the caller's prefix, and the resizer stores its own settings under the same prefix. The
 * constructor registers this object as the resizer's listener, so resizer changes trigger
 * refresh(). getGUI adds the resizer's configuration panel to the thematic GUI, and getLegend
 * builds a disc legend from the min/max values of the current list.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoint;

import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicConfPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicGUI;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMDisc;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMSizeableGraphicList;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableDiscLegend;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.DataSquareRootColumnValueComputer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MinMaxValues;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Offseter;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Resizer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ResizerListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.SymbolResizer;
import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This class draw discs at centroids locations
 * */

public class Disc extends OffsetableRaw implements ResizerListener {
    public static final String zoomableSymbolPropertyString = "zoomableSymbol";
    public static final String showNullAsPointPropertyString = "showNullAsPoint";

    /**
     * By default the size comes from a square-root computer over the column "data". The
     * column-name accessors below read and write through to this resizer.
     */
    protected SymbolResizer resizer = new SymbolResizer(new DataSquareRootColumnValueComputer("data"));
    
    public String getDataColumnName()
    {
    	return resizer.getDataColumnName();
    }
    
    public void setDataColumnName(String name)
    {
    	resizer.setDataColumnName(name);
    }
    
    protected boolean zoomableSymbol = false;
    protected boolean showNullAsPoint;

    public boolean getZoomableSymbol(){
        return zoomableSymbol;
    }

    /**
     * Unlike setShowNullAsPoint, this does not call refresh(), so a new value only shows at the
     * next generateGraphics.
     */
    protected void setZoomableSymbol(boolean b){
        if (b != zoomableSymbol){
            zoomableSymbol = b;
        }
    }

    protected boolean getShowNullAsPoint(){
        return showNullAsPoint;
    }

    /**
     * refresh() runs only on an actual change, so reloading the same value through setProperties
     * does not redraw.
     */
    protected void setShowNullAsPoint(boolean b){
        if (showNullAsPoint != b){
            showNullAsPoint = b;
            refresh();
        }
    }

    public Disc(ThematicDataDisplayLayer layer, String name) {
        this(layer, name, i18n.get(Disc.class, "disc", "Disc"));
    }

    public Disc(ThematicDataDisplayLayer layer, String name, String typeName) {
        super(layer, name, typeName);
        resizer.addResizerListener(this);
    }

    public void setProperties(String prefix, java.util.Properties properties) {
        super.setProperties(prefix, properties);
        setZoomableSymbol(Util.isTrue(properties.getProperty(prefix+zoomableSymbolPropertyString, "false")));
        setShowNullAsPoint(Util.isTrue(properties.getProperty(prefix+showNullAsPointPropertyString, "false")));
        resizer.setProperties(prefix, properties);
    }

    public Properties getProperties(String s, Properties properties) {
        properties = super.getProperties(s, properties);

        // Flags are stored as "true"/"false" text and read back with Util.isTrue.
        properties.put(s + Disc.zoomableSymbolPropertyString, new Boolean(getZoomableSymbol()).toString());
        properties.put(s + Disc.showNullAsPointPropertyString, new Boolean(getShowNullAsPoint()).toString());
        properties = resizer.getProperties(s, properties);

        return properties;
    }

    public com.bbn.openmap.omGraphics.OMGraphicList generateGraphics(
                                                                     fr.lorvetor.openmap.dataStorage.DataStorageIterator dsi) {
        // Control points from the previous build are dropped before the list is rebuilt.
        mouseControlPointsListener.clearControlPoints();

        // The resizer's min/max range is taken from the iterator before the loop reads the records
        // one by one.
        resizer.setMinMaxValue(dsi);
        
        OMSizeableGraphicList omgl = new OMSizeableGraphicList();
        OMGraphicList ompl = new OMGraphicList();
        while (dsi.hasNext()) {
            DataObject data = dsi.next();

            // Records with no location in the geometry column, or with no centroid, are skipped
            // and drawn as nothing.
            OMDataLocation omdl = data.getOMDataLocation(geometryColumnName);
            if (omdl == null) {
                continue;
            }

            Centroid centroid = omdl.getCentroid();
            if (centroid == null) {
                continue;
            }

            double radius = resizer.getSize(data);

            OMGraphic disc;

            // The test is on the integer diameter. A radius of 0.9 gives (int)1.8 = 1, below 2, so
            // a point is drawn. A radius of 1.0 gives 2, so a disc is drawn. Without
            // showNullAsPoint, tiny sizes still become discs.
            if (((int) (2*radius) < 2) && getShowNullAsPoint()) {
                disc = new OMPoint(centroid.getLat(), centroid.getLon(), 1);
                // Points go into their own list, which is added to omgl as one nested entry after
                // the loop, and only if it is non-empty.
                ompl.add(disc);
            } else {
            	if (getZoomableSymbol()) {
            		// The zoomable form passes the double radius and the label with no offset.
            		disc = new OMDisc(centroid.getLat(), centroid.getLon(),	radius, resizer.getString(data));
            	}else{
            		int offX = 0;
            		int offY = 0;
            		
            		// The fixed-size form takes a screen offset and a key from the offseter and
            		// passes the pixel diameter (int)(2*radius) along with the offseter's
            		// visibility flags.
            		Offseter.OffsetLocationAndKey loc = offseter.getOffsetLocation(data);
            		offX = loc.getX();
            		offY = loc.getY();
            		String key = loc.getKey();

        			disc = new OMDisc(this, key, centroid.getLat(), centroid.getLon(), offX,	offY, (int) (2*radius), resizer.getString(data), offseter.isVisible(), offseter.isLineVisible());
        		}
            	omgl.add(disc);
            }
            // Line, fill, stroke and matting apply to points and discs alike.
            disc.setLinePaint(drawingAttributes.getLinePaint());
            disc.setFillPaint(drawingAttributes.getFillPaint());
            disc.setStroke(drawingAttributes.getStroke());
            
            disc.setMatted(getDrawingAttributes().isMatted());
            disc.setMattingPaint(getDrawingAttributes().getMattingPaint());

        }

        if (ompl.size() > 0) {
            omgl.add(ompl);
        }

        // Sorting happens after the point list is appended, so that nested list takes part in the
        // sort too.
        omgl.sort();
        return omgl;
    }
    
    
    protected JCheckBox showNullAsPointCB;
   
    /**
     * The base GUI must be built first because it is cast to ThematicGUI and extended here.
     * Toggling the checkbox calls setShowNullAsPoint, which refreshes only on change.
     */
    public JComponent getGUI(fr.lorvetor.openmap.dataStorage.DataStorageIterator dsi) {
        thematicGUI = (ThematicGUI) super.getGUI(dsi);

        showNullAsPointCB = new JCheckBox(i18n.get(this,
                                                      "showNullAsPoint",
                                                      "Show Null As Point"));
        showNullAsPointCB.setSelected(getShowNullAsPoint());
        showNullAsPointCB.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    setShowNullAsPoint(((AbstractButton) e.getItemSelectable())
                                       .isSelected());
                }
            });
        showNullAsPointCB.setBorder(BorderFactory.createEmptyBorder());

        // The resizer's panel content is wrapped in a BorderLayout panel and put back. The panel
        // is then registered as a configuration panel and also added, inside another wrapper, to
        // the thematic GUI.
        ThematicConfPanel cpanel = (ThematicConfPanel)resizer.getGUI(dsi);
        
        JPanel p = new JPanel(new BorderLayout());
        p.add(cpanel.getContent(), BorderLayout.CENTER);
        cpanel.setContent(p);
        thematicGUI.addThematicConfigurationPanel(cpanel);

       
        JPanel wrap = new JPanel();
        wrap.add(cpanel);
        thematicGUI.add(wrap);
        return thematicGUI;
    }
    

	public OMResizeableGraphic getLegend(Refreshable r, MouseControlPointsListener ml) {
		// With fixed-size symbols a legend carries no size scale, so none is returned.
		if(resizer.getIsFixedSize()){
			return null;
		}
		
		// The legend range comes from the graphics currently in the list. When createMinMaxValues
		// returns null, there is no legend.
		MinMaxValues minMaxValues = MinMaxValues.createMinMaxValues(getList());
		if(minMaxValues == null){
			return null;
		}
		// Sharing the same resizer keeps the legend discs sized on the same scale as the map
		// discs.
		return new OMResizeableDiscLegend(       r,
				 ml,	
				 0,
				 0,
				 resizer,
				 minMaxValues,
				 getDataColumnName(),
				 drawingAttributes.getLinePaint(),
				 drawingAttributes.getFillPaint(),
				 getFullName());
	}



	public void refreshGUI(DataStorageIterator dsi) {
		super.refreshGUI(dsi);
		// The resizer's own controls are refreshed after the base GUI, from the same iterator.
		resizer.refreshGUI(dsi);
	}

	
	public void resizerChanged(Resizer resizer) {
		// This is an identity check: only the resizer owned by this Disc triggers a refresh.
		if(this.resizer == resizer){
			refresh();
		}
	}
	

}
