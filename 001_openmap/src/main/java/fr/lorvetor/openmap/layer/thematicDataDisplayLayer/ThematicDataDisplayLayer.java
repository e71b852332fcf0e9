/*
 * Displays the records of one data storage on an OpenMap layer through an ordered list of Thematic
 * visualisations, each of which turns the shared DataStorageIterator into its own OMGraphicList.
 * Properties create the thematics at start, and the palette built by getGUI lets the user add,
 * reorder and remove them. Projection and data storage events mark caches stale and call
 * refreshGraphicsAndGUI, which leads to generateGraphics. Mouse events reach the thematics through
 * one composite listener that asks them in list order. Legends are gathered per visible thematic
 * for a LegendLayer, and an optional screen sub-window both steers zoomOn and masks everything
 * outside it.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.LayerStatusEvent;
import com.bbn.openmap.event.MapMouseEvent;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.layer.policy.BufferedImageRenderPolicy;
import com.bbn.openmap.layer.policy.RenderPolicy;
import com.bbn.openmap.layer.policy.StandardRenderPolicy;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.omGraphics.event.MapMouseInterpreter;
import com.bbn.openmap.omGraphics.event.StandardMapMouseInterpreter;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.BoundingBox;
import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.dataStorage.DataStorageIteratorAdapter;
import fr.lorvetor.openmap.dataStorage.MonoValuedFilterDataStorage;
import fr.lorvetor.openmap.dataStorage.gml.out.GMLWriter;
import fr.lorvetor.openmap.dataStorage.gui.AdaptorButtonArray;
import fr.lorvetor.openmap.dataStorage.out.CSVWriter;
import fr.lorvetor.openmap.event.LayerUpdateListener;
import fr.lorvetor.openmap.gui.ClassicLayersTree;
import fr.lorvetor.openmap.gui.ThemaMapFileChooserManager;
import fr.lorvetor.openmap.gui.ThemaMapPanel;
import fr.lorvetor.openmap.gui.dnd.DropTabArea;
import fr.lorvetor.openmap.gui.dnd.MovableBox;
import fr.lorvetor.openmap.gui.dnd.MovableBoxesContainer;
import fr.lorvetor.openmap.layer.dataDisplayLayer.SimpleDataDisplayLayer;
import fr.lorvetor.openmap.layer.dataDisplayLayer.gui.SimplePalette;
import fr.lorvetor.openmap.layer.legendLayer.LegendLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicPalette;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphicList;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ClassDescription;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Raw;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Thematic;
import fr.lorvetor.openmap.omGraphics.event.TMMapMouseInterpreter;
import fr.lorvetor.openmap.util.Rectangle;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.XMLAppObject;
import fr.lorvetor.openmap.util.legendable.LegendableLayer;
import fr.lorvetor.openmap.util.propertyEditor.DataStoragePropertyEditor;
import fr.lorvetor.openmap.util.propertyEditor.Inspector;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.beans.beancontext.BeanContext;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.xml.stream.XMLStreamException;

/**
 * Extends the simple data layer so that several Thematic objects, rather than one renderer, draw
 * the same iterator, and supplies one legend entry per visible thematic to a LegendLayer.
 */
