package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.dataStorage.DataStorageIteratorAdapter;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicGUI;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicPalette;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;
import fr.lorvetor.openmap.util.Util;

import java.util.Properties;

import javax.swing.JComponent;

/**
 * Base class for visualizations. It keeps one cached OMGraphicList, rebuilt only when the cache is
 * marked bad or the projection changes, and drops it when the data storage reports a change.
 */
public abstract class Thematic implements Visu, DataStorageListener {
	public static final String namePropertyString = "name";
	public static final String VisiblePropertyString = "visible";

	/** Orientation of the gui */
	protected int guiOrientation = ThematicPalette.AXIS;

	/**
	 * Replaced by the scoped prefix whenever setProperties or getProperties runs.
	 */
	private String prefix = " ";

	public String getPropertyPrefix() {
		return prefix;
	}

	public void setPropertyPrefix(String prefix) {
		this.prefix = prefix;
	}

	public static I18n i18n = new BasicI18n();

	/** GUI of the visualization */
	protected ThematicGUI thematicGUI;

	/** If the Visu is interactive i.e. Graphics can be modified by the User */
	protected boolean interactive = false;

	/** Internal fields that represents visibility of the overall visu */
	protected boolean visible = true;

	/** The list of OMGraphics that can be moved in projection units */
	protected OMGraphicList interactiveGraphics = new OMGraphicList();

	/** The name of the visu */
	private String name = "";

	/** The type of visu */
	private String typeName = "Thematic";

	private ThematicDataDisplayLayer layer;

	/*************************************************
	 * Init methods
	 ************************************************/
	/**
	 * Constructor
	 * 
	 * @param layer
	 */
	public Thematic(ThematicDataDisplayLayer layer, String name, String typeName) {
		this.layer = layer;
		this.name = name;
		this.typeName = typeName;
	}

	/*************************************************
	 * Get methods
	 ************************************************/

	/**
	 * @return the type name of the visualization
	 */
	public String getTypeName() {
		return typeName;
	}

	/**
	 * @return the Name of the visualization
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return The name for the property prefix (replace special characters)
	 */
	public String getNameForPrefixProperties() {
		// Only spaces are replaced, e.g. "my visu" gives "my_visu".
		return getName().replace(" ", "_");
	}

