package fr.lorvetor.openmap.layer.dataDisplayLayer;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.MouseDelegator;
import com.bbn.openmap.gui.DefaultHelpMenu;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.layer.policy.BufferedImageRenderPolicy;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.AnimationDataStorageListener;
import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.dataStorage.DataStorageIteratorAdapter;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.dataStorage.MonoValuedFilterDataStorage;
import fr.lorvetor.openmap.dataStorage.RemovableDataStorage;
import fr.lorvetor.openmap.dataStorage.shapefile.ShapeFileDataStorage;
import fr.lorvetor.openmap.layer.AtlasLayer;
import fr.lorvetor.openmap.layer.preLayer.LorvetorLayerListener;
import fr.lorvetor.openmap.util.AboutMenuItemBuildVersion;
import fr.lorvetor.openmap.util.Util;

import java.beans.beancontext.BeanContext;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Base layer whose graphics come from a DataStorage reached through a DataStorageIterator.
 * Subclasses only build the graphics list, in generateGraphics().
 */
public abstract class SimpleDataDisplayLayer extends OMGraphicHandlerLayer
implements DataStorageListener, LorvetorLayerListener, AnimationDataStorageListener, AtlasLayer {


	final public static String scalePropertyString = "scale";
	final public static String latitudePropertyString = "latitude";
	final public static String longitudePropertyString = "longitude";	

	// Initial zoom values, overridable through the layer properties.
	protected double scale=127306264;
	protected double longitude=-20;
	protected double latitude=20;

	// Used to ensure that the zoom is initialized to the default layer values.
	private boolean initializedScale = false;

	protected I18n i18n = new BasicI18n();

	public static String dataStorageClassPropertyString = "dataStorageClass";

	protected String classNameForDebug = Util.className(this);

	/**
	 * Specify the data storage to use.
	 * The DataStorage must be specific to the Layer class. ex making a CSV-based layer => you need a CSV based dataStorage
	 */
	protected DataStorageIterator dataStorageIterator;
	public DataStorageIterator getDataStorageIterator() {
		return dataStorageIterator;
	}

	/**
	 * The refreshDSGUI() hook runs after the assignment, so subclasses already see the new
	 * iterator, which may be null (see purge()).
	 */
	public void setDataStorageIterator(DataStorageIterator dsi) {
		dataStorageIterator = dsi;

		// (refresh to prevent non-initialized config)
		refreshDSGUI();

	}

	private String createPalettePropertyString = "createPalette";
	protected boolean createPalette = true;
	
	public static String showGUIDataStoragePropertyString = "showGUIDataStorage";
	/**
	 * if showGUIDataStorage is false this prevent to show the GUI Data Storage panel in the palette
	 */
	protected boolean showGUIDataStorage = true;

	/**
	 * Classic constructor
	 */
	public SimpleDataDisplayLayer() {
		super();
		// The layer is drawn into an off-screen image by this render policy, not painted straight
		// to the map.
		BufferedImageRenderPolicy rp = new BufferedImageRenderPolicy(this);
		setRenderPolicy(rp);
		Debug.message(classNameForDebug, this+" new SimpleDataDisplayLayer()");
	}


	@Override
	public void setProperties(String prefix, Properties properties) {
		super.setProperties( prefix, properties );
		Debug.message(classNameForDebug, this+" setProperties(...) : SimpleDisplayLayer");
		Debug.message("inspectordetail", "DSGlobalConfiguration=> "+properties.getProperty(prefix+"."+DS_GLOBAL_CONFIGURATION_PROPERTY_STRING));
		// The global configuration is a list of "key=value" pairs separated by ";". Each pair is
		// merged into properties before the prefix is scoped below, so each key is joined to the
		// raw prefix.
		Properties special = PropUtils.parsePropertyList(	properties.getProperty(prefix+"."+DS_GLOBAL_CONFIGURATION_PROPERTY_STRING), ";", "=");
		Set<String> keys = special.stringPropertyNames();
		String key="";
		for(Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
			key = iterator.next();
			properties.put(prefix+key, special.getProperty(key));
			properties.remove(key);	
		}
		// From here on, prefix carries the scoping separator and is used for every layer key.
		prefix = PropUtils.getScopedPropertyPrefix( prefix ) ;

		// get parameters for the layer
		createPalette = Util.isTrue(properties.getProperty(prefix + createPalettePropertyString, "true"));			
		showGUIDataStorage = Util.isTrue(properties.getProperty(prefix + showGUIDataStoragePropertyString, "true"));			

		 //get the DataStorage
		DataStorage ds;
		// The class name may be absent. Util.loadDataStorage then returning null leads to the
		// fallback below.
		String className = properties.getProperty(prefix + dataStorageClassPropertyString);

		// try to load the DataStorage created by its class name
		ds = Util.loadDataStorage(className, prefix, properties, this);


		// on error warn the user and fall back to a default ShapeFileDataStorage
		if (ds == null) {
			if(ds == null)
			{			
				// Modal dialog with no parent; loading waits until the user closes it.
				JOptionPane.showMessageDialog(null, String.format(i18n.get(this,"errorDSConstruction","<html><p>Impossible" +
						" to create a %s for layer %s.<p> Create a default ShapeFileDataStorage.</html>"), className, this.toString()),
						"Warning", JOptionPane.ERROR_MESSAGE);
			}
			ds=new ShapeFileDataStorage(this);

			// The fallback ShapeFileDataStorage is configured without any shp or dbf entry.
			properties.remove(prefix + "shp");
			properties.remove(prefix + "dbf");
			ds.setProperties(prefix, properties);
		}
		// dataStorage is the selected DataStorage
		dataStorageIterator = new DataStorageIteratorAdapter ( ds );

		// set the scale, latitude and longitude using the config file
		scale = PropUtils.doubleFromProperties(properties, prefix + scalePropertyString, scale);
		// Scale, longitude and latitude keep their current values when their keys are absent.
		longitude = PropUtils.doubleFromProperties(properties, prefix + longitudePropertyString , longitude);
		latitude = PropUtils.doubleFromProperties(properties, prefix + latitudePropertyString, latitude);

	}


	/**
	 * Writes the layer flags, the DataStorage class and its own properties, and the map's current
	 * scale and center, so that setProperties() can restore the same view.
	 */
	@Override
	public Properties getProperties(Properties props) {
		props = super.getProperties(props);
		Debug.message(classNameForDebug, this+" SimpleDataDisplay getProperties(...)");
		String prefix = PropUtils.getScopedPropertyPrefix(this);

		BeanContext mapHandler = this.getBeanContext();
		AboutMenuItemBuildVersion aboutMenu = null;
		MapBean map = null;

		if (mapHandler != null) {
			Iterator it = mapHandler.iterator();
			Object someObj = null;
			DefaultHelpMenu menu = null;
			while (it.hasNext()) {				
				someObj = it.next();
				if (someObj instanceof DefaultHelpMenu) {
					menu = (DefaultHelpMenu) someObj;
					continue;
				}

				if (someObj instanceof MapBean) {
					map = (MapBean) someObj;
				}
			}

			if (menu != null) {

				int nb_menus = menu.getItemCount();
				for (int i = 0; i < nb_menus; i++) {					 
					// Scans every item, so if several match, the last AboutMenuItemBuildVersion
					// wins.
					if (menu.getItem(i) instanceof AboutMenuItemBuildVersion){
						aboutMenu =  (AboutMenuItemBuildVersion) menu.getItem(i) ;						 
					}
				}
			}
		}
		// The revision key is written only when the help menu holds the item. A null revision is
		// caught and the key is left out.
		if(aboutMenu!=null){
			try {
					props.put(prefix + "revision", aboutMenu.getRevision().toString());
			}catch(NullPointerException e){
				System.err.println("Unknown Revision");
			}
		}		
		props.put(prefix+createPalettePropertyString, new Boolean(createPalette).toString() );

		props.put(prefix+showGUIDataStoragePropertyString, new Boolean(showGUIDataStorage).toString() );
		
		// get the properties of the current DataStorage, if there is one
		if( dataStorageIterator!=null && dataStorageIterator.getDataStorage() != null) {		
			// setProperties() reads this class name back to rebuild the storage.
			props.put(prefix+dataStorageClassPropertyString, dataStorageIterator.getDataStorage().getClass().getCanonicalName());
			props = dataStorageIterator.getProperties(prefix, props);
		}

		if (map != null) {
			Projection projection = map.getProjection();
			// Requires the map projection to be a Proj whose center is a LatLonPoint.Double.
			Proj p = (Proj) projection;
			props.put(prefix + scalePropertyString, Double.toString(p.getScale()));
			props.put(prefix + longitudePropertyString, Double.toString(((LatLonPoint.Double)p.getCenter()).getLongitude()));
			props.put(prefix + latitudePropertyString, Double.toString(((LatLonPoint.Double)p.getCenter()).getLatitude()));
		}


		return props;
	}

	public final String DS_GLOBAL_CONFIGURATION_PROPERTY_STRING= "DSGlobalConfiguration";

	@Override
	public Properties getPropertyInfo(Properties list) {
		list = super.getPropertyInfo(list);

		// register the global DataStorage configuration property and its editor
		PropUtils.setI18NPropertyInfo(
				i18n,
				list,
				SimpleDataDisplayLayer.class,
				DS_GLOBAL_CONFIGURATION_PROPERTY_STRING,
				DS_GLOBAL_CONFIGURATION_PROPERTY_STRING,
				DS_GLOBAL_CONFIGURATION_PROPERTY_STRING,
				"fr.lorvetor.openmap.util.propertyEditor.DataStoragePropertyEditor");// extract the properties of the current selected DataStorage
		// Lists the properties the inspector shows for this layer: only the global DataStorage
		// configuration.
		list.put(
				"initProperties",
				DS_GLOBAL_CONFIGURATION_PROPERTY_STRING);

		return list;
	}


	/**
	 * set the center and the projection of the map
	 */
	protected void setCenterAndProjection() {
		// Get the mapHandler and MouseDelegator context where this layer is
		// located
		BeanContext mapHandler = this.getBeanContext();
		// Outside a bean context there is no map to update, so the call does nothing.
		if (mapHandler == null) {
			Debug.error(classNameForDebug+" Error : mapHandler is null");
			return;
		}



		// Read the content of this context to get the MapBean
		Iterator it = mapHandler.iterator();
		Object someObj = null;
		MapBean map = null;
		MouseDelegator msd = null;
		while (it.hasNext()) {
			someObj = it.next();
			if (someObj instanceof MapBean) {
				map = (MapBean) someObj;
				continue;
			}

			if (someObj instanceof MouseDelegator) {
				msd = (MouseDelegator) someObj;
			}
		}

		// set (or reset for the same !) the projection of the map
		Projection projection = map.getProjection();
		// A MapBean must be in the context, and its projection must be a Proj.
		Proj p = (Proj) projection;
		// Scale and center are narrowed to float here.
		p.setScale((float) scale);
		p.setCenter((float)latitude, (float)longitude);
		map.setProjection(p);

		repaint();
	}


	@Override
	public void paint(java.awt.Graphics g) {

		if(!initializedScale) {
			initializedScale = true;
		}
		super.paint(g);
	};


	/**
	 * Debug representation using the class name and the layer name, while toString() only gives the layer name
	 * @return the debug description of the layer
	 */
	public String toStringDebug() {
		return "["+classNameForDebug+":"+getName()+"]";
	}

	@Override
	public String toString() {
		return getName();
	}


	@Override
	public java.awt.Component getGUI() {
		// When showGUIDataStorage is true, dataStorageIterator must be set; otherwise no palette
		// component is returned.
		return showGUIDataStorage?dataStorageIterator.getGUI():null;
	}

	/** 
	 * Hook for subclasses to refresh their GUI; does nothing by default.
	 */
	protected void refreshGUI() {
	}

	/** 
	 * Hook for subclasses, called when the DataStorageIterator changes; does nothing by default.
	 */
	protected void refreshDSGUI() {
	}

	@Override
	public void refreshGraphics() {
		Debug.message(classNameForDebug, this+" refresh()");
		// doPrepare() schedules prepare() through the layer's worker rather than running it
		// inline.
		doPrepare();


	}

	/**
	 * A DataStorage of the layer is updated. Refresh the layer
	 * 
	 * @param source
	 *            DataStorage which is updated.
	 */
	@Override
	public void dataStorageEvent(DataStorage source) {
		Debug.message(classNameForDebug, this+" caught a dataStorage event.");
		refreshGraphics();
	}


	@Override
	/**
	 * Rebuild the graphics list of the layer.
	 */
	public synchronized OMGraphicList prepare() {

		// Before the first projection arrives there is nothing to project; the current list is
		// left untouched.
		if (getProjection() == null) {
			return null;
		}

		OMGraphicList omgl = null;
		// The old list is dropped before generation, so a failing generateGraphics() leaves the
		// layer empty rather than stale.
		setList( (OMGraphicList) null); //purge the list
		omgl = generateGraphics(); // generateGraphics() is clearly an abstract method for prepare() 
		setVisible(true);
		setList(omgl);

		return omgl;
	}

	/**
	 * Create the graphics. Method that developers will have to rewrite when they want to have other graphics in the layer.
	 * 
	 * @return  the graphics
	 */
	protected abstract OMGraphicList generateGraphics();



	/**
	 * Only a RemovableDataStorage can be unwrapped. removeItSelf() yields the storage beneath it,
	 * which becomes the source and triggers a redraw.
	 */
	public void removeTopAdaptorDataStorage() {
		DataStorage ds = getDataStorageIterator().getDataStorage();
		if( ! (ds instanceof RemovableDataStorage )) {
			System.err.println("Trying to remove a non removable Data Storage");
			return;
		}
		DataStorage dsNew = ((RemovableDataStorage) ds).removeItSelf();
		setDataStorageIterator(new DataStorageIteratorAdapter(dsNew));
		dataStorageEvent(dsNew);
	}


	@Override
	public void animationAdded(MonoValuedFilterDataStorage ads) {

	}


	@Override
	public void animationRemoved(MonoValuedFilterDataStorage ads) {

	}


	@Override
	public void animationChanged(MonoValuedFilterDataStorage ads) {

	}


	/**
	 * Clears the graphics first. The null iterator then reaches the refreshDSGUI() hook through
	 * setDataStorageIterator().
	 */
	@Override
	public void purge() {
		// remove layer graphics		
		setList(null);
		// remove listener and data
		setDataStorageIterator(null);
	}
}