public class ThematicDataDisplayLayer extends SimpleDataDisplayLayer
	implements Refreshable, LegendableLayer {

    public static final int EXPAND_PERCENT = 10;

    private String missingErrors = "";

    /**
     * Holds the data storage's data GUI; created in getGUI and refilled by refreshGUI and
     * refreshDSGUI when the iterator offers a data GUI.
     */
    private JPanel panData;

    /**
     * Movable tabs created by getGUI for the source, data and visu panels; removeGUI closes or
     * detaches each one that is non-null, and visuMovableTab stays null when the iterator has no
     * data GUI.
     */
    private MovableBox sourceMovableTab, dataMovableTab, visuMovableTab;

    //************************* Parameters for the BeanContext *****************************
	/**
	 * Prefix for properties: if the property add_default_visu is true,
	 * then : at start, if no thematic visu is present (either restored from
	 * properties or not), then a raw visu is permanently added.
	 */
    public static final String ADD_DEFAULT_VISU_PROPERTY_STRING = "addDefaultVisu";
    /**
     * Property key holding the space- or tab-separated names of the thematics to create; each name
     * then scopes its own visuClassName and settings, and "##" as first name stops the default Raw
     * visu from being added.
     */
    public static final String visuNamesPropertyString = "visuNames";
    /**
     * Property key listing the visu types the user may add from the palette; each listed name
     * scopes a visuClassName, prettyName and icon, which are read into
     * addableVisuClassDescription.
     */
    public static final String addableVisuNamesPropertyString = "addableVisuNames";
    public static final String visuPrettyNamePropertyString = "prettyName";
    public static final String visuIconPropertyString = "icon";
    /**
     * Returned by getVisuNames; the constructor creates it empty and nothing in this class adds to
     * it.
     */
    private ArrayList<String> visuNames;
    public static final String visuClassNamePropertyString = "visuClassName";
    /**
     * OMGraphic attribute key holding the record index in the data storage, used by
     * getToolTipTextFor to fetch that record and highlight it.
     */
    public static final String INDEX_IN_DS= "Index in DataStorage" ;
    public static final String smoothPropertyString = "smooth";
    public static final String subWindowPropertyString = "subWindow";
    /**
     * OMGraphic attribute key whose value, when present, becomes the tooltip text instead of the
     * record.
     */
    public static final String VALUE = "Value";
    //************************* End Parameters for the BeanContext *****************************
    
	private ClassDescription[] addableVisuClassDescription;
    /**
     * Legend list built by the last getLegend call, with one child per visible thematic that
     * returned a legend.
     */
    private OMResizeableGraphicList omLegendsTv;
    /**
     * LegendLayer passed to the most recent getLegend call.
     */
    private LegendLayer currentLegendLayer;
    /**
     * Legend of each thematic from the latest getLegend call; the next call compares against these
     * to find legends whose layout no longer fits, and the entries drive setLegendProperties and
     * getLegendProperties.
     */
    private HashMap<Thematic, OMResizeableGraphic> legendsTv = new HashMap<Thematic, OMResizeableGraphic>();
    /** visus whose legend is not made of the same elements as before: the saved places and texts do not fit it */
    private HashSet<Thematic> changedLegendsTv = new HashSet<Thematic>();

    /**
     * Mirrors the last setSmooth argument, which also chose the render policy; written back under
     * the smooth property.
     */
    private boolean smooth;
    /**
     * Read from addDefaultVisu in setProperties, defaulting to true, and written back by
     * getProperties.
     */
    private boolean addDefaultVisu = true;
    /**
     * Thematics in stacking order; addNewThematicVisu inserts at index 0, so the newest comes
     * first, and generateGraphics, paint, the legend and getProperties all walk this list.
     */
    protected ArrayList<Thematic> tvs = new ArrayList<Thematic>();

    /**
     * Returns the live list, so any change made by the caller acts directly on the layer's
     * thematics.
     */
    public ArrayList<Thematic> getThematicArray() {
		return tvs;
	}

	/* ************ CONSTRUCTOR *************** */

    /**
     * Constructs a ThematicDataDisplayLayer.
     */
    public ThematicDataDisplayLayer() {
        super();
        Debug.message(classNameForDebug, this + " new ThematicDataDisplayLayer()") ;
        // Set here and cleared again at the end of setProperties.
        autoPalette = true;
        visuNames = new ArrayList<String>();
        // Mouse events are left for other layers as well instead of being consumed here;
        // setProperties repeats this setting.
        setConsumeEvents(false) ;
        setAddToBeanContext(true);
    }

    // ********* Sub window used by zoomOn
    private Rectangle subWindow = new Rectangle(0, 0, 0, 0);

    /**
     * The values of these constants match the i18n keys that getGUI and updateDataTabLabel use for
     * tab titles and the current-settings border.
     */
    public static final String VISU_TAB_PROPERTY_NAME = "visuConfigurationTab";
    public static final String DATA_TAB_PROPERTY_NAME = "dataAndSelectionTab";
    public static final String DS_TAB_PROPERTY_NAME = "dataSourceTab";
    public static final String DS_TAB_NEW_PROPERTY_NAME = "dataSourceTab.new";
    public static final String DS_TAB_CURRENT_PROPERTY_NAME = "dataSourceTab.current";

    /**
     * Opens a window where one can set the subwindow for the zoomOn method<br/>
     * Should not be used for anything else <br/>
     * The rectangle is specified in SCREEN COORDINATES, and can contain negative values.
     */
    public void configZoomOn() {
        // The prefix labels the rectangle's editor; the values entered stay in subWindow and are
        // saved under the subWindow key by getProperties.
        subWindow.setPropertyPrefix("Zoom Sub Window");
        subWindow.popUpGUI();
    }


    /**
     * Zooms the MapBean of the application to the upper left lat/lon and lower
     * right lat/lon found in the boundingBox parameter from the data.
     */
    public void zoomOn() {
        // Without an iterator there is no bounding box to zoom to, so the map is left as it is.
        if (dataStorageIterator == null) return;
        BoundingBox bb = dataStorageIterator.getBoundingBox();
        // A null box falls back to the inherited centring and projection.
        if (bb == null) {
            super.setCenterAndProjection();
        } else {
            MapBean map = getMapBean();
            Proj p = (Proj) map.getProjection();
            LatLonPoint upperLeft = new LatLonPoint.Double(bb.getUpperLeftLat(), bb.getUpperLeftLon());
            LatLonPoint lowerRight = new LatLonPoint.Double(bb.getLowerRightLat(), bb.getLowerRightLon());
            // The box centre is the plain average of its corners, e.g. longitudes -10 and 30 give
            // 10.
            double lonCenter = (upperLeft.getLongitude() + lowerRight.getLongitude()) / 2f;
            double latCenter = (upperLeft.getLatitude() + lowerRight.getLatitude()) / 2f;
            float sc;
            // A box running from west of -175 to east of 175 is treated as covering the whole
            // world, so the largest scale is used instead of fitting the projected corners.
            if ((upperLeft.getLongitude() < -175) && (lowerRight.getLongitude() > 175)) {
                sc = p.getMaxScale();
                p.setScale(sc);
                p.setCenter(latCenter, lonCenter);
            } else {
                Point2D ul = p.forward(upperLeft);
                Point2D lr = p.forward(lowerRight);
                double mapDx = Math.abs(ul.getX() - lr.getX());
                double mapDy = Math.abs(ul.getY() - lr.getY());
                // A sub-window with no width or height stands for the whole map; the default
                // rectangle is all zeros.
                double wWidth = (subWindow.getWidth() <= 0 ? p.getWidth() : subWindow.getWidth());
                double wHeight = (subWindow.getHeight() <= 0 ? p.getHeight() : subWindow.getHeight());
                // Picks the scale at which the box fits the target area on its tighter axis: at
                // scale 1,000,000 a box spanning 400 by 200 pixels into an 800 by 600 area gives
                // max(500,000, 333,333) = 500,000.
                sc = (float) Math.max(p.getScale() * mapDx / wWidth, p.getScale() * mapDy / wHeight);
                // the center of the wanted subregion ...
                double xCenter = subWindow.getX0() + (wWidth / 2d);
                // With an empty sub-window x0 and y0 are 0, so this is the screen centre, its
                // mirror below is the same point and the later shift is nil.
                double yCenter = subWindow.getY0() + (wHeight / 2d);
                // ... being swapped with the screen center ...
                double xSymetricCenter = p.getWidth() - xCenter;
                // Mirror of the sub-window centre through the screen centre, e.g. on a
                // 1000-pixel-wide map with a sub-window from x 0 to 400, xCenter is 200 and its
                // mirror is 800.
                double ySymetricCenter = p.getHeight() - yCenter;
                /// ... means that its symetric is the actual center => compute the actual center coordinates
                // update the map
                p.setScale(sc);
                // Centring on the box puts the box centre at the screen centre; the mirrored pixel
                // then lies as far right of centre as the sub-window centre lies left, so
                // recentring on it moves the box centre into the sub-window, from 500 to 200 in
                // the example.
                p.setCenter(latCenter, lonCenter);
                Point2D center = p.inverse(xSymetricCenter, ySymetricCenter);
                // The 10 percent larger scale leaves a margin around the box after it is placed.
                p.setScale(sc * 1.1f);//give a small margin
                p.setCenter(center);
                Debug.message("proj2", "scale: " + sc + " " + bb + " " + ul + ", " + lr);
            }
            Debug.message("proj2", "Projection " + p + "\nscale: " + sc
                    + " Center : " + latCenter + ", " + lonCenter);
            // The changed projection takes effect only once it is handed back to the MapBean.
            map.setProjection(p);
        }
    }

    
    /* ************* Listeners ********************** */
    private final Collection<ThematicListener> thematicsListeners = new ArrayList<ThematicListener>();
    private ThematicListener currentLayersTree;

    public void addThematicListener(ThematicListener listener) {
        // Only one ClassicLayersTree is kept: registering a new one drops the previous one from
        // the listeners.
        if (listener instanceof ClassicLayersTree) {
            if (currentLayersTree != null)
                thematicsListeners.remove(currentLayersTree);
            currentLayersTree = listener;
        }
        // Duplicate registrations are ignored, so each listener hears of each change once.
        if (! thematicsListeners.contains(listener))
            thematicsListeners.add(listener);
    }

    public void removeThematicListener(ThematicListener listener) {
        thematicsListeners.remove(listener);
    }

    /**
     * Called after a thematic has been created and configured, so listeners see it with its
     * properties applied.
     */
    public void fireNewThematicAdded(Thematic tv) {
        for (ThematicListener tvl : thematicsListeners)
            tvl.thematicAdded(tv);
    }
  
    /**
     * Notifies the layer update listeners that the legend needs to be updated.
     */
    public void fireNeedsLegendUpdate() {
        // Each registered LayerUpdateListener, such as a LegendLayer added by getLegend, receives
        // this layer.
        for (LayerUpdateListener ll : layerListeners)
            ll.layerUpdate(this);
    }
  
    
    /**
     * Called from deleteThematicVisu after the thematic has left tvs and the palette.
     */
    public void fireThematicRemoved(Thematic tv) {
        for (ThematicListener tvl : thematicsListeners)
            tvl.thematicRemoved(tv);
    }

    /**
     * Change in a {@link Thematic} such as a change in visibility, colour...:
     * the legend needs to be updated.
     */
    public void thematicChanged(Thematic thema) {
        fireNeedsLegendUpdate();
    }

    /**
     * Receivers of fireNeedsLegendUpdate; getLegend adds its legend layer here, and
     * addLayerListener skips duplicates.
     */
    private final Collection<LayerUpdateListener> layerListeners = new ArrayList<LayerUpdateListener>();
    
    // *********** Listener part end *********************

    // ********* Properties part *********************

    /**
     * If a dataStorage is specified in the property file, it is first initialized by the SimpleDataDisplayLayer.
     * Then the thematic visus listed in the properties are created and configured.
     *
     * @param prefix
     * @param properties
     */
    @Override
    public void setProperties(String prefix, Properties properties) {
        // The parent runs first so that a data storage named in the properties exists before
        // thematics are built on it.
        super.setProperties(prefix, properties);
        Debug.message(classNameForDebug, "[ThematicDataDisplayLayer] setProperties");
        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        // first get the ADD_DEFAULT_VISU_PROPERTY_STRING bool
        addDefaultVisu = Util.isTrue(properties.getProperty(prefix + ADD_DEFAULT_VISU_PROPERTY_STRING, "true"));
        // An absent value splits into a single empty name, whose empty visuClassName makes the
        // loop skip it.
        String[] vNames = properties.getProperty(prefix + visuNamesPropertyString, "").split("[ \t]");
        for (int i = 0; i < vNames.length; i++) {
            // Each name scopes its own settings, e.g. prefix "layer." and name "visu0" give keys
            // such as "layer.visu0.visuClassName".
            String visuPrefix = PropUtils.getScopedPropertyPrefix(prefix + vNames[i]);
            String visuClassName = properties.getProperty(visuPrefix + visuClassNamePropertyString, "");
            if (!"".equals(visuClassName)) {
                // Each new thematic goes to index 0, so tvs ends up in reverse name order;
                // getProperties writes the names reversed to make up for this.
                Thematic tv = addNewThematicVisu(visuClassName, vNames[i]);
                tv.setProperties(visuPrefix, properties);
                fireNewThematicAdded(tv);
            }
        }
        String key = addableVisuNamesPropertyString;
        String propStr = properties.getProperty(prefix + key, "");
        // An empty list leaves addableVisuClassDescription null rather than an empty array.
        if (propStr.equals("")) {
            addableVisuClassDescription = null;
        } else {
            String[] addableVisu = properties.getProperty(prefix + key, "").split("[ \t]");
            addableVisuClassDescription = new ClassDescription[addableVisu.length];
            for (int i = 0; i < addableVisu.length; i++) {
                String visuPrefix = PropUtils.getScopedPropertyPrefix(prefix + addableVisu[i]);
                String visuClassName = properties.getProperty(visuPrefix + visuClassNamePropertyString, "");
                String visuPrettyName = properties.getProperty(visuPrefix + visuPrettyNamePropertyString, "");
                String visuIcon = properties.getProperty(visuPrefix + visuIconPropertyString, "");
                // A missing prettyName or icon becomes an empty string.
                addableVisuClassDescription[i] = new ClassDescription(visuPrettyName, visuClassName, visuIcon);
            }
        }
        // setSmooth also installs the matching render policy; smoothing defaults to true.
        setSmooth(PropUtils.booleanFromProperties(properties, prefix + smoothPropertyString, true));
        subWindow.setProperties(prefix + subWindowPropertyString, properties);

        // check if we need to add defaultVisu
        if (tvs.isEmpty() && !vNames[0].equals("##") && addDefaultVisu) {
            // The default Raw visu is added only when no thematic was built, the first listed name
            // is not "##" and addDefaultVisu is true.
            addDefaultThematics(properties);
        }
        // see if we need to fire up the paletteVisuTab
        if (autoPalette) {
            // autoPalette was set in the constructor and is cleared here; nothing else in this
            // method reads it.
            autoPalette = false;
        }
        // Events are requested for the Gestures mouse mode and, with consumption off, still reach
        // other layers.
        setMouseModeIDsForEvents(new String[] {"Gestures"});
        setConsumeEvents(false) ;
    }

    protected void addDefaultThematics(Properties props) {
        // The translated name of Raw serves both as the thematic's name and as the property prefix
        // its settings are read with.
        String defaultName = i18n.get(Raw.class, "raw", "raw");
        Thematic rawTv = addNewThematicVisu("fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Raw", defaultName);
        rawTv.setProperties(defaultName, props);
        fireNewThematicAdded(rawTv);
    }

    @Override
    public Properties getProperties(Properties properties) {
        properties = super.getProperties(properties);
        String prefix = PropUtils.getScopedPropertyPrefix(this);
        String visuNames = "";
        int i = 0;
        properties.put(prefix + ADD_DEFAULT_VISU_PROPERTY_STRING, new Boolean(addDefaultVisu).toString());
        for (Thematic tv : tvs) {
            // Names are visu0, visu1 and so on in tvs order, but each is prepended, so three
            // thematics give "visu2 visu1 visu0 ". Reloading inserts each at index 0, so visu2,
            // visu1 and then visu0 rebuild the original order, and split drops the trailing empty
            // name.
            String tvPrefix = "visu" + i++;
            visuNames = tvPrefix + " " + visuNames;
            // Each thematic writes under prefix + visuN + ".", the same scope setProperties
            // rebuilds from the name.
            properties = tv.getProperties(prefix + tvPrefix + ".", properties);
        }
        properties.put(prefix + smoothPropertyString, String.valueOf(smooth));
        properties = subWindow.getProperties(prefix + subWindowPropertyString, properties);
        properties.put(prefix + visuNamesPropertyString, visuNames);
        return properties;
    }


    @Override
    public Properties getPropertyInfo(Properties list) {
        list = super.getPropertyInfo(list);
        // Declares the default-visu flag to the property editor as a check box with a translated
        // label and tooltip.
        PropUtils.setI18NPropertyInfo(i18n, list, ThematicDataDisplayLayer.class, ADD_DEFAULT_VISU_PROPERTY_STRING, "Add a Default Visu", "A Raw Visu will be provided", "fr.lorvetor.openmap.util.propertyEditor.CheckBoxPropertyEditor");
        // Appends the flag to initProperties so it is offered among the initial settings.
        list.put("initProperties", list.get("initProperties") + " " + ADD_DEFAULT_VISU_PROPERTY_STRING);
        return list;
    }


    // ********* End Properties part *********************

    private Constructor getVisuConstructor(String className) throws ClassNotFoundException {
        // Looks for a public constructor taking exactly (ThematicDataDisplayLayer, String); the
        // parameter types are compared by identity, so a constructor declared with a supertype
        // does not match, and null is returned when none does.
        Class cls = Class.forName(className);
        for (Constructor c : cls.getConstructors()) {
            Type[] params = c.getGenericParameterTypes();
            if (params.length == 2 && params[0] == ThematicDataDisplayLayer.class && params[1] == String.class)
                return c;
        }
        return null;
    }

    public Thematic addNewThematicVisu(String visuClassName, String visuName) {
        Thematic tv = null;
        try {
            // A missing class, a null constructor or a failing constructor all throw here and land
            // in the catch, which falls back to a Raw visu with the same name.
            tv = (Thematic) getVisuConstructor(visuClassName).newInstance(this,visuName);
            // Keeps the count of shared-graphics thematics in step; deleteThematicVisu decrements
            // it.
            if (tv.useSharedGraphics()) nbThematicWhichSharedGraphics++;
            // Inserted at index 0 of the composite listener, so the newest thematic is asked first
            // about presses, drags and moves, just as it heads tvs.
            addMapMouseListener(0, tv.getMapMouseListener());
        } catch (Exception e) {
            Debug.error("### [ThematicDataDisplayLayer] *** construction failure for " + visuClassName);
            e.printStackTrace();
            if (e.getCause() != null){
                System.err.print("Caused by "); 
                e.getCause().printStackTrace();
            }
            // The fallback Raw thematic skips the two steps above, so it gets no mouse listener
            // and is not counted as shared.
            tv = new Raw(this, visuName);
        }
        tvs.add(0, tv);
        Debug.message("ThematicDataDisplayLayer", this + " after addNewThematicVisu(" + visuClassName + ", " + visuName + ") " + tvs);
        return tv;
    }
    
    public boolean deleteThematicVisu(Thematic tv) {
        // Returns false for null without touching anything.
        if (tv == null) return false;
        if (tv.useSharedGraphics()) nbThematicWhichSharedGraphics--;
        boolean b = tvs.remove(tv);
        removeMapMouseListener(tv.getMapMouseListener());
        // The palette keys each thematic's GUI by its hashCode as a string.
        if (configPanel != null)
            configPanel.removeThematicGUI(String.valueOf(tv.hashCode()));
        fireThematicRemoved(tv);
        // Reports whether tvs actually held the thematic; the other clean-up steps run either way.
        return b;
    }

    public void deleteThematicVisu(int index) {
        // Removes only the list entry; unlike the Thematic overload, it leaves mouse listeners,
        // the palette, the shared-graphics count and ThematicListeners as they were.
        tvs.remove(index);
    }

    public synchronized void moveDownThematicVisu(Thematic tv) {
        // The thematic is expected to be in tvs, since its index is passed on as is.
        moveDownThematicVisu(tvs.indexOf(tv));
    }

    public synchronized void moveUpThematicVisu(Thematic tv) {
        moveUpThematicVisu(tvs.indexOf(tv));
    }

    public synchronized void moveUpThematicVisu(int index) {
        Debug.message("ThematicDataDisplayLayer", this + " before moveDownThematicVisu(" + index + ") " + tvs);
        // Index 0 is the head of the list; moving up means towards index 0, and the head stays
        // where it is.
        if (index == 0)
            return;
        // Removes and reinserts one slot earlier, e.g. [a, b, c] with index 2 becomes [a, c, b],
        // then graphics and palette are refreshed.
        Thematic tv = tvs.remove(index);
        tvs.add(index - 1, tv);
        refreshGraphicsAndGUI();
        Debug.message("ThematicDataDisplayLayer", this + " after moveDownThematicVisu(" + index + ") " + tvs);
    }

    public synchronized void moveDownThematicVisu(int index) {
        Debug.message("ThematicDataDisplayLayer", this + " before moveUpThematicVisu(" + index + ") " + tvs);
        // The last element cannot move further down.
        if (index == tvs.size() - 1)
            return;
        Thematic tv = tvs.remove(index);
        // Reinserts one slot later, e.g. [a, b, c] with index 0 becomes [b, a, c].
        tvs.add(index + 1, tv);
        refreshGraphicsAndGUI();
        Debug.message("ThematicDataDisplayLayer", this + " after moveUpThematicVisu(" + index + ") " + tvs);
    }

    @Override
    public synchronized OMGraphicList generateGraphics() {
        try {
            Debug.message(classNameForDebug, this + " generateGraphics() " + tvs);
            Projection proj = getProjection();
            OMGraphicList omgraphics = new OMGraphicList();
            omgraphics.setTraverseMode(0);

            // An empty list, not null, is returned while data or projection is unavailable, so the
            // layer simply draws nothing.
            if (dataStorageIterator == null || !dataStorageIterator.isReady())
                return omgraphics;
            if (proj == null)
                return omgraphics;

            initCurrentProjBB();

            int nbOMG = 0;
            boolean needsLegendUpdate = false;
            Debug.message(classNameForDebug, getPropertyPrefix() + "generateGraphics()");

            // Thematics are visited from the tail of tvs to the head, so the head's list is the
            // last one added.
            for (int i = tvs.size() - 1; i >= 0; i--) {
                Thematic tv = tvs.get(i);
                if (tv.isVisible()) {
                    // A thematic rebuilding from a stale cache may produce a different legend, so
                    // legend listeners are told once after the loop.
                    if (tv.getBadCache()) {
                        needsLegendUpdate = true;
                    }
                    // The shared iterator is rewound before every thematic so each one reads all
                    // records from the start.
                    dataStorageIterator.reset();
                    OMGraphicList omgl = tv.getGraphics(dataStorageIterator, proj);
                    if (omgl != null && !omgl.isEmpty()) {
                        // Tags the child list with a "type:name" string built from the thematic.
                        omgl.setAppObject(new XMLAppObject(tv.getTypeName() + ":" + tv.getName()));
                        omgraphics.add(omgl);
                        nbOMG += omgl.size();
                    }

                }
            }
            Debug.message(classNameForDebug, this + " using " + omgraphics.size() + " visu layers made of " + nbOMG + " objects." 
                    + (needsLegendUpdate ? " needs Legend Update" : ""));
            if (needsLegendUpdate)
                fireNeedsLegendUpdate();

            // A sub-window with positive size hides the rest of the map with four rectangles in
            // screen pixels. On a 1000 by 800 map with a sub-window at (100, 50) sized 600 by 400,
            // they cover rows 0 to 50 and 450 to 800 across the full width, then columns 0 to 100
            // and 700 to 1000 between rows 50 and 450.
            if (subWindow.getWidth() > 0 && subWindow.getHeight() > 0) {
                OMGraphicList mask = new OMGraphicList();
                mask.add(new OMRect(0, 0, proj.getWidth(), subWindow.getY0()));
                mask.add(new OMRect(0, subWindow.getY0() + subWindow.getHeight(), proj.getWidth(), proj.getHeight()));
                mask.add(new OMRect(0, subWindow.getY0(),
                        subWindow.getX0(), subWindow.getY0() + subWindow.getHeight()));
                mask.add(new OMRect(subWindow.getX0() + subWindow.getWidth(), subWindow.getY0(),
                        proj.getWidth(), subWindow.getY0() + subWindow.getHeight()));
                // adjust the colors, so the use cannot see them at all
                // affectation of the background could be done, but if the background is changed then the mask is obsolete
                // => it will not change => we will use the color of the map background
                MapBean map = getMapBean();
                // The mask takes the map's background colour each time graphics are generated, so
                // a later background change shows on the next regeneration; with no MapBean or
                // background the default paint is kept.
                if (map != null && map.getBackground() != null) {
                    mask.setFillPaint(getMapBean().getBackground());
                    mask.setLinePaint(getMapBean().getBackground());
                }
                mask.generate(proj);
                // Added after all thematic lists, as the last child.
                omgraphics.add(mask);
            }
            return omgraphics;

        } catch (Exception e) {
            // Any failure is printed and null is returned instead of a list.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Number of thematics that used shared graphics when added; addNewThematicVisu and
     * deleteThematicVisu keep it in step.
     */
    private int nbThematicWhichSharedGraphics = 0;

    public void aSharedGraphicsThematicHasChanged() {
        // Only the first visible thematic in tvs order that uses shared graphics is marked stale;
        // when none is visible and shared, nothing changes.
        Thematic topVisibleShared = null;
        for (Thematic tv : tvs) {
            if (tv.isVisible()) {
                if (tv.useSharedGraphics()) {
                    if (topVisibleShared == null) {
                        topVisibleShared = tv;
                    }
                }
            }
        }
        if (topVisibleShared != null) {
            topVisibleShared.setBadCache(true);
        }
    }

    //************** Here begins GUI modifications ************//
    protected SimplePalette box = null;
    /**
     * Shared by getGUI and getThematicPalette; whichever runs first creates it.
     */
    protected ThematicPalette configPanel = null;
    /**
     * Bordered panel holding the iterator's own GUI; emptied and refilled on each refresh.
     */
    protected JPanel dsGUI = new JPanel();

    @Override
    public Component getGUI() {
        Debug.message("ThematicDataDisplayLayer", this + " ThematicDataDisplayLayer.getGUI()");
        // Returns null while palettes are disabled or no iterator exists; otherwise the palette is
        // built once and the same box is returned on later calls.
        if (!createPalette) return null;

        if (dataStorageIterator == null) {
            return null;
        }

        if (box == null) {
            box = new SimplePalette();

            //visuPan is the panel where to configure thematics
            if (configPanel == null) {
                configPanel = new ThematicPalette(this, dataStorageIterator);
            }

            // ****** Panel representing the adapted data storage
            // create the editor group
            final JPanel panCard = new JPanel(new CardLayout());

            // insert the data storage settings into a pannel in order to add buttons for : modify current ds, and export data
            JPanel panSource = new JPanel(new BorderLayout());
            // Card layout switching between the source view ("pansource") and the data storage
            // editor ("editor"); the recycle button shows the editor and both editor buttons
            // return to the source view.
            panCard.add(panSource, "pansource");

            // add the panel for editing the data storage
            final JPanel editorPan = new JPanel();
            final JPanel wrapEditor = new JPanel();
            wrapEditor.add(editorPan);
            panCard.add(new JScrollPane(wrapEditor), "editor");

            editorPan.setLayout(new BorderLayout());

            // The inspector gathers the editor's values, which the apply button turns into
            // properties for this layer.
            final Inspector inspector = new Inspector();
            Component component1 = DataStoragePropertyEditor.createPropertyGuiWithoutDefaultButtons(this, inspector);
            // add buttons
            JButton ok = new JButton(i18n.get(ThematicDataDisplayLayer.class, "applyDS", "apply"));
            ok.setToolTipText(i18n.get(ThematicDataDisplayLayer.class, "applyDS", 3, "Apply the data storage modifications."));
            ok.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    // Applying replaces the current data storage, so the user must confirm;
                    // answering No leaves the editor showing.
                    int n = JOptionPane.showConfirmDialog(editorPan,
                            i18n.get(ThematicDataDisplayLayer.class, "dialog", "If you continue, the current data storage will be deleted. Do you wish to continue ?"),
                            i18n.get(ThematicDataDisplayLayer.class, "dialog.title", "Warning"),
                            JOptionPane.YES_NO_OPTION);
                    if (n == JOptionPane.YES_OPTION) {
                        // Feeds the edited properties through setProperties, then refreshes the
                        // data storage panels and all graphics before switching back to the source
                        // card.
                        setProperties(inspector.collectProperties());
                        refreshGUI();
                        refreshGraphicsAndGUI();
                        CardLayout cl = (CardLayout) (panCard.getLayout());
                        cl.show(panCard, "pansource");
                    }
                }
            });

            JButton cancel = new JButton(i18n.get(ThematicDataDisplayLayer.class, "cancel", "cancel"));
            cancel.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    CardLayout cl = (CardLayout) (panCard.getLayout());
                    cl.show(panCard, "pansource");
                }
            });

            JPanel buttonsPan = new JPanel();
            buttonsPan.add(ok);
            buttonsPan.add(cancel);

            editorPan.add(component1, BorderLayout.CENTER);
            editorPan.add(buttonsPan, BorderLayout.SOUTH);

            // add the button for editing
            JToolBar toolBar = new JToolBar();
            toolBar.setFloatable(false);
            JButton editorButton = new JButton(Util.loadIcon("testRecycle.png"));
            editorButton.setToolTipText(i18n.get(ThematicDataDisplayLayer.class, "changeDS", 3, "Change data storage while keeping current representation."));
            editorButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    CardLayout cl = (CardLayout) (panCard.getLayout());
                    cl.show(panCard, "editor");
                }
            });
            // add the buttons to export the data
            JButton gmlExportButton = new JButton(Util.loadIcon("export.png"));
            gmlExportButton.setToolTipText(i18n.get(ThematicDataDisplayLayer.class, "gmlExport", 3, "GML Data export"));
            gmlExportButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    // A null or empty file name means no file was chosen, and nothing is written.
                    String gmlFile = ThemaMapFileChooserManager.dataSaveDialog("");
                    if (gmlFile != null && gmlFile.length() != 0) {
                        // The writer's second argument is true when the chosen name ends in z.
                        GMLWriter writer = new GMLWriter(gmlFile, gmlFile.matches(".*z$"));
                        try {
                            // Write errors are printed to the error stream only.
                            dataStorageIterator.getDataStorage().write(writer);
                        } catch (XMLStreamException ex) {
                            ex.printStackTrace();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
            JButton csvExportButton = new JButton(Util.loadIcon("exportCSV.png"));
            csvExportButton.setToolTipText(i18n.get(ThematicDataDisplayLayer.class, "csvExport", 3, "CSV Data export"));
            csvExportButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    String csvFile = ThemaMapFileChooserManager.csvSaveDialog("");
                    if (csvFile != null && csvFile.length() != 0) {
                        // Same file-name and flag rules as the GML export.
                        CSVWriter writer = new CSVWriter(csvFile, csvFile.matches(".*z$"));
                        try {
                            dataStorageIterator.getDataStorage().write(writer);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });

            toolBar.add(editorButton);
            toolBar.addSeparator();
            toolBar.addSeparator();
            toolBar.add(gmlExportButton);
            toolBar.add(csvExportButton);
            toolBar.addSeparator();
            toolBar.addSeparator();

            // create the buttons for adding an adaptor
            final AdaptorButtonArray adp = new AdaptorButtonArray(this);
            final JButton addAdaptorButton = new JButton(Util.loadIcon("addAdaptor.png"));
            addAdaptorButton.setToolTipText(i18n.get(ThematicDataDisplayLayer.class, "addAdaptor", 3, "Add a new data storage adaptor"));
            addAdaptorButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    // The adaptor menu items are put into a fresh popup on each click, shown at
                    // the button's lower-right corner.
                    JPopupMenu popup = new JPopupMenu();
                    for (JComponent c : adp.getMenuItems()) {
                        popup.add(c);
                    }
                    popup.show(addAdaptorButton, addAdaptorButton.getWidth(), addAdaptorButton.getHeight());
                }
            });
            toolBar.add(addAdaptorButton);
            toolBar.addSeparator();
            toolBar.add(adp.getRemoveAdaptorButton());

            // add the current settings of the dataStorage
            dsGUI.setBorder(BorderFactory.createTitledBorder(i18n.get(ThematicDataDisplayLayer.class, "dataSourceTab.current", "Current settings")));
            // The iterator's GUI may be null, in which case the current-settings area stays empty.
            Component dsiGUI = dataStorageIterator.getGUI();
            if (dsiGUI != null) {
                dsGUI.add(dsiGUI);
            }

            // add everything in the dataSource tab
            panSource.add(toolBar, BorderLayout.NORTH);
            JScrollPane scrollSource = new JScrollPane(dsGUI);
            panData = new JPanel(new BorderLayout());
            // panData stays empty when the iterator offers no data GUI.
            if (dataStorageIterator.getDataGUI() != null) {
                panData.add(dataStorageIterator.getDataGUI(), BorderLayout.CENTER);
            }
            panSource.add(scrollSource);

            // add the data source panel set up in a movable tab
            MovableBoxesContainer mbcs = new MovableBoxesContainer(1);
            // Each tab gets a long title with the layer name and a short one without it, e.g.
            // "Data Source - Roads" and "Data Source".
            sourceMovableTab = new MovableBox(i18n.get(this, "dataSourceTab", "Data Source") + " - " + getName(), i18n.get(this, "dataSourceTab", "Data Source"), ThemaMapPanel.transferHandler, box.getTabs());
            mbcs.addElement(sourceMovableTab);
            box.getTabs().addTab("", mbcs);
            sourceMovableTab.add(panCard);
            // Positions: source at 0, data at 1 and, when created, visu at 2.
            sourceMovableTab.showAt(0);
            mbcs.updateGUI();

            // add the data panel set up in a movable tab
            MovableBoxesContainer mbcd = new MovableBoxesContainer(1);
            dataMovableTab = new MovableBox("", "", ThemaMapPanel.transferHandler, box.getTabs());
            // The data tab starts with empty titles and gets them from updateDataTabLabel, which
            // appends the data storage description.
            updateDataTabLabel();
            mbcd.addElement(dataMovableTab);
            box.getTabs().addTab("", mbcd);
            dataMovableTab.add(panData);
            dataMovableTab.showAt(1);
            mbcd.updateGUI();

            // add the thematic visu panel if necessary
            if (dataStorageIterator.getDataGUI() != null) {
                MovableBoxesContainer mbcv = new MovableBoxesContainer(1);
                visuMovableTab = new MovableBox(i18n.get(this, "visuConfigurationTab", "Visu Configuration") + " - " + getName(), i18n.get(this, "visuConfigurationTab", "Visu Configuration"), ThemaMapPanel.transferHandler, box.getTabs());
                mbcv.addElement(visuMovableTab);
                box.getTabs().addTab("", mbcv);
                visuMovableTab.add(configPanel);
                visuMovableTab.showAt(2);
                mbcv.updateGUI();
            }

            // add a drop area after the tabs
            int tdaIndex = box.getTabs().getTabCount();
            // An extra tab with no content and a DropTabArea as its header sits after the real
            // tabs as a target for dragged boxes.
            box.getTabs().add(new JPanel());
            box.getTabs().setComponentAt(tdaIndex, null);
            DropTabArea tda = new DropTabArea(ThemaMapPanel.transferHandler, box.getTabs());
            box.getTabs().setTabComponentAt(tdaIndex, tda);

            // select each tab before the drop area in turn
            for (int i = 0; i < (box.getTabs().getTabCount() - 1); i++) {
                // Visits each tab before the drop area in turn, leaving the last of them selected.
                box.getTabs().setSelectedIndex(i);
            }

            // add a blank area between the last tab and its header
            box.getTabs().add(new JPanel());

            // add the buttons to add / remove visu
            JComponent comp = configPanel.getVisuManager().asTool();
            // add spaces to avoid the hurry of the user
            comp.setBorder(BorderFactory.createEmptyBorder(0, 100, 0, 0));
            // The empty 100-pixel left border keeps the add/remove visu tool away from the tab
            // headers.
            box.getTabs().setTabComponentAt(box.getTabs().getTabCount() - 1, comp);
            // add a blank area between the last tab and its header
            box.getTabs().add(new JPanel());
            // A further blank tab carries the palette's extra buttons in its header.
            box.getTabs().setTabComponentAt(box.getTabs().getTabCount() - 1, configPanel.getAdditionnalButtons());


            box.getTabs().updateUI();
        }

        return box;
    }

    @Override
    protected synchronized void refreshGUI() {
        // Acts only when the iterator has a GUI; box, panData and configPanel must already have
        // been built by getGUI.
        if (dataStorageIterator != null && dataStorageIterator.getGUI() != null) {
            // The palette is hidden while its contents are swapped and shown again at the end.
            box.setVisible(false);
            if (dataStorageIterator.getDataGUI() != null) {
                panData.removeAll();
                panData.add(dataStorageIterator.getDataGUI(), BorderLayout.CENTER);
            }
            configPanel.setDataStorageIterator(dataStorageIterator);
            // Unlike refreshDSGUI, this also lets every thematic rebuild its GUI for the current
            // iterator.
            for (Thematic tv : tvs) {
                tv.refreshGUI(dataStorageIterator);
            }
            dsGUI.removeAll();
            dsGUI.add(dataStorageIterator.getGUI());
            dsGUI.updateUI();
            box.setVisible(true);
        }
    }

    @Override
    public void refreshDSGUI() {
        if (dataStorageIterator != null && dataStorageIterator.getGUI() != null) {
            // Does nothing until getGUI has built the palette.
            if (box == null) return;
            box.setVisible(false);
            if (dataStorageIterator.getDataGUI() != null) {
                panData.removeAll();
                panData.add(dataStorageIterator.getDataGUI(), BorderLayout.CENTER);
            }
            configPanel.setDataStorageIterator(dataStorageIterator);

            dsGUI.removeAll();
            dsGUI.add(dataStorageIterator.getGUI());
            dsGUI.updateUI();
            box.setVisible(true);
        }
    }

    public void removeGUI() {
        removeBox(sourceMovableTab);
        removeBox(dataMovableTab);
        removeBox(visuMovableTab);
    }

    private void removeBox(MovableBox b) {
        // Null boxes, such as a visu tab never created, are skipped; an externalized box is closed
        // with its frame, any other is detached from its container.
        if (b == null) return;
        // if it's externalized, close the frame, else, remove the box
        if (b.isExternalized()) {
            b.getParentFrame().dispose();
        } else {
            b.getParentBoxContainer().removeElement(b);
            b.getParentBoxContainer().updateGUI();
        }
    }

    //************** End of GUI modifications ************//
    //*************** Methods for refreshing graphics ************//

    @Override
    public void refreshGraphicsAndGUI() {
        Debug.message(classNameForDebug, this + "refreshGraphics() ==>");
        // Every thematic's GUI is refreshed for the current iterator before the inherited graphics
        // refresh.
        for (Thematic tv : tvs)
            tv.refreshGUI(dataStorageIterator);
        super.refreshGraphics();
        Debug.message(classNameForDebug, this + "refreshGraphics() <==");
    }

    /**
     * Repeint une representation si necessaire
     * Si les trucs sont interactives
     * ET si le cache n'est pas bon
     */
    public void refreshInteractiveAndBadCacheTVS() {
        // Only thematics that are both interactive and hold a stale cache refresh their GUI and
        // themselves; the layer's graphics are refreshed afterwards in every case.
        for (Thematic tv : tvs) {
            if (tv.isInteractiveAndBadCache()) {
                tv.refreshGUI(dataStorageIterator);
                tv.refresh();
            }
        }
        super.refreshGraphics();

    }

    @Override
    public void refreshInteractiveGraphics() {
        Debug.message(classNameForDebug, this + "repaint() ==>");
        Debug.message(classNameForDebug, this + "repaint() <==");
    }

    public boolean isReady() {
        // True only if every thematic reports ready; an empty list counts as ready.
        boolean ready = true;
        for (Thematic tv : tvs)
            if (!tv.isReady()) ready = false;
        return ready;
    }

    //************ Method for optimizing computation time *************//

    /**
     * These test attempt to reduce calls to create the OMGraphics used for the areas
     */
    private BoundingBox eastCurrentProjBB;
    private BoundingBox westCurrentProjBB;

    public void initCurrentProjBB() {
    }

    public boolean overlapsCurrentProjBB(BoundingBox bb) {
        // True when bb is null or either stored projection box is null; otherwise true when bb
        // intersects either box.
        return bb == null || westCurrentProjBB == null || westCurrentProjBB.intersects(bb)
                || eastCurrentProjBB == null || eastCurrentProjBB.intersects(bb);
    }

    @Override
    public void paint(Graphics g) {
        Projection projection = getProjection();
        // Nothing is drawn before a projection is set.
        if (projection == null)
            return;
        super.paint(g);
        // After the inherited painting, interactive graphics of visible thematics are regenerated
        // for the current projection and drawn on top at every paint, in tvs order, with the
        // iterator rewound before each.
        for (Thematic tv : tvs) {
            if (tv.isVisible() && tv.getInteractiveGraphics().size() > 0) {
                dataStorageIterator.reset();
                OMGraphicList omgl = tv.getInteractiveGraphics();
                omgl.setVisible(true);
                omgl.generate(projection);
                omgl.render(g);
            }
        }
    }

    @Override
    public void fireStatusUpdate(LayerStatusEvent evt) {
        Debug.message("info", "fireStatusUpdate " + this + " " + evt + " " + evt.getStatus());
        super.fireStatusUpdate(evt);
    }

    public void projectionChanged(ProjectionEvent pe) {
        Projection proj = setProjection(pe);
        // Returns early when setProjection yields null or no iterator exists.
        if (proj == null || dataStorageIterator == null) return;
        // The iterator receives the projection before the refresh that uses it.
        dataStorageIterator.setProjection(proj);
        refreshGraphicsAndGUI();
    }

    @Override
    public synchronized void dataStorageEvent(DataStorage source) {
        Debug.message("ThematicDataDisplayLayer", this + " caught a dataStorage event from " + source);

        // The first event wraps its source in an adapter; later events keep the existing iterator.
        if (dataStorageIterator == null) {
            dataStorageIterator = new DataStorageIteratorAdapter(source);
        }
        // Every thematic's cache is marked stale and the thematic is told of the event before the
        // single refresh.
        for (Thematic tv : tvs) {
            tv.setBadCache(true);
            tv.dataStorageEvent(source);
        }
        refreshGraphicsAndGUI();
        // update the data tab set up in a movable tab such as its label is updated
        updateDataTabLabel();
    }

    /**
     * Update the label of the data tab set up in a movable tab such as firectly see the number of records
     */
    private void updateDataTabLabel() {
        // Skipped until getGUI has created the data tab.
        if (dataMovableTab == null) {
            return;
        }
        String records = "";
        if (dataStorageIterator != null) {
            // The label carries the data storage's own description, giving "Data - " plus layer
            // name plus description for the long title and "Data" plus description for the short
            // one.
            records = dataStorageIterator.getDataStorage().getDescription();
        }
        String dataLabel = i18n.get(this, "dataAndSelectionTab", "Data");
        dataMovableTab.setNames(dataLabel + " - " + getName() + " " + records,dataLabel + " " + records);
    }

    @Override
    public DataStorageIterator getDataStorageIterator() {
        return dataStorageIterator;
    }
    //*************** End of Methods for refreshing graphics *************//

    /** Different mecanisms for MouseManagement
     * it is suffcient to get a mouse event to notifies accepted modes
     *  - the new "service" system
     *  - the mouse mode system with StandardMapMouseInterpreter and the "getMouseEventInterpreter"
     */

    @Override
    public synchronized MapMouseListener getMapMouseListener() {
        // When mouse mode IDs are set, the inherited interpreter is joined in once, with a 10 ms
        // mouse timer interval; it is appended, so thematic listeners inserted at index 0 stay
        // ahead of it.
        if (getMouseModeIDsForEvents() != null) {
            StandardMapMouseInterpreter smmi = (StandardMapMouseInterpreter) super.getMapMouseListener();
            smmi.setMouseTimerInterval(10);
            if (!thematicMapMouseListener.containsMouseListener(smmi))
                thematicMapMouseListener.addMapMouseListener(smmi);
        }
        return thematicMapMouseListener;
    }

    public synchronized MapMouseInterpreter getMouseEventInterpreter() {
        // Created lazily once mouse mode IDs are set; before that the field may still be null.
        if (getMouseModeIDsForEvents() != null && mouseEventInterpreter == null) {
            setMouseEventInterpreter(new TMMapMouseInterpreter(this));
        }
        return mouseEventInterpreter;
    }

    /**
     * Add a MapMouseListener to the layer.
     *
     * @param m a MapMouseListener to forward mouse events to.
     */
    public void addMapMouseListener(MapMouseListener m) {
        // Skips null and any object already registered as a ThematicListener; otherwise the
        // listener is appended at the end.
        if (m != null && !thematicsListeners.contains(m)) {
            thematicMapMouseListener.addMapMouseListener(m);
        }
    }

    public void addMapMouseListener(int index, MapMouseListener m) {
        if (m != null) {
            // Inserts at the given position; addNewThematicVisu uses 0 to put a new thematic
            // first.
            thematicMapMouseListener.addMapMouseListener(index, m);
        }
    }

    /**
     * Add a LayerUpdateListener to the layer.
     *
     * @param ll a LayerUpdateListener to forward updates to.
     */
    public void addLayerListener(LayerUpdateListener ll) {
        // Duplicates are ignored, since getLegend registers its legend layer on every call.
        if (!layerListeners.contains(ll))
            layerListeners.add(ll);
    }

    public void removeLayerListener(LayerUpdateListener ll) {
        layerListeners.remove(ll);
    }

    /**
     * Remove a MapMouseListener to the layer.
     *
     * @param m a MapMouseListener to stop forwarding mouse events to.
     */
    public void removeMapMouseListener(MapMouseListener m) {
        if (m != null) {
            thematicMapMouseListener.removeMapMouseListener(m);
        }
    }

    /**
     * Single composite listener returned by getMapMouseListener; thematic listeners and the
     * interpreter are all registered inside it.
     */
    private ThematicMapMouseListener thematicMapMouseListener = new ThematicMapMouseListener();

    @Override
    public OMResizeableGraphicList getLegend(LegendLayer legendLayer) {
        //in the case displaying the "same" layer several times...
        if (currentLegendLayer != legendLayer) {
            // Remembers the latest legend layer; the legends themselves are rebuilt on every call.
            currentLegendLayer = legendLayer;
        }
        //restore previous properties and color used
        //but the number of displayed thematic could have changed
        HashMap<Thematic, OMResizeableGraphic> previousLegendsTv = new HashMap<Thematic, OMResizeableGraphic>(legendsTv);
        // The previous legends were copied just before this clear, so each thematic's old legend
        // can be compared with its new one.
        legendsTv.clear();
        changedLegendsTv.clear();
        omLegendsTv = new OMResizeableGraphicList(this, legendLayer.getMouseControlPointsListener(), getName());
        omLegendsTv.setGuiOrientation(0);
        // Registered so fireNeedsLegendUpdate reaches the legend layer; repeats are ignored.
        addLayerListener(legendLayer);
        OMResizeableGraphic omLegend;
        for (Thematic tv : tvs) {
            // Hidden thematics and those returning no legend get no entry.
            if (!tv.isVisible()) continue;
            omLegend = tv.getLegend(legendLayer, legendLayer.getMouseControlPointsListener());
            if (omLegend == null) continue;
            legendsTv.put(tv, omLegend);
            // A thematic whose new legend has a different set of property keys than before, e.g.
            // one class more, is marked changed so setLegendProperties skips it; a thematic absent
            // from the previous call is never marked.
            if (previousLegendsTv.containsKey(tv) && !previousLegendsTv.get(tv).getProperties("", null).keySet()
                    .equals(omLegend.getProperties("", null).keySet()))
                changedLegendsTv.add(tv);
            omLegendsTv.add(omLegend);
        }

        return omLegendsTv;
    }

    public String getNameForPrefixProperties() {
        // Spaces become underscores so the name fits in a property key, e.g. "Road network" gives
        // "Road_network".
        return getName().replace(" ", "_");
    }

    @Override
    public void setLegendProperties(String prefix, Properties properties) {
        String name = getNameForPrefixProperties();
        for (Map.Entry<Thematic, OMResizeableGraphic> currentEntry : legendsTv.entrySet()) {
            OMResizeableGraphic omLegend = currentEntry.getValue();
            Thematic tv = currentEntry.getKey();
            // Changed legends keep their fresh layout rather than a saved one that no longer fits.
            if (changedLegendsTv.contains(tv)) continue;
            // Keys are scoped by prefix, then the layer name, then the thematic's prefix name,
            // e.g. prefix + "Road_network." + that name.
            omLegend.setProperties(prefix + name + "." + tv.getNameForPrefixProperties(), properties);
        }
    }

    @Override
    public Properties getLegendProperties(String prefix, Properties properties) {
        String name = getNameForPrefixProperties();
        for (Map.Entry<Thematic, OMResizeableGraphic> currentEntry : legendsTv.entrySet()) {
            OMResizeableGraphic omLegend = currentEntry.getValue();
            Thematic tv = currentEntry.getKey();
            // Unlike setLegendProperties, every current legend is written, changed ones included.
            properties = omLegend.getProperties(prefix + name + "." + tv.getNameForPrefixProperties(), properties);
        }
        return properties;
    }

    /**
     * Fans one MapMouseListener out to an ordered list: press, release, drag and move stop at the
     * first listener that returns true, while click, enter and exit reach every listener.
     */
    public class ThematicMapMouseListener implements MapMouseListener {
        ArrayList<MapMouseListener> mouseListeners = new ArrayList<MapMouseListener>();

        public void addMapMouseListener(MapMouseListener m) {
            mouseListeners.add(m);
        }

        public void addMapMouseListener(int index, MapMouseListener m) {
            mouseListeners.add(index, m);
        }

        public void removeMapMouseListener(MapMouseListener m) {
            mouseListeners.remove(m);
        }

        public boolean containsMouseListener(MapMouseListener mml) {
            return mouseListeners.contains(mml);
        }

        public String[] getMouseModeServiceList() {
            // Advertises only the Gestures mouse mode, the same ID setProperties requests.
            return new String[]{"Gestures"};
        }

        @Override
        public boolean mousePressed(MouseEvent e) {
            // The first listener to claim the press ends the search, so listeners inserted at
            // index 0 by newer thematics take precedence.
            for (MapMouseListener m : mouseListeners) {
                if (m.mousePressed(e)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean mouseReleased(MouseEvent e) {
            for (MapMouseListener m : mouseListeners) {
                if (m.mouseReleased(e)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean mouseClicked(MouseEvent e) {
            // Clicks reach all listeners whatever they return, and the composite never reports a
            // click as consumed.
            for (MapMouseListener m : mouseListeners) {
                m.mouseClicked(e);
            }
            return false;
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            for (MapMouseListener m : mouseListeners)
                m.mouseEntered(e);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            for (MapMouseListener m : mouseListeners)
                m.mouseExited(e);
        }

        @Override
        public boolean mouseDragged(MouseEvent e) {
            // The layer repaints on every drag before any listener runs, so paint redraws the
            // interactive graphics.
            ThematicDataDisplayLayer.this.repaint();
            for (MapMouseListener m : mouseListeners) {
                if(m.mouseDragged(e)) return true ;
            }
            return false;
        }

        public void mouseMoved() {}

        @Override
        public boolean mouseMoved
                (MouseEvent e){
            for (MapMouseListener m : mouseListeners) {
                if (m.mouseMoved(e))
                    return true;
            }
            return false;
        }

    }

    /* ************ Some methods for infos ***** */
    @Override
    public MapBean getMapBean() {
        // Returns the first MapBean found in the layer's BeanContext, or null when there is no
        // context or no MapBean.
        BeanContext mapHandler = (BeanContext) getBeanContext();
        if (mapHandler == null) return null;
        Object o;
        Iterator it = mapHandler.iterator();
        while (it.hasNext()) {
            o = it.next();
            if (o instanceof MapBean) return (MapBean) o;
        }
        return null;
    }

    /**
     * A utility method to get the width of the MapBean found in
     * the BeanContext of this layer.
     *
     * @return width of map window, -1 if unknown.
     */
    public int getAppWindowWidth() {
        // Both size helpers report -1 when no MapBean is found in the BeanContext.
        MapBean mb = getMapBean();
        return (mb == null ? -1 : mb.getWidth());
    }

    /**
     * A utility method to get the height of the MapBean found in
     * the BeanContext of this layer.
     *
     * @return height of map window, -1 if unknown.
     */
    public int getAppWindowHeight() {
        MapBean mb = getMapBean();
        return (mb == null ? -1 : mb.getHeight());
    }
    
    public String getInfoText(OMGraphic omg){
         Object o;
            // Numbers use the default locale's format, e.g. 1234.5 shows as "1,234.5" under an
            // English locale; other values use toString, and null means no VALUE attribute.
            if ((o = omg.getAttribute(VALUE)) != null) {
                if (o instanceof Number) {
                    NumberFormat df = NumberFormat.getNumberInstance();
                    return df.format((Number) o);
                } else{
                    return o.toString() ;
                }
            }else{
                return null;
            }
    }
    
    public String getToolTipTextFor(OMGraphic omg){
            String infoText = getInfoText(omg);
            // VALUE text is wrapped in HTML; otherwise the record at INDEX_IN_DS is fetched as
            // HTML and, as a side effect, highlighted in the data table.
            if ( infoText != null) {
                return "<html><body>" + infoText + "</body></html>";
            } else {
                 Object o;
                if ((o = omg.getAttribute(INDEX_IN_DS)) != null) {
                    String s = dataStorageIterator.getDataStorage().getElementAtInHTML((Integer)o);
                    // on place le curseur sur la ligne concernée dans la table
                    highlightInDataTable((Integer) o);
                    return s;
                }else{
                    // Graphics carrying neither attribute get a fixed NO DATA tip.
                    return "<html><body>NO DATA</body></html>";
                }
            }
    }
    
    
    private void highlightInDataTable(int index){
          dataStorageIterator.getDataStorage().highlightInDataTable(index);
    }

    
    @Override
    public java.util.List<Component> getItemsForOMGraphicMenu(OMGraphic omg) {
          // Menu items from the data storage take precedence; the inherited items are used only
          // when the storage is null or offers none.
          if (dataStorageIterator.getDataStorage() != null) {
                List<Component> items = dataStorageIterator.getDataStorage().getItemsForOMGraphicMenu(omg);
                if (items != null) {
                    return items;
                }
            }
        return super.getItemsForOMGraphicMenu(omg);
    }
    
     public java.util.List<Component> getItemsForMapMenu(MapMouseEvent me) {
          if (dataStorageIterator.getDataStorage() != null) {
                    List<Component> items = dataStorageIterator.getDataStorage().getItemsForMapMenu(me);
                    if (items != null) {
                        return items;
                    }
                }
        // Returns null when the data storage offers no map menu items.
        return null;
    }

    public String getMissingErrors() {
        return missingErrors;
    }

    public void setMissingErrors(String missingErrors) {
        this.missingErrors = missingErrors;
    }

    public ArrayList<String> getVisuNames() {
        return visuNames;
    }

    public void setNeedsToRegenerateGraphics(boolean b) {
        // Marks every thematic's cache stale so each one rebuilds on the next generation.
        for (Thematic tv : tvs) {
            tv.setBadCache(true); // maybe should not do that
        }
    }

    public ThematicPalette getThematicPalette() {
        // Created lazily and shared with getGUI, which reuses the same palette.
        if (configPanel == null)
            configPanel = new ThematicPalette(this, dataStorageIterator);
        return configPanel;
    }

    public boolean isAnimated() {
        // The layer counts as animated when its storage is a MonoValuedFilterDataStorage.
        return this.getDataStorageIterator().getDataStorage() instanceof MonoValuedFilterDataStorage;
    }

    public ClassDescription[] getAddableVisuClassDescription() {
        // Null when no addable visus were listed in the properties.
        return addableVisuClassDescription;
    }

    public void setSmooth(boolean b) {
        smooth = b;
        // create the render policy
        RenderPolicy rp = null;
        // Smooth drawing uses StandardRenderPolicy; otherwise a BufferedImageRenderPolicy bound to
        // this layer is installed.
        if (b) {
            rp = new StandardRenderPolicy();
        } else {
            rp = new BufferedImageRenderPolicy(this);
        }
        setRenderPolicy(rp);
    }

    public boolean isSmooth() {
        return smooth;
    }
    
    @Override
    public void purge() {
        super.purge();
        // The size is read once because each deletion shrinks the list; deleting index 0 that many
        // times removes every thematic with full clean-up.
        int size = getThematicArray().size();
        for (int i=0; i<size ;i++) {
            deleteThematicVisu(getThematicArray().get(0));
        }
    }
    
    
}