	/**
	 * @return the Name of the visualization extended with the layer name
	 */
	public String getFullName() {
		return layer.getName() + "-" + getName();
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * @param visible
	 *            the visibility to set
	 */
	public void setVisible(final boolean visible) {
		this.visible = visible;
	}

	/**
	 * @return if the visu is visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * @return the layer
	 */
	@Override
	public ThematicDataDisplayLayer getLayer() {
		return layer;
	}

	public boolean isInteractiveAndBadCache() {
		// True only when the visu is interactive and its graphics must be regenerated.
		return getBadCache() && interactive;
	}

	/*************************************************
	 * Properties methods
	 ************************************************/
	@Override
	public void setProperties(String prefix, Properties properties) {
		// PropUtils appends a "." to a non-empty prefix, so keys read as "prefix.name" and
		// "prefix.visible".
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		setPropertyPrefix(prefix);

		// A missing name keeps the current one, and a missing visible flag means visible.
		name = properties.getProperty(prefix + namePropertyString, getName());
		visible = Util.isTrue(properties.getProperty(prefix + VisiblePropertyString, "true"));
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		setPropertyPrefix(prefix);

		// Records the concrete subclass so these properties name the class that wrote them.
		properties.put(prefix + "visuClassName", this.getClass().getName());
		properties.put(prefix + namePropertyString, getName());
		properties.put(prefix + VisiblePropertyString, new Boolean(visible).toString());
		return properties;
	}

	public abstract OMGraphicList generateGraphics(DataStorageIterator dsi);

	protected OMGraphicList cachedOMGraphicList = null;
	protected boolean badCache = true;

	/**
	 * Get the current omgraphicList
	 * 
	 * @return the cached omgraphiclist
	 */
	protected OMGraphicList getList() {
		return cachedOMGraphicList;
	}

	/**
	 * Call generateGraphics if the cache is bad, otherwise return the cached OMGraphicList
	 * 
	 * @param dsi
	 *            the data storage iterator
	 */
	protected OMGraphicList cachedGenerateGraphics(DataStorageIterator dsi) {
		// Regenerates only on a bad cache and does not clear the flag; getGraphics clears it after
		// projecting. generateGraphics must not return null, because its size is logged.
		if (getBadCache()) {
			cachedOMGraphicList = generateGraphics(dsi);
			Debug.message("ThematicDataDisplayLayer", this + " omgraphiclist regenerated " + cachedOMGraphicList.size());
		} else {
			// The cached list may be null here, e.g. after dataStorageEvent, so the size is
			// guarded.
			Debug.message("ThematicDataDisplayLayer",
					this + " omgraphiclist cached " + ((cachedOMGraphicList == null) ? 0 : cachedOMGraphicList.size()));
		}
		return cachedOMGraphicList;
	}

	public OMResizeableGraphic getLegend(Refreshable r, MouseControlPointsListener ml) {
		return null;
	}

	/**
	 * Do refresh of OMGraphics, menu gui, etc...
	 * 
	 * @param data
	 *            the data storage
	 */
	@Override
	public abstract void refreshGUI(DataStorageIterator data);

	@Override
	public void dataStorageEvent(DataStorage ds) {
		// The cached list is dropped, then the GUI is rebuilt from a fresh iterator over the
		// storage.
		cachedOMGraphicList = null;
		refreshGUI(new DataStorageIteratorAdapter(ds));
	}

	/**
	 * 
	 * @return the gui
	 */
	@Override
	public abstract JComponent getGUI(DataStorageIterator dsi);

	@Override
	public String toString() {
		return name + ":" + typeName;
	}

	public MapMouseListener getMapMouseListener() {
		return null;
	}

	/**
	 * 
	 * @return if the visu is ready to display
	 */
	public abstract boolean isReady();

	/** Last projection had. */
	private Projection proj;

	public Projection getProjection() {
		return proj;
	}

	public OMGraphicList getGraphics(DataStorageIterator dsi, Projection proj) {
		Debug.message("ThematicDataDisplayLayer", this + " getGraphics()");

		// Projections are compared by reference, so a new Projection object always invalidates the
		// cache, even if it has the same parameters.
		if (this.proj != proj) {
			Debug.message("ThematicDataDisplayLayer", this + " projection " + this.proj + " changed to " + proj);
			cachedOMGraphicList = null;
			setBadCache(true);
		}
		this.proj = proj;
		Debug.message("ThematicDataDisplayLayer", this + " getGraphics() " + getBadCache());
		OMGraphicList omgl = cachedGenerateGraphics(dsi);
		// Only a newly generated list is projected. A cached list was already generated for this
		// same projection.
		if (getBadCache()) {
			Debug.message("ThematicDataDisplayLayer", this + " graphics projected");
			omgl.generate(proj);
			setBadCache(false);
		}
		return omgl;
	}

	@Override
	public OMGraphicList getInteractiveGraphics() {
		return interactiveGraphics;
	}

	/**
	 * Add an interactive graphic to the visu
	 * 
	 * @param omg
	 *            the graphic
	 */
	@Override
	public void addInteractiveGraphic(OMGraphic omg) {
		interactiveGraphics.add(omg);
		// New interactive graphics start hidden. Only adding triggers a layer refresh; remove and
		// clear do not.
		omg.setVisible(false);
		getLayer().refreshGraphicsAndGUI();
	}

	/**
	 * Remove an interactive graphic from the visu
	 * 
	 * @param omg
	 *            the graphic
	 */
	@Override
	public void removeInteractiveGraphic(OMGraphic omg) {
		interactiveGraphics.remove(omg);
	}

	@Override
	public void removeGraphic(OMGraphic g) {
		// Needs a list generated by getGraphics, since the cached list is dereferenced directly.
		cachedOMGraphicList.remove(g);
	}

	/**
	 * clear the interactive graphics
	 */
	@Override
	public void clearInteractiveGraphics() {
		interactiveGraphics.clear();
	}

	/**
	 * Mark the cache as bad and refresh the layer graphics.
	 */
	@Override
	public void refresh() {
		Debug.message("ThematicDataDisplayLayer", this + " refresh");
		// The cache is marked bad before the layer redraws, so the next getGraphics regenerates
		// the list.
		setBadCache(true);
		getLayer().refreshGraphics();
	}

	public void setBadCache(boolean b) {
		Debug.message("ThematicDataDisplayLayer", this + " setBadCache " + b);
		badCache = b;
	}

	public boolean getBadCache() {
		return badCache;
	}

	/**
	 * @return if the visu use share cached graphics
	 */
	public boolean useSharedGraphics() {
		return false;
	}

	public void guiOrientationChanged(int axis) {
	}

	public void drawingAttributesChanged() {

	}

}
