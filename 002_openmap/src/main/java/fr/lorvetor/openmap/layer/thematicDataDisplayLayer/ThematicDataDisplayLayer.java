package fr.lorvetor.openmap.layer.thematicDataDisplayLayer;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.MapMouseEvent;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.SelectMouseMode;
import com.bbn.openmap.layer.policy.BufferedImageRenderPolicy;
import com.bbn.openmap.layer.policy.RenderPolicy;
import com.bbn.openmap.layer.policy.StandardRenderPolicy;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.event.MapMouseInterpreter;
import com.bbn.openmap.omGraphics.event.StandardMapMouseInterpreter;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.ProjMath;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.BoundingBox;
import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.dataStorage.DataStorageIteratorAdapter;
import fr.lorvetor.openmap.dataStorage.MonoValuedFilterDataStorage;
import fr.lorvetor.openmap.dataStorage.RemovableDataStorage;
import fr.lorvetor.openmap.dataStorage.gml.out.GMLWriter;
import fr.lorvetor.openmap.dataStorage.gui.AdaptorButtonArray;
import fr.lorvetor.openmap.dataStorage.out.CSVWriter;
import fr.lorvetor.openmap.event.LayerListener;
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
import java.beans.beancontext.BeanContext;
import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class ThematicDataDisplayLayer extends SimpleDataDisplayLayer implements Refreshable, LegendableLayer,
		ThematicListener {

	// Public
	public static final int EXPAND_PERCENT = 10;

	// Private

	/**
	 * errors message when trying to instantiate a plugin or others, due to
	 * missing resources.
	 */
	private String missingErrors = "";
	private JPanel panData;

	/**
	 * Movable boxes contening the source, data and visu configuration
	 */
	private MovableBox sourceMovableTab;
	private MovableBox dataMovableTab;
	private MovableBox visuMovableTab;

	// Generic
	/**
	 * Property prefix if not given, prefix contains true, creates a default
	 * visu (raw).
	 */

	public static final String ADD_DEFAULT_VISU_PROPERTY_STRING = "addDefaultVisu";
	/**
	 * Property prefix for a list of current visu names ("visuName visuName
	 * visuName")
	 */
	public static final String visuNamesPropertyString = "visuNames";
	/**
	 * Property prefix for a list of addable visu names ("visuName4Editor
	 * visuName4Editor2 visuName4Editor3")
	 */
	public static final String addableVisuNamesPropertyString = "addableVisuNames";
	/**
	 * Property prefix for the "pretty name" of a visu.
	 */
	public static final String visuPrettyNamePropertyString = "prettyName";
	/**
	 * Property prefix for the name of an icon given to a visu.
	 */
	public static final String visuIconPropertyString = "icon";
	/**
	 * Property prefix, giving the classname of a visu.
	 */

	public static final String visuClassNamePropertyString = "visuClassName";
	// Notable
	/**
	 * This term is used as the name of the attribute where the index of the
	 * {@link OMGraphic} in the {@link DataStorage} is stored.
	 */
	public static final String INDEX_IN_DS = "Index in DataStorage";
	/**
	 * Smoothing the graphics in the DataDisplayLayer.
	 */
	public static final String smoothPropertyString = "smooth";
	/**
	 * Used to name properties or columns, where the main value of a
	 * visualization system is stored.
	 */
	public static final String VALUE = "Value";

	// Other static

	// Generic
	/**
	 * List of the thematic listeners that responds to the
	 * <code>addThematic</code> and <code>removeThematic</code> methods.
	 */
	private final Collection<ThematicListener> thematicsListeners = new ArrayList<ThematicListener>();
	/**
	 * The current ClassicLayersTree; when another one is added, this one is
	 * removed from the thematic listeners.
	 */
	private ThematicListener currentLayersTree;
	private final Collection<LayerListener> layerListeners = new ArrayList<LayerListener>();
	/**
	 * Number of Thematics on this Layer that use Shared OMGraphics.
	 * 
	 * @see Thematic#useSharedGraphics()
	 */
	private int nbThematicWhichSharedGraphics = 0;
	/**
	 * Represents the current visu's name list
	 */
	private ArrayList<String> visuNames;
	/**
	 * Field remembering the ClassDescription of pluggued-in thematic visu that
	 * are possible to add Used in the ThematicPalette when asked, and to
	 * reconstruct a thematic visu defined in the properties.
	 */
	private ClassDescription[] addableVisuClassDescription;
	/**
	 * Set true by every thematic add, change or remove, and by a change of LegendLayer. getLegend
	 * sets it false.
	 */
	private boolean badLegendCache = true;
	/**
	 * Legend container for the multilayer, with a legend for every
	 * {@link Thematic} layer.
	 * 
	 * @see #getLegend(LegendLayer)
	 * @see #badLegendCache
	 */
	private OMResizeableGraphicList omLegendsTv;

	/**
	 * {@link LegendLayer} that needs the legend.
	 * 
	 * @see #getLegend(LegendLayer)
	 */
	private LegendLayer currentLegendLayer;

	/**
	 * Entries correspond to each legend drawn for each visible
	 * {@link Thematic}. Is cleared in
	 * {@link #getLegend(LegendLayer)}
	 */
	private HashMap<Thematic, OMResizeableGraphic> legendsTv = new HashMap<Thematic, OMResizeableGraphic>();
	private boolean smooth;

	/**
	 * Decides wether or not an empty ThematicDataDisplayLayer gets a Raw Visu.
	 */
	private boolean addDefaultVisu = true;
	/**
	 * The list of all thematic visualization that mixed with the data storage
	 * iterator result in the thematic representation the user wish to see.
	 */
	protected ArrayList<Thematic> tvs = new ArrayList<Thematic>();

	// //////////////////////////
	//
	// Titles
	//
	// //////////////////////////

	/** title of the configuration tab. */
	public static final String VISU_TAB_PROPERTY_NAME = "visuConfigurationTab";

	/** title of the data and selection tab. */
	public static final String DATA_TAB_PROPERTY_NAME = "dataAndSelectionTab";

	/**
	 * Title of the data source tab.
	 * 
	 * @see #getGUI()
	 */
	public static final String DS_TAB_PROPERTY_NAME = "dataSourceTab";

	/**
	 * Title of the data source tab with the new data source.
	 */
	public static final String DS_TAB_NEW_PROPERTY_NAME = "dataSourceTab.new";

	/**
	 * Title of the current data source tab.
	 * 
	 * @see #getGUI()
	 */
	public static final String DS_TAB_CURRENT_PROPERTY_NAME = "dataSourceTab.current";

	// //////////////////////////
	//
	// Constructors
	//
	// //////////////////////////
	/**
	 * Returns the internal thematic ArrayList.
	 * 
	 * @return a reference to the ArrayList.
	 */

	public ArrayList<Thematic> getThematicArray() {
		// The live list is returned. Changes made through it bypass the counters, listeners and
		// events kept by the add and delete methods.
		return tvs;
	}

	/**
	 * Default constructor.
	 */
	public ThematicDataDisplayLayer() {
		super();
		Debug.message(classNameForDebug, this + " new ThematicDataDisplayLayer()");
		autoPalette = true;
		visuNames = new ArrayList<String>();
		setConsumeEvents(false);
	}

	// //////////////////////////
	//
	// Management of their Thematic and their listener
	//
	// //////////////////////////

	/**
	 * Zooms the map on the bounding box of the data, or falls back to the
	 * default center and projection when the bounding box is unknown.
	 */

	public void zoomOn() {
		BoundingBox bb = dataStorageIterator.getBoundingBox();
		// An unknown bounding box falls back to the default center and projection.
		if (bb == null) {
			super.setCenterAndProjection();
		} else {
			MapBean map = getMapBean();
			Projection projection = map.getProjection();
			Proj p = (Proj) projection;
			LatLonPoint upperLeft = new LatLonPoint.Double(bb.getUpperLeftLat(), bb.getUpperLeftLon());
			LatLonPoint lowerRight = new LatLonPoint.Double(bb.getLowerRightLat(), bb.getLowerRightLon());
			// The center is the average of the two corners: corners at (50, 0) and (40, 10) give
			// lat 45, lon 5.
			double lonCenter = ((double) (upperLeft.getLongitude() + lowerRight.getLongitude())) / 2f;
			double latCenter = ((double) (upperLeft.getLatitude() + lowerRight.getLatitude())) / 2f;
			float sc = ProjMath.getScale(upperLeft, lowerRight, p);
			// add a 5% margin around the data
			sc *= 1.05;
			Debug.message("proj", "ZOooMM in " + bb + " [" + p.getWidth() + "x" + p.getHeight() + "] => scale=" + sc);
			p.setScale(sc);
			p.setCenter(latCenter, lonCenter);
			map.setProjection(p);
			refreshGraphics();
		}
	}

	/**
	 * Add a ThematicListener which is notified when a thema is added of removed.
	 * Only the last ClassicLayersTree added is kept as a listener.
	 * 
	 * @param listener
	 */

	public void addThematicListener(ThematicListener listener) {
		// Only one ClassicLayersTree is kept as a listener. Adding a new one drops the previous
		// one before the duplicate check.
		if (listener instanceof ClassicLayersTree) {
			if (currentLayersTree != null) {
				thematicsListeners.remove(currentLayersTree);
			}
			currentLayersTree = listener;
		}
		if (!thematicsListeners.contains(listener)) {
			thematicsListeners.add(listener);
		}
	}

	/**
	 * Remove a ThematicListener which is notified when a thema is added of
	 * removed.
	 * 
	 * @param listener
	 */

	public void removeThematicListener(ThematicListener listener) {
		thematicsListeners.remove(listener);
	}

	/**
	 * Notifies the thematic listeners that a {@link Thematic} was added, then
	 * asks for a legend update.
	 * 
	 * @param tv
	 *            the Thematic which was added.
	 */

	public void fireNewThematicAdded(Thematic tv) {
		for (ThematicListener tvl : thematicsListeners) {
			tvl.thematicAdded(tv);
		}
		fireNeedsLegendUpdate();
	}

	/**
	 * Invalidates the legend cache and notifies the layer listeners.
	 */
	public void fireNeedsLegendUpdate() {
		badLegendCache = true;
		for (LayerListener ll : layerListeners) {
			ll.layerUpdate();
		}
	}

	/**
	 * Notifies the thematic listeners that a {@link Thematic} was removed,
	 * then asks for a legend update.
	 * 
	 * @param tv
	 *            the Thematic which was removed.
	 */

	public void fireThematicRemoved(Thematic tv) {
		for (ThematicListener tvl : thematicsListeners) {
			tvl.thematicRemoved(tv);
		}
		fireNeedsLegendUpdate();
	}

	// //////////////////////////
	//
	// Initialization of the layer !!!!!!
	//
	// //////////////////////////

	/**
	 * Creates the objects whose class names are given as properties, and set
	 * parameters of the Thematic if they are given as properties.
	 * <p>
	 * initialize tvs ArrayList according to the visuNames property, this visu
	 * names listed in this property are used as key to get : <br>
	 * <ul>
	 * <li>[visuName].visuClassName giving the visuClassName of the visu to
	 * instantiate
	 * <li>[visuName].****** giving informations to the visu for instantiation
	 * process. it is a list of parameters for the visu given like:
	 * model.filename=theFileName.csv
	 * </ul>
	 * The property visuName.visuClassName gives the name of the concrete
	 * class of visu <br>
	 * A default visu is created, if ADD_DEFAULT_VISU_PROPERTY_STRING is true<br>
	 * 
	 * @param prefix
	 *            a String which should be prepended to a property key (if not
	 *            null or empty) in order to retrieve it.
	 * @param properties
	 *            a Properties instance to consult for this instance's
	 *            properties.
	 */
	@Override
	public void setProperties(String prefix, Properties properties) {
		super.setProperties(prefix, properties);
		Debug.message(classNameForDebug, "[ThematicDataDisplayLayer] setProperties");

		prefix = PropUtils.getScopedPropertyPrefix(prefix);

		// The raw visu set if
		addDefaultVisu = Util.isTrue(properties.getProperty(prefix + ADD_DEFAULT_VISU_PROPERTY_STRING, "true"));

		// The list of the visuNames
		String vNames[] = properties.getProperty(prefix + visuNamesPropertyString, "").split("[ \t]");

		// Initialize tvs ArrayList according to the vNames property, each
		// visuName listed in this property are used as a key for
		// the getVisuPrefix Properties, they contain the visuClassName to
		// instantiate, and the other will be used for initialisation
		for (int i = 0; i < vNames.length; i++) {
			String visuPrefix = PropUtils.getScopedPropertyPrefix(prefix + vNames[i]);
			String visuClassName = properties.getProperty(visuPrefix + visuClassNamePropertyString, "");
			if ("".equals(visuClassName)) {
				Debug.error("### [ThematicDataDisplayLayer] No visuClassName specified for visu" + i + " "
						+ visuPrefix + " " + visuClassNamePropertyString);
			} else {
				Thematic tv = addNewThematicVisu(visuClassName, vNames[i]);
				tv.setProperties(visuPrefix, properties);
				fireNewThematicAdded(tv);
			}
		}
		// The list of addable visu prperties
		if (properties.getProperty(prefix + addableVisuNamesPropertyString, "").equals("")) {
			addableVisuClassDescription = null;
		} else {
			String[] addableVisu = properties.getProperty(prefix + addableVisuNamesPropertyString, "").split("[ \t]");
			addableVisuClassDescription = new ClassDescription[addableVisu.length];
			for (int i = 0; i < addableVisu.length; i++) {
				String visuPrefix = PropUtils.getScopedPropertyPrefix(prefix + addableVisu[i]);
				String visuClassName = properties.getProperty(visuPrefix + visuClassNamePropertyString, "");
				String visuPrettyName = properties.getProperty(visuPrefix + visuPrettyNamePropertyString, "");
				String visuIcon = properties.getProperty(visuPrefix + visuIconPropertyString, "");
				addableVisuClassDescription[i] = new ClassDescription(visuPrettyName, visuClassName, visuIcon);
			}
		}
		setSmooth(PropUtils.booleanFromProperties(properties, prefix + smoothPropertyString, false));
		// Initialize the Default Raw Visu.

		if (tvs.isEmpty() && !vNames[0].equals("##") && addDefaultVisu) {
			addDefaultThematics(properties);
		}
		if (autoPalette) {

			autoPalette = false;
		}

		// Gestures is default mouse mode.
		setMouseModeIDsForEvents(new String[] { "Gestures" });
		setConsumeEvents(false);
	}

	protected void addDefaultThematics(Properties props) {
		String defaultName = i18n.get(Raw.class, "raw", "raw");
		Thematic rawTv = addNewThematicVisu("fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Raw",
				defaultName);
		rawTv.setProperties(defaultName, props);
		fireNewThematicAdded(rawTv);
	}

	/**
	 * Store the attributes settings in a Properties object. Subclasses should
	 * override this and add their properties to the Properties object given them
	 * in the arguments if they want to save their settings. In order to
	 * preserve settings for this instance, it's best to prepend the properties
	 * keys with getPrefix(), which is set by the properties set method.
	 * <p>
	 * Store the visu prefixes names in a visuName property separated by space,
	 * format visuName0 visuName2 visuName3...<br>
	 * Also store the default's Raw Visu on/off by ADD_DEFAULT_VISU_PROPERTY_STRING.
	 * 
	 * @param properties
	 *            a Properties object to store the settings into. If a
	 *            Layer is a container for other layers, and wants to include
	 *            all of its children's properties, they should be put into
	 *            their own namespaces, so that they don't collide.
	 * @return Properties object containing the settings of the object
	 */
	@Override
	public Properties getProperties(Properties properties) {
		properties = super.getProperties(properties);
		String prefix = PropUtils.getScopedPropertyPrefix(this);

		String visuNames = "";
		// Save the name of all the visuaization Systems, and remember the name
		// of the visu to build the graph : the prefix.
		int i = 0;
		properties.put(prefix + ADD_DEFAULT_VISU_PROPERTY_STRING, new Boolean(addDefaultVisu).toString());

		// Each thematic is saved under "visu" plus its index, and the name is put in front of the
		// list, so three thematics give "visu2 visu1 visu0 ". Because addNewThematicVisu inserts
		// at index 0, reading that list back in setProperties rebuilds tvs as visu0, visu1, visu2,
		// the same order as saved.
		for (Thematic tv : tvs) {
			String tvPrefix = "visu" + i++;
			visuNames = tvPrefix + " " + visuNames;
			properties = tv.getProperties(prefix + tvPrefix + ".", properties);
		}
		properties.put(prefix + smoothPropertyString, String.valueOf(smooth));
		properties.put(prefix + visuNamesPropertyString, visuNames);
		return properties;
	}

	@Override
	public Properties getPropertyInfo(Properties list) {
		list = super.getPropertyInfo(list);
		PropUtils.setI18NPropertyInfo(i18n, list, ThematicDataDisplayLayer.class, ADD_DEFAULT_VISU_PROPERTY_STRING,
				"Add a Default Visu", "A Raw Visu will be provided",
				"fr.lorvetor.openmap.util.propertyEditor.CheckBoxPropertyEditor");

		list.put("initProperties",
				list.get("initProperties") + " " + ADD_DEFAULT_VISU_PROPERTY_STRING);
		return list;
	}

	/**
	 * Returns the first, if any, constructor with signature
	 * (ThematicDataDisplayLayer, String)
	 * 
	 * @param className
	 * @return
	 * @throws ClassNotFoundException
	 */
	private Constructor getVisuConstructor(String className) throws ClassNotFoundException {

		Class cls = Class.forName(className);
		for (Constructor c : cls.getConstructors()) {
			Type[] params = c.getGenericParameterTypes();
			// Parameter types must match exactly. A public constructor taking a subclass of
			// ThematicDataDisplayLayer, or any supertype of String, is not found. Only public
			// constructors are searched.
			if (params.length == 2 && params[0] == ThematicDataDisplayLayer.class && params[1] == String.class) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Instantiate a Thematic visu after its classe name. A Raw visu is used if
	 * the instantiation fails.
	 * 
	 * @param visuClassName
	 *            Name of the visu class for instantiation such as :
	 *            fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Raw
	 * @param visuName
	 *            Name of the visu given by the user, usualy the name
	 *            used in the palette, and in property name as a
	 *            prefix to store its properties
	 */

	public Thematic addNewThematicVisu(String visuClassName, String visuName) {

		Thematic tv = null;

		try {
			// getVisuConstructor returns null when the class has no matching constructor. The
			// resulting NullPointerException is caught below, like any reflection failure, and the
			// visu falls back to Raw.
			tv = (Thematic) getVisuConstructor(visuClassName).newInstance(this, visuName);

			if (tv.useSharedGraphics()) {
				nbThematicWhichSharedGraphics++;
			}
			// The thematic's mouse listener is put at index 0, so the newest thematic is offered
			// each mouse event before older ones and before the layer's interpreter.
			addMapMouseListener(0, tv.getMapMouseListener());
		} catch (Exception e) {
			Debug.error("### [ThematicDataDisplayLayer] *** construction failure for " + visuClassName);
			e.printStackTrace();
			if (e.getCause() != null) {
				System.err.print("Caused by ");
				e.getCause().printStackTrace();
			}

			// This Raw fallback skips the shared-graphics count and the mouse-listener
			// registration done in the try block.
			tv = new Raw(this, visuName);
		}
		// New thematics always go to the front of tvs, so the most recent one is index 0.
		// generateGraphics, getLegend and the mouse listener order all depend on this.
		tvs.add(0, tv);
		Debug.message("ThematicDataDisplayLayer", this + " after addNewThematicVisu(" + visuClassName + ", " + visuName
				+ ") " + tvs);
		return tv;
	}

	/**
	 * Deletes a Thematic visu and fires an event that the Thematic was
	 * removed.
	 */
	public boolean deleteThematicVisu(Thematic tv) {
		if (tv == null) {
			return false;
		}
		if (tv.useSharedGraphics()) {
			nbThematicWhichSharedGraphics--;
		}
		boolean b = tvs.remove(tv);
		removeMapMouseListener(tv.getMapMouseListener());
		if (configPanel != null) {
			// The configuration panel keys each thematic GUI by the string of its hashCode.
			configPanel.removeThematicGUI(String.valueOf(tv.hashCode()));
		}
		fireThematicRemoved(tv);

		return b;
	}

	/**
	 * Deletes the visu at the given index.
	 */
	public void deleteThematicVisu(int index) {
		// This only removes the entry from tvs. The shared-graphics counter, mouse listener,
		// configuration panel and thematic listeners are not updated.
		tvs.remove(index);
	}

	public synchronized void moveDownThematicVisu(Thematic tv) {
		// indexOf gives -1 for a thematic not in tvs. That passes the first-index guard below, and
		// remove(-1) throws IndexOutOfBoundsException.
		moveDownThematicVisu(tvs.indexOf(tv));
	}

	public synchronized void moveUpThematicVisu(Thematic tv) {
		moveUpThematicVisu(tvs.indexOf(tv));
	}

	public synchronized void moveUpThematicVisu(int index) {

		Debug.message("ThematicDataDisplayLayer", this + " before moveDownThematicVisu(" + index + ") " + tvs);
		// Index 0 is already the front position, so moving up is a no-op there.
		if (index == 0) {
			return;
		}
		Thematic tv = tvs.remove(index);

		tvs.add(index - 1, tv);
		refreshGraphicsAndGUI();
		Debug.message("ThematicDataDisplayLayer", this + " after moveDownThematicVisu(" + index + ") " + tvs);
	}

	public synchronized void moveDownThematicVisu(int index) {
		Debug.message("ThematicDataDisplayLayer", this + " before moveUpThematicVisu(" + index + ") " + tvs);
		// The last index is already the back position, so moving down is a no-op there.
		if (index == tvs.size() - 1) {
			return;
		}
		Thematic tv = tvs.remove(index);
		tvs.add(index + 1, tv);
		refreshGraphicsAndGUI();
		Debug.message("ThematicDataDisplayLayer", this + " after moveUpThematicVisu(" + index + ") " + tvs);
	}

	// //////////////////////////
	//
	// Management of graphics
	//
	// //////////////////////////
	/**
	 * Generates the graphics of every visible Thematic, the last one of the
	 * list first.
	 */
	@Override
	public synchronized OMGraphicList generateGraphics() {
		try {
			Debug.message(classNameForDebug, this + " generateGraphics() " + tvs);
			Projection proj = getProjection();
			OMGraphicList omgraphics = new OMGraphicList();
			omgraphics.setTraverseMode(0);
			// When the iterator is missing or not ready, or there is no projection, an empty list
			// is returned rather than null. Only an exception produces null.
			if ((dataStorageIterator == null) || !dataStorageIterator.isReady()) {
				return omgraphics;
			}

			if (proj == null) {
				return omgraphics;
			}
			initCurrentProjBB();
			dataStorageIterator.setProjection(proj);
			int nbOMG = 0;

			Debug.message(classNameForDebug, getPropertyPrefix() + "generateGraphics()");
			// Thematics are visited from the last index to index 0, so the newest thematic (index
			// 0) is added to the list last.
			for (int i = tvs.size() - 1; i >= 0; i--) {
				Thematic tv = tvs.get(i);
				if (tv.isVisible()) {
					// Every thematic reads the shared iterator from the start, so it has to be
					// rewound before each one.
					dataStorageIterator.reset();
					OMGraphicList omgl = tv.getGraphics(dataStorageIterator, proj);

					if ((omgl != null) && !omgl.isEmpty()) {
						omgl.setAppObject(new XMLAppObject(tv.getTypeName() + ":" + tv.getName()));
						omgraphics.add(omgl);
						nbOMG += omgl.size();
					}
				}
			}

			Debug
					.message(classNameForDebug, this + " using " + omgraphics.size() + " visu layers made of " + nbOMG
							+ " objects.");

			return omgraphics;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Find the top-most visible Thematic that uses shared graphics and mark it
	 * needs to regenerate its graphic cache.
	 * 
	 * @see Thematic#useSharedGraphics()
	 */

	public void aSharedGraphicsThematicHasChanged() {
		Thematic topVisibleShared = null;
		for (Thematic tv : tvs) {
			// The null check keeps the first match, so the thematic nearest index 0 that is
			// visible and uses shared graphics is the one invalidated.
			if (tv.isVisible() && tv.useSharedGraphics() && (topVisibleShared == null)) {
				topVisibleShared = tv;
			}
		}
		if (topVisibleShared != null) {
			topVisibleShared.setBadCache(true);
		}

	}

	// //////////////////////////
	//
	// GUI
	//
	// //////////////////////////

	/**
	 * Palette containing all the tabs of the layer.
	 */
	protected SimplePalette box = null;
	/**
	 * Configuration panel of the thematic layer.
	 */
	protected ThematicPalette configPanel = null;

	protected JPanel dsGUI = new JPanel();
	private BoundingBox eastCurrentProjBB;
	private BoundingBox westCurrentProjBB;

	/**
	 * Call by the LayersPanel in display all the GUI.
	 * 
	 * @return the palette that contains the entire GUI, or null if no palette
	 *         is created
	 */
	@Override
	public java.awt.Component getGUI() {
		Debug.message("ThematicDataDisplayLayer", this + " ThematicDataDisplayLayer.getGUI()");

		if (!createPalette) {
			return null;
		}
		if ((dataStorageIterator == null) || !dataStorageIterator.isReady()) {
			Debug.message(classNameForDebug, this + "DataStorageIterator is null or not ready"
					+ dataStorageIterator);
		}
		// The palette is built once and the same instance is returned afterwards. Later data
		// storage changes go through refreshGUI and refreshDSGUI.
		if (box == null) {
			// Creation of the box that contents all the info tabs
			box = new SimplePalette();
			// Creation of the thematic panel
			if (configPanel == null) {
				configPanel = new ThematicPalette(this, dataStorageIterator);
			}
			JPanel panCard = new JPanel(new CardLayout());

			// Source Data panel.
			// Creation of SourcedataTab .
			JPanel panSource = new JPanel(new BorderLayout());
			// The card names "pansource" and "editor" must match the names passed to
			// CardLayout.show in the button actions below.
			panCard.add(panSource, "pansource");

			// Creation of editor panel.

			JPanel editorPan = new JPanel();
			JPanel wrapEditor = new JPanel();
			wrapEditor.add(editorPan);
			panCard.add(new JScrollPane(wrapEditor), "editor");
			editorPan.setLayout(new BorderLayout());

			// The editor for choosing the data storage type
			// and its options.
			final Inspector inspector = new Inspector();
			Component component = DataStoragePropertyEditor.createPropertyGuiWithoutDefaultButtons(this, inspector);
			JButton ok = new JButton(i18n.get(ThematicDataDisplayLayer.class, "applyDS", "apply"));
			ok.setToolTipText(i18n.get(ThematicDataDisplayLayer.class, "applyDS", 3,
					"Apply the data storage modifications."));
			ok.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					int n = JOptionPane.showConfirmDialog(editorPan, i18n.get(ThematicDataDisplayLayer.class, "dialog",
							"If you continue, the current data storage will be deleted. Do you wish to continue ?"),
							i18n.get(ThematicDataDisplayLayer.class, "dialog.title", "Warning"),
							JOptionPane.YES_NO_OPTION);
					if (n == JOptionPane.YES_OPTION) {
						// Applying replaces the current data storage with the one described by the
						// inspector, then rebuilds the GUI and the graphics.
						setProperties(inspector.collectProperties());
						refreshGUI();
						refreshGraphicsAndGUI();
						CardLayout cl = (CardLayout) panCard.getLayout();
						cl.show(panCard, "pansource");
					}
				}
			});
			JButton cancel = new JButton(i18n.get(ThematicDataDisplayLayer.class, "cancel", "cancel"));
			cancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					CardLayout cl = (CardLayout) panCard.getLayout();
					cl.show(panCard, "pansource");
				}
			});
			JPanel buttonsPan = new JPanel();
			buttonsPan.add(ok);
			buttonsPan.add(cancel);
			editorPan.add(component, BorderLayout.CENTER);
			editorPan.add(buttonsPan, BorderLayout.SOUTH);

			// the tool bar above
			JToolBar toolBar = new JToolBar();
			toolBar.setFloatable(false);
			final JButton editorButton = new JButton(Util.loadIcon("testRecycle.png"));
			editorButton.setToolTipText(i18n.get(ThematicDataDisplayLayer.class, "changeDS", 3,
					"Change data storage while keeping current representation."));
			editorButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					CardLayout cl = (CardLayout) panCard.getLayout();
					cl.show(panCard, "editor");
				}
			});

			final JButton gmlExportButton = new JButton(Util.loadIcon("export.png"));
			gmlExportButton.setToolTipText(i18n.get(ThematicDataDisplayLayer.class, "gmlExport",
					3, "GML Data export"));
			gmlExportButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					String gmlFile = ThemaMapFileChooserManager.dataSaveDialog("");
					if ((gmlFile == null) || (gmlFile.length() == 0)) {
						return;
					}
					// The second argument is true only when the chosen file name ends with "z". An
					// empty or cancelled choice writes nothing.
					GMLWriter writer = new GMLWriter(gmlFile, gmlFile.matches(".*z$"));
					dataStorageIterator.getDataStorage().write(writer);
				}
			});
			final JButton csvExportButton = new JButton(Util.loadIcon("exportCSV.png"));
			csvExportButton.setToolTipText(i18n.get(ThematicDataDisplayLayer.class, "csvExport",
					3, "CSV Data export"));
			csvExportButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					String csvFile = ThemaMapFileChooserManager.csvSaveDialog("");
					if ((csvFile == null) || (csvFile.length() == 0)) {
						return;
					}
					CSVWriter writer = new CSVWriter(csvFile, csvFile.matches(".*z$"));

					dataStorageIterator.getDataStorage().write(writer);
				}
			});

			toolBar.add(editorButton);
			toolBar.addSeparator();
			toolBar.addSeparator();
			toolBar.add(gmlExportButton);
			toolBar.add(csvExportButton);
			toolBar.addSeparator();
			toolBar.addSeparator();
			AdaptorButtonArray adp = new AdaptorButtonArray(this);
			JComponent[] buttons = adp.getButtons();
			for (int i = 0; i < buttons.length; i++) {
				toolBar.add(buttons[i]);
			}
			toolBar.addSeparator();
			toolBar.addSeparator();
			toolBar.add(adp.getRemoveAdaptorButton());

			// -------------------------------------------------------------------------
			// main panel under the tool bar.
			dsGUI.setBorder(BorderFactory.createTitledBorder(i18n.get(ThematicDataDisplayLayer.class,
					DS_TAB_CURRENT_PROPERTY_NAME, "Current settings")));
			if (dataStorageIterator.getGUI() != null) {
				dsGUI.add(dataStorageIterator.getGUI());
			}

			panSource.add(toolBar, BorderLayout.NORTH);
			JScrollPane scrollSource = new JScrollPane(dsGUI);

			// Data and Filtering panel.
			// Creating tab with the data and update tab.

			panData = new JPanel(new CardLayout());
			JPanel panTable = new JPanel(new BorderLayout());
			JPanel panFormat = new JPanel(new BorderLayout());
			JPanel ptopd = new JPanel(new BorderLayout());
			JPanel ptopf = new JPanel(new BorderLayout());

			JButton bFormat = new JButton("Formatter les données");
			bFormat.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {
					CardLayout cl = (CardLayout) panData.getLayout();
					cl.show(panData, "format");

				}
			});

			JButton bData = new JButton("voir les données");
			bData.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {
					CardLayout cl = (CardLayout) panData.getLayout();
					cl.show(panData, "data");

				}
			});

			ptopd.add(bFormat, BorderLayout.EAST);
			ptopf.add(bData, BorderLayout.EAST);

			if (dataStorageIterator.getDataGUI() != null) {
				panTable.add(dataStorageIterator.getDataGUI(), BorderLayout.CENTER);
			}
			panFormat.add(ptopf, BorderLayout.NORTH);
			panData.add("data", panTable);

			panSource.add(scrollSource);

			// Creation of the source panel.
			MovableBoxesContainer mbcs = new MovableBoxesContainer(1);
			sourceMovableTab = new MovableBox(i18n.get(this,
					DS_TAB_PROPERTY_NAME, "Data Source")
					+ " - " + getName(), i18n.get(this, DS_TAB_PROPERTY_NAME, "Data Source"),
					ThemaMapPanel.transferHandler, box.getTabs());
			mbcs.addElement(sourceMovableTab);
			box.getTabs().addTab("", mbcs);
			sourceMovableTab.add(panCard);

			// The showAt indices 0, 1 and 2 follow the order in which the source, data and visu
			// tabs are added.
			sourceMovableTab.showAt(0);
			mbcs.updateGUI();

			// Creation of the data panel.
			MovableBoxesContainer mbcd = new MovableBoxesContainer(1);
			dataMovableTab = new MovableBox("", "", ThemaMapPanel.transferHandler, box.getTabs());

			String records = dataStorageIterator.getDataStorage().getDescription();
			dataMovableTab.setNames(i18n.get(this, DATA_TAB_PROPERTY_NAME, "Data") + " - " + getName() + " "
					+ records, i18n.get(this, DATA_TAB_PROPERTY_NAME, "Data") + " " + records);
			mbcd.addElement(dataMovableTab);
			box.getTabs().addTab("", mbcd);
			dataMovableTab.add(panData);
			dataMovableTab.showAt(1);
			mbcd.updateGUI();

			// Creation of the visualisation panel
			if (dataStorageIterator.getDataGUI() != null) {
				MovableBoxesContainer mbcv = new MovableBoxesContainer(1);
				visuMovableTab = new MovableBox(i18n.get(this, VISU_TAB_PROPERTY_NAME, "Visu Configuration") + " - "
						+ getName(), i18n.get(this, VISU_TAB_PROPERTY_NAME, "Visu Configuration"),
						ThemaMapPanel.transferHandler, box.getTabs());
				mbcv.addElement(visuMovableTab);
				box.getTabs().addTab("", mbcv);
				visuMovableTab.add(configPanel);
				visuMovableTab.showAt(2);
				mbcv.updateGUI();
			}
			// Tab area where detached boxes can be dropped back.
			int tdaIndex = box.getTabs().getTabCount();
			box.getTabs().add(new JPanel());
			box.getTabs().setComponentAt(tdaIndex, null);
			DropTabArea tda = new DropTabArea(ThemaMapPanel.transferHandler, box.getTabs());
			box.getTabs().setTabComponentAt(tdaIndex, tda);

			// Selects each tab in turn
			for (int i = 0; i < box.getTabs().getTabCount() - 1; i++) {
				box.getTabs().setSelectedIndex(i);
			}

			// creation of the Tool Organizer
			// visuManager is the VisuManager allowing the editor instantiate
			// new Visu
			box.getTabs().add(new JPanel());
			// The visu manager tool and the refresh button are placed as tab components of empty
			// tabs.
			JComponent comp = ((ThematicPalette) configPanel).getVisuManager().asTool();
			comp.setBorder(BorderFactory.createEmptyBorder(0, 100, 0, 0));
			box.getTabs().setTabComponentAt(box.getTabs().getTabCount() - 1, comp);

			// adding the refresh button
			box.getTabs().add(new JPanel());
			box.getTabs().setTabComponentAt(box.getTabs().getTabCount() - 1, configPanel.getRefreshButton());

			box.getTabs().updateUI();
		}
		return box;
	}

	/**
	 * Update the GUI caused by a data storage modification.<br>
	 * This is not a simple re-fecth of the data.
	 */
	@Override
	protected synchronized void refreshGUI() {

		if ((dataStorageIterator != null) && (dataStorageIterator.getGUI() != null)) {
			// The palette, panData and configPanel are used without null checks, so getGUI must
			// have built them first. The palette is hidden during the rebuild and shown again at
			// the end.
			box.setVisible(false);

			// Once the data storage iterator get is gui, this is the same
			// element that is used.
			// This is only true here, not in the refreshDSGUI().
			if (dataStorageIterator.getDataGUI() != null) {
				panData.removeAll();
				panData.add(dataStorageIterator.getDataGUI(), BorderLayout.CENTER);
			}
			// again the same element
			configPanel.setDataStorageIterator(dataStorageIterator);

			// this action may change col names of the selected rows.
			for (Thematic tv : tvs) {
				tv.refreshGUI(dataStorageIterator);
			}
			dsGUI.removeAll();
			dsGUI.add(dataStorageIterator.getGUI());
			dsGUI.updateUI();

			box.setVisible(true);
		}
	}

	/**
	 * Update the GUI while keeping all the informations not dependent on the
	 * {@link DataStorageIterator}
	 */
	@Override
	protected void refreshDSGUI() {
		if ((dataStorageIterator != null) && (dataStorageIterator.getGUI() != null)) {
			// Before getGUI has built the palette there is nothing to refresh.
			if (box == null) {
				return;
			}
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

	/**
	 * Remove the source, data and visu boxes from their containers.
	 */
	public void removeGUI() {
		removeBox(sourceMovableTab);
		removeBox(dataMovableTab);
		removeBox(visuMovableTab);
	}

	private void removeBox(MovableBox b) {
		if (b == null) {
			return;
		}
		if (b.isExternalized()) {
			b.getParentFrame().dispose();
		} else {
			b.getParentBoxContainer().removeElement(b);
			b.getParentBoxContainer().updateGUI();
		}
	}

	@Override
	public void refreshGraphicsAndGUI() {
		Debug.message(classNameForDebug, this + "refreshGraphics() ==>");
		super.refreshGraphics();

		Debug.message(classNameForDebug, this + "refreshGraphics() <==");
	}

	/**
	 * Refreshes the interactive Thematics whose cache is invalid, then the
	 * graphics of the layer.
	 */
	public void refreshInteractiveAndBadCacheTVS() {

		for (Thematic tv : tvs) {
			if (tv.isInteractiveAndBadCache()) {
				tv.refreshGUI(dataStorageIterator);
				tv.refresh();
			}
		}
		super.refreshGraphics();

	}

	/**
	 * @see Refreshable#refreshInteractiveGraphics()
	 */
	@Override
	public void refreshInteractiveGraphics() {
		Debug.message(classNameForDebug, this + "repaint() ==>");
		Debug.message(classNameForDebug, this + "repaint() <==");
	}

	public boolean isReady() {
		// Every thematic must be ready; an empty layer counts as ready.
		boolean ready = true;
		for (Thematic tv : tvs) {
			if (!tv.isReady()) {
				ready = false;
			}
		}
		return ready;
	}

	/**
	 * Hook for computing the bounding boxes of the current projection; does
	 * nothing.
	 */
	public void initCurrentProjBB() {

	}

	/**
	 * Check if a BBox overlaps with the current projection boundaries.
	 * Returns true as well when the BBox or the projection boundaries are
	 * unknown.
	 * 
	 * @param bb
	 *            the BBox to check against the current projection.
	 * @return true if the BBox is known to be within the current projection
	 *         or if it can't be determined.
	 */
	public boolean overlapsCurrentProjBB(BoundingBox bb) {
		// This returns false only when bb and both projection boxes are known, and neither box
		// intersects bb. Any null counts as overlapping.
		return (bb == null)
				|| (westCurrentProjBB == null)
				|| westCurrentProjBB.intersects(bb)
				|| (eastCurrentProjBB == null)
				|| eastCurrentProjBB.intersects(bb);
	}

	/**
	 * request a repaint of Layer with a specific rendering graphics object,
	 * then renders the interactive graphics of the visible Thematics.
	 * 
	 * @param g
	 *            a Graphics object to render with. It is already translated
	 *            to the way the Layer wants it rendered.
	 */
	@Override
	public void paint(Graphics g) {
		Projection projection = getProjection();

		// Without a projection, nothing is painted, not even the superclass graphics.
		if (projection == null) {
			return;
		}
		// Interactive graphics are generated against the current projection and drawn after the
		// layer's own graphics, so they appear on top.
		super.paint(g);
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

	/**
	 * ProjectionListener inteface method - refreshes the graphics when the
	 * projection is set.
	 */
	public void projectionChanged(ProjectionEvent pe) {
		Projection proj = setProjection(pe);
		// setProjection gives null when the projection did not change, so graphics are only
		// regenerated for a real change.
		if (proj != null) {
			// non seulement il faut que gen graphiques
			// il faut que ça soit affiché
			refreshGraphicsAndGUI();
		}
		fireStatusUpdate(8359);
	}

	@Override
	public void dataStorageEvent(DataStorage source) {
		Debug.message("ThematicDataDisplayLayer", this + " caught a dataStorage event from " + source);

		// Every thematic cache is invalidated before the refresh, so nothing is drawn from data
		// that predates the event.
		for (Thematic tv : tvs) {
			tv.setBadCache(true);
			tv.dataStorageEvent(source);
		}
		refreshGraphicsAndGUI();
		if (dataMovableTab != null) {
			// For example, 120 records give the suffix " 120 line(s)" in the default language.
			String records = " " + source.getCount() + " " + i18n.get(this, "lines", "line(s)");
			dataMovableTab.setNames(i18n.get(this, DATA_TAB_PROPERTY_NAME, "Data") + " - " + getName()
					+ records, i18n.get(this, DATA_TAB_PROPERTY_NAME, "Data") + records);
		}
	}

	/**
	 * Method to get the {@link DataStorageIterator} that is the control point
	 * all the thematics layers interrogate to get their data.
	 * 
	 * @return the DataStorageIterator
	 */
	@Override
	public DataStorageIterator getDataStorageIterator() {
		return dataStorageIterator;
	}

	/**
	 * Get the MapMouseListener that groups the listeners of the Thematics.
	 * When mouse modes are set, the layer's own interpreter is added to it.
	 * 
	 * @return
	 * @see com.bbn.openmap.Layer#getMapMouseListener()
	 */
	@Override
	public synchronized MapMouseListener getMapMouseListener() {
		if (getMouseModeIDsForEvents() != null) {
			// The superclass listener is cast to StandardMapMouseInterpreter, so it must be of
			// that type whenever mouse modes are set. It is added to the group only once.
			StandardMapMouseInterpreter smmi = (StandardMapMouseInterpreter) super.getMapMouseListener();
			smmi.setMouseTimerInterval(10);
			if (!(thematicMapMouseListener.containsMouseListener(smmi))) {
				thematicMapMouseListener.addMapMouseListener(smmi);
			}
		}
		return thematicMapMouseListener;
	}

	public synchronized MapMouseInterpreter getMouseEventInterpreter() {
		// The interpreter is created once and only when mouse modes are set; otherwise the current
		// one, possibly null, is returned.
		if (getMouseModeIDsForEvents() != null && (mouseEventInterpreter == null)) {
			setMouseEventInterpreter(new TMMapMouseInterpreter(this));
		}
		return mouseEventInterpreter;
	}

	/**
	 * Add a MapMouseListener to the thematicMapMouseListener. The MouseListeners are
	 * notified in the order they were added.
	 * 
	 * @param m
	 */
	public void addMapMouseListener(MapMouseListener m) {
		// A listener that is already in thematicsListeners is not added to the mouse listener
		// group.
		if ((m != null) && (!thematicsListeners.contains(m))) {
			thematicMapMouseListener.addMapMouseListener(m);
		}
	}

	/**
	 * Add a MapMouseListener to the thematicMapMouseListener, at a particular
	 * index. The MouseListeners are notified in the order they were added.
	 * 
	 * @param index
	 *            the index to add the listener at.
	 * @param m
	 *            the MapMouseListener to add.
	 */
	public void addMapMouseListener(int index, MapMouseListener m) {
		if (m != null) {
			thematicMapMouseListener.addMapMouseListener(index, m);
		}
	}

	/**
	 * @param ll
	 */
	public void addLayerListener(LayerListener ll) {
		if (!layerListeners.contains(ll)) {
			layerListeners.add(ll);
		}
	}

	public void removeLayerListener(LayerListener ll) {
		layerListeners.remove(ll);
	}

	/**
	 * Remove a MapMouseListener from the thematicMapMouseListener.
	 * 
	 * @param m
	 */
	public void removeMapMouseListener(MapMouseListener m) {
		if (m != null) {
			thematicMapMouseListener.removeMapMouseListener(m);
		}
	}

	/**
	 * MapMouseListener that forwards the mouse events to the listeners of the
	 * Thematics and of the layer.
	 */
	private ThematicMapMouseListener thematicMapMouseListener = new ThematicMapMouseListener();

	/**
	 * Method to get the legend for the Layer. The ThematicDataDisplayLayer
	 * gathers the legends of all its visible Thematics. When the
	 * {@link LegendLayer} changes, the legend cache is marked as bad; the
	 * inner legends are always rebuilt.
	 * 
	 * @return the OMResizeableGraphicList holding the legends of the visible
	 *         Thematics.
	 */
	@Override
	public OMResizeableGraphicList getLegend(LegendLayer legendLayer) {
		if (currentLegendLayer != legendLayer) {
			badLegendCache = true;
			currentLegendLayer = legendLayer;
		}

		// Only thematics visible at the latest call stay in legendsTv. setLegendProperties and
		// getLegendProperties therefore cover just those.
		legendsTv.clear();// Forces the redraw of each visible Thematic Legends.

		omLegendsTv = new OMResizeableGraphicList(this, legendLayer.getMouseControlPointsListener(), getName());
		omLegendsTv.setGuiOrientation(SwingConstants.HORIZONTAL);
		// This is called on every getLegend, but addLayerListener ignores duplicates, so each
		// LegendLayer is registered once.
		addLayerListener(legendLayer);
		for (Thematic tv : tvs) {
			if (!tv.isVisible()) {
				continue;
			}
			OMResizeableGraphic omLegend = tv.getLegend(legendLayer, legendLayer.getMouseControlPointsListener());
			if (omLegend == null) {
				continue;
			}
			legendsTv.put(tv, omLegend);
			omLegendsTv.add(omLegend);
		}
		badLegendCache = false;
		return omLegendsTv;
	}

	/**
	 * If a Visu is added, we don't know if it is visible or not, but the
	 * badLegendCache field will have the good value (true) which will force
	 * the {@link LegendableLayer} to re-fetch the legend.
	 * 
	 * @see ThematicListener#thematicAdded(Thematic)
	 */
	@Override
	public void thematicAdded(Thematic thema) {
		badLegendCache = true;
		fireNeedsLegendUpdate();
	}

	/**
	 * Change in a {@link Thematic} such as a changement in visibility,
	 * colour...
	 * 
	 * @see ThematicListener#thematicChanged(Thematic)
	 */
	@Override
	public void thematicChanged(Thematic thema) {
		badLegendCache = true;
		fireNeedsLegendUpdate();
	}

	@Override
	public void thematicRemoved(Thematic thema) {
		badLegendCache = true;
		fireNeedsLegendUpdate();
	}

	/**
	 * The layer name with all the spaces replaced by underscores _.
	 * 
	 * @return the name without spaces.
	 */
	public String getNameForPrefixProperties() {
		// For example, "Land use" becomes "Land_use", so the name can serve as one segment of a
		// property key.
		return getName().replace(" ", "_");
	}

	@Override
	public void setLegendProperties(String prefix, Properties properties) {
		String name = getNameForPrefixProperties();
		for (Map.Entry<Thematic, OMResizeableGraphic> currentEntry : legendsTv.entrySet()) {
			OMResizeableGraphic omLegend = currentEntry.getValue();
			Thematic tv = currentEntry.getKey();
			// Key example: prefix "leg.", layer "Land use" and a thematic whose prefix name is T
			// give "leg.Land_use.T".
			omLegend.setProperties(prefix + name + "." + tv.getNameForPrefixProperties(), properties);
		}
	}

	@Override
	public Properties getLegendProperties(String prefix, Properties properties) {
		String name = getNameForPrefixProperties();
		for (Map.Entry<Thematic, OMResizeableGraphic> currentEntry : legendsTv.entrySet()) {
			OMResizeableGraphic omLegend = currentEntry.getValue();
			Thematic tv = currentEntry.getKey();
			properties = omLegend.getProperties(prefix + name + "." + tv.getNameForPrefixProperties(), properties);
		}
		return properties;
	}

	/**
	 * Inner Class grouping the {@link MapMouseListener}s of the Thematics and
	 * of the layer.
	 * 
	 */
	public class ThematicMapMouseListener implements MapMouseListener {

		ArrayList<MapMouseListener> mouseListeners = new ArrayList<MapMouseListener>();

		/**
		 * Adds a new MapMouseListener to the end of the list.
		 * 
		 * @param m
		 *            MapMouseListener to add.
		 */
		public void addMapMouseListener(MapMouseListener m) {
			mouseListeners.add(m);
		}

		/**
		 * Adds a new MapMouseListener in a specific position in the list.
		 * 
		 * @param index
		 *            index of the position to add the listener.
		 * 
		 * @param m
		 *            MapMouseListener to add.
		 */
		public void addMapMouseListener(int index, MapMouseListener m) {
			mouseListeners.add(index, m);
		}

		/**
		 * Removes the MapMouseListener from the list.
		 * 
		 * @param m
		 *            MapMouseListener to remove.
		 */
		public void removeMapMouseListener(MapMouseListener m) {
			mouseListeners.remove(m);
		}

		public boolean containsMouseListener(MapMouseListener mml) {
			return mouseListeners.contains(mml);
		}

		/**
		 * Return the modes for the mouse listener.
		 * 
		 * @return String[] with one element, the SelectMouseMode.modeID.
		 */
		public String[] getMouseModeServiceList() {
			return new String[] { SelectMouseMode.modeID };
		}

		/**
		 * FireEvent the {@link MapMouseEvent}, returns true if the Event
		 * should be consumed.
		 * 
		 * @param e
		 * @return boolean wether or not the event should be consumed.
		 */
		@Override
		public boolean mousePressed(MouseEvent e) {
			// Pressed, released, dragged and moved events stop at the first listener that consumes
			// them. Listeners later in the list then never see the event.
			for (MapMouseListener m : mouseListeners) {
				if (m.mousePressed(e)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * FireEvent the {@link MapMouseEvent}, returns true if the Event
		 * should be consumed.
		 * 
		 * @param e
		 * @return boolean wether or not the event should be consumed.
		 */
		@Override
		public boolean mouseReleased(MouseEvent e) {
			for (MapMouseListener m : mouseListeners) {
				if (m.mouseReleased(e)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * FireEvent the {@link MapMouseEvent} to every listener; the event is
		 * never consumed.
		 * 
		 * @param e
		 * @return false.
		 */
		@Override
		public boolean mouseClicked(MouseEvent e) {
			// Click, enter and exit events go to every listener whatever they return, and clicks
			// are never reported as consumed.
			for (MapMouseListener m : mouseListeners) {
				m.mouseClicked(e);
			}
			return false;
		}

		/**
		 * FireEvent the {@link MapMouseEvent} to every listener.
		 * 
		 * @param e
		 */
		@Override
		public void mouseEntered(MouseEvent e) {
			for (MapMouseListener m : mouseListeners) {
				m.mouseEntered(e);
			}
		}

		/**
		 * FireEvent the {@link MapMouseEvent} to every listener.
		 * 
		 * @param e
		 */
		@Override
		public void mouseExited(MouseEvent e) {
			for (MapMouseListener m : mouseListeners) {
				m.mouseExited(e);
			}
		}

		/**
		 * FireEvent the {@link MapMouseEvent}, returns true if the Event
		 * should be consumed.
		 * 
		 * @param e
		 * @return boolean wether or not the event should be consumed.
		 */
		@Override
		public boolean mouseDragged(MouseEvent e) {
			// The layer is repainted before dispatch, so interactive graphics follow a drag even
			// when a listener consumes it.
			repaint();
			for (MapMouseListener m : mouseListeners) {
				if (m.mouseDragged(e)) {
					return true;
				}
			}
			return false;
		}

		public void mouseMoved() {
		}

		/**
		 * FireEvent the {@link MapMouseEvent}, returns true if the Event
		 * should be consumed.
		 * 
		 * @param e
		 * @return boolean wether or not the event should be consumed.
		 */
		@Override
		public boolean mouseMoved(MouseEvent e) {
			for (MapMouseListener m : mouseListeners) {
				if (m.mouseMoved(e)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Get the mapBean for the thematic's map.
	 * 
	 * @return the map for this layer
	 */
	@Override
	public MapBean getMapBean() {
		BeanContext mapHandler = getBeanContext();
		if (mapHandler == null) {
			return null;
		}
		Iterator it = mapHandler.iterator();
		while (it.hasNext()) {
			Object o = it.next();
			if (o instanceof MapBean) {
				return (MapBean) o;
			}
		}
		return null;
	}

	public int getAppWindowWidth() {
		MapBean mb = getMapBean();
		return (mb == null) ? -1 : mb.getWidth();
	}

	public int getAppWindowHeight() {
		MapBean mb = getMapBean();
		return (mb == null) ? -1 : mb.getHeight();
	}

	public String getInfoText(OMGraphic omg) {
		Object o;
		if ((o = omg.getAttribute(VALUE)) != null) {
			if (o instanceof Number) {
				// Numbers are formatted in the default locale, so 1234.5 reads "1,234.5" with
				// English settings.
				NumberFormat df = NumberFormat.getNumberInstance();
				return df.format((Number) o);
			} else {
				return o.toString();
			}
		}
		return null;
	}

	/**
	 * Get the HTML text to display in a OMGraphic Tooltip
	 * 
	 * @param omg
	 *            the {@link OMGraphic}
	 * @return the OMGraphic's info text if available
	 */
	public String getToolTipTextFor(OMGraphic omg) {
		String infoText = getInfoText(omg);
		// The VALUE attribute takes priority over the data storage row.
		if (infoText != null) {
			return "<html><body>" + infoText + "</body></html>";
		}

		Object o;
		if ((o = omg.getAttribute(INDEX_IN_DS)) != null) {
			// As a side effect, showing a tooltip highlights the matching row in the data table.
			String s = dataStorageIterator.getDataStorage().getElementAtInHTML((Integer) o);
			highlightInDataTable((Integer) o);
			return s;
		}
		return "<html><body>NO DATA</body></html>";
	}

	/**
	 * Highlights the given row in the data table of the data storage.
	 * 
	 * @param index
	 */
	private void highlightInDataTable(int index) {
		dataStorageIterator.getDataStorage().highlightInDataTable(index);
	}

	/**
	 * gets the OMGraphic menu item before forwarding the event to
	 * SimpleDataDisplayLayer.
	 * 
	 * @see SimpleDataDisplayLayer#getItemsForOMGraphicMenu(OMGraphic)
	 */
	@Override
	public List<Component> getItemsForOMGraphicMenu(OMGraphic omg) {
		if (dataStorageIterator.getDataStorage() != null) {
			List<Component> items = dataStorageIterator.getDataStorage().getItemsForOMGraphicMenu(omg);
			if (items != null) {
				return items;
			}
		}
		return super.getItemsForOMGraphicMenu(omg);
	}

	public List<Component> getItemsForMapMenu(MapMouseEvent me) {
		if (dataStorageIterator.getDataStorage() != null) {
			List<Component> items = dataStorageIterator.getDataStorage().getItemsForMapMenu(me);
			if (items != null) {
				return items;
			}
		}
		// Unlike the OMGraphic menu, this does not fall back to the superclass and returns null
		// when the storage supplies no items.
		return null;
	}

	public String getMissingErrors() {
		return missingErrors;
	}

	/**
	 * Set the message of the errors due to missing resources.
	 */

	public void setMissingErrors(String missingErrors) {
		this.missingErrors = missingErrors;
	}

	public ArrayList<String> getVisuNames() {
		return visuNames;
	}

	public void setNeedsToRegenerateGraphics(boolean b) {
		for (Thematic tv : tvs) {
			tv.setBadCache(true);
		}
	}

	/**
	 * Get the ThematicPalette, creating it if needed.
	 * 
	 * @return
	 */
	public ThematicPalette getThematicPalette() {
		if (configPanel == null) {
			configPanel = new ThematicPalette(this, dataStorageIterator);
		}
		return configPanel;
	}

	/**
	 * Uses the animated data storage as the data of the layer.
	 */
	@Override
	public void animationAdded(MonoValuedFilterDataStorage ads) {
		setDataStorageIterator(new DataStorageIteratorAdapter(ads));
	}

	/**
	 * Removes the animation and restores the underlying data storage.
	 * 
	 */
	@Override
	public void animationRemoved(MonoValuedFilterDataStorage ads) {
		DataStorage ds = getDataStorageIterator().getDataStorage();
		// The current storage must be a RemovableDataStorage. It is replaced by the storage it
		// wraps, and listener titles are cleared.
		setDataStorageIterator(new DataStorageIteratorAdapter(((RemovableDataStorage) ds).removeItSelf()));

		for (LayerListener ll : layerListeners) {
			ll.titleUpdate("");
		}
	}

	/**
	 * Updates the title of the layer listeners with the current filter value.
	 */
	@Override
	public void animationChanged(MonoValuedFilterDataStorage ads) {
		// Title example: column "year" filtered on 2000 gives "year : 2000".
		String name = ads.getFilterColumnName() + " : " + ads.getFilterColumnValue();
		for (LayerListener ll : layerListeners) {
			ll.titleUpdate(name);
		}
	}

	public boolean isAnimated() {
		return getDataStorageIterator().getDataStorage() instanceof MonoValuedFilterDataStorage;
	}

	public ClassDescription[] getAddableVisuClassDescription() {
		return addableVisuClassDescription;
	}

	/**
	 * @param b
	 *            whether the graphics should be smoothed.
	 */
	public void setSmooth(boolean b) {
		smooth = b;// very easy : set a new rendering Policy
		RenderPolicy rp = null;
		// Smoothing uses StandardRenderPolicy; otherwise BufferedImageRenderPolicy is used. The
		// graphics are refreshed right away.
		if (b) {
			rp = new StandardRenderPolicy();
		} else {
			rp = new BufferedImageRenderPolicy(this);
		}
		setRenderPolicy(rp);
		refreshGraphics();
	}

	/**
	 * Reinitialize data, with no thematic created
	 */

	@Override
	public void purge() {

		super.purge();
		// The size is read once and element 0 is deleted each time, because each delete shrinks
		// the list. Walking get(i) upward would skip every other thematic.
		int size = this.getThematicArray().size();
		for (int i = 0; i < size; i++) {
			// Deleting through deleteThematicVisu(Thematic) keeps the shared-graphics counter,
			// mouse listeners, configuration panel and listeners in step.
			deleteThematicVisu(this.getThematicArray().get(0));
		}
	}

}
