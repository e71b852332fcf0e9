/*
 * Base for layers whose graphics come from a pluggable data storage. setProperties builds that
 * storage from a class name in the properties, falling back to a shape-file storage, and wraps it
 * in an iterator that the subclass's generateGraphics reads. A DSGlobalConfiguration property
 * holds a semicolon-separated key=value list that is spread into ordinary layer properties before
 * the storage is built. getProperties writes back the layer, storage and current map view, which
 * setCenterAndProjection can restore. Storage events trigger a new prepare through
 * refreshGraphics.
 */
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

import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.dataStorage.DataStorageIteratorAdapter;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.dataStorage.RemovableDataStorage;
import fr.lorvetor.openmap.dataStorage.shapefile.ShapeFileDataStorage;
import fr.lorvetor.openmap.layer.AtlasLayer;
import fr.lorvetor.openmap.layer.preLayer.LorvetorLayerListener;
import fr.lorvetor.openmap.util.AboutMenuItemBuildVersion;
import fr.lorvetor.openmap.util.Util;

import java.awt.Component;
import java.awt.Graphics;
import java.beans.beancontext.BeanContext;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.JOptionPane;

public abstract class SimpleDataDisplayLayer extends OMGraphicHandlerLayer implements DataStorageListener, LorvetorLayerListener, AtlasLayer {
	public static final String scalePropertyString = "scale";
	public static final String latitudePropertyString = "latitude";
	public static final String longitudePropertyString = "longitude";

	/**
	 * View restored by setCenterAndProjection; setProperties replaces these defaults when the keys
	 * are present.
	 */
	protected double scale=127306264;
	protected double longitude=-20;
	protected double latitude=20;
	private boolean initializedScale=false;

	protected I18n i18n = new BasicI18n();

	public static String dataStorageClassPropertyString = "dataStorageClass";
	protected String classNameForDebug=Util.className(this);

	protected DataStorageIterator dataStorageIterator;
	public DataStorageIterator getDataStorageIterator() {
		return dataStorageIterator;
	}



	public void setDataStorageIterator(DataStorageIterator dsi) {
		dataStorageIterator=dsi;
		// Hook for subclasses; purge also reaches here with null.
		refreshDSGUI();
		//TODO: mise a jour de la GUI
	}

	private String createPalettePropertyString = "createPalette";
	protected boolean createPalette=true;

	public static String showGUIDataStoragePropertyString = "showGUIDataStorage";
	protected boolean showGUIDataStorage=true;



	public SimpleDataDisplayLayer() {
		BufferedImageRenderPolicy rp = new BufferedImageRenderPolicy(this);
		setRenderPolicy(rp);
		Debug.message(classNameForDebug, this + " new SimpleDataDisplayLayer()");
	}



	// *****************************************
	// OpenMap Properties - Layer Properties
	// *****************************************

	@Override
	public void setProperties(String prefix, Properties properties) {
		super.setProperties(prefix, properties);
		Debug.message(classNameForDebug, this + " setProperties(...) : SimpleDisplayLayer");
		
		Debug.message("inspectordetail","DSGlobalConfiguration=> "+ properties.getProperty(prefix+"."+DS_GLOBAL_CONFIGURATION_PROPERTY_STRING));
		
		
		// For example, ".maxIterations=10000; .autoStop=true" parses to keys such as
		// ".maxIterations"; the raw prefix is used because those keys carry their own leading dot.
		Properties special = PropUtils.parsePropertyList(properties.getProperty(prefix+"."+DS_GLOBAL_CONFIGURATION_PROPERTY_STRING),";","=");
		Set<String> keys = special.stringPropertyNames();
		String key = "";
		// the global configuration replaces the current data storage's properties
		if (!keys.isEmpty() && dataStorageIterator != null) {
			// When a global configuration is present, the entries the current storage writes under
			// this prefix are removed first, so old storage settings do not mix with the new ones.
			properties.keySet().removeAll(dataStorageIterator.getProperties(PropUtils.getScopedPropertyPrefix(prefix), new Properties()).keySet());
		}
		
		 // Obtain an Iterator for the entries object
		Iterator<String> iterator = keys.iterator();
		// Copy each global configuration entry under the layer prefix
		while (iterator.hasNext()){
			key = (String) iterator.next();
			// Each entry moves under the layer prefix, e.g. ".maxIterations" becomes prefix +
			// ".maxIterations", and any bare copy of the key is removed.
			properties.put(prefix+key,special.getProperty(key));
			properties.remove(key);
		}

		
		// From here on, prefix ends with a dot, matching the keys read below.
		prefix = PropUtils.getScopedPropertyPrefix(prefix);

		createPalette = Util.isTrue(properties.getProperty(prefix+createPalettePropertyString, "true"));
		showGUIDataStorage = Util.isTrue(properties.getProperty(prefix+showGUIDataStoragePropertyString, "true"));

		scale = PropUtils.doubleFromProperties(properties, prefix+scalePropertyString, scale);
		longitude = PropUtils.doubleFromProperties(properties, prefix+longitudePropertyString, longitude);
		latitude = PropUtils.doubleFromProperties(properties, prefix+latitudePropertyString, latitude);

		String className = properties.getProperty( prefix + dataStorageClassPropertyString);
		// Always set again below, to either the loaded storage or the fallback.
		dataStorageIterator = null;

		DataStorage ds = Util.loadDataStorage(className, prefix, properties, this);

		if (ds == null) {
			if (ds == null) {
				JOptionPane.showMessageDialog(null, 
						String.format(
								i18n.get(this,"errorDSConstruction", "<html><p>Impossible to create a %s for layer %s.<p> Create a default ShapeFileDataStorage.</html>")
								, className, this.toString()),
								"Warning",JOptionPane.ERROR_MESSAGE);
			}

			ds = new ShapeFileDataStorage(this);
			
			// The fallback receives the same properties minus the shp and dbf entries, so it does
			// not pick up file names from the failed configuration.
			properties.remove(prefix + "shp");
			properties.remove(prefix + "dbf");
			
			ds.setProperties(prefix, properties);
		}

		dataStorageIterator = new DataStorageIteratorAdapter(ds);

	}

	@Override
	public Properties getProperties(Properties properties) {
		Debug.message(classNameForDebug, this + " SimpleDataDisplay getProperties(...)");
		String prefix = PropUtils.getScopedPropertyPrefix(this);

		// drop the entries already stored for this layer before writing them again
		List<Object> keysToRemove = new ArrayList<Object>();

		// Keys under this layer's scoped prefix are collected and then removed, so keys left by an
		// earlier storage do not survive and the map is not modified while it is iterated.
		for (Map.Entry<Object, Object> propEntry : properties.entrySet()) {
			if (propEntry.getKey().toString().startsWith(prefix)) {
				keysToRemove.add(propEntry.getKey());
			}
		}
		for (Object key : keysToRemove) {
			properties.remove(key);
		}

		
		properties = super.getProperties(properties);
		
		// get the navigation in order to set the view
		BeanContext mapHandler = getBeanContext();
		AboutMenuItemBuildVersion aboutMenu=null;

		MapBean map=null;

		if (mapHandler != null) {
			Iterator it = mapHandler.iterator();
			Object someObj = null;

			DefaultHelpMenu menu=null;
			// One pass over the bean context finds the help menu, whose about item gives the
			// revision, and the MapBean, whose projection gives the view; the last match of each
			// type wins.
			while (it.hasNext()) {
				someObj = it.next();
				if (someObj instanceof DefaultHelpMenu) {
					menu = (DefaultHelpMenu) someObj;
				}
				else if (someObj instanceof MapBean) {
					map = (MapBean) someObj;			
				}
			}

			if(menu != null) {
				int nb_menus = menu.getItemCount();

				for (int i = 0; i < nb_menus; i++) {
					if(menu.getItem(i) instanceof AboutMenuItemBuildVersion) {
						aboutMenu = (AboutMenuItemBuildVersion)menu.getItem(i);
					}
				}
			}

		}

		if (aboutMenu !=null){
			try{
				// If getRevision() returns null, toString throws; the exception is caught and no
				// revision entry is written.
				properties.put(prefix + "revision", aboutMenu.getRevision().toString());
			} catch (NullPointerException e) {
				System.err.println("Unknown Revision");
			}
		}

		properties.put(prefix + createPalettePropertyString, new Boolean(createPalette).toString());
		properties.put(prefix + showGUIDataStoragePropertyString , new Boolean(showGUIDataStorage).toString());
		if (dataStorageIterator != null && dataStorageIterator.getDataStorage() != null) {
			// The concrete class is saved under dataStorageClass so setProperties can rebuild the
			// same storage type.
			properties.put(prefix + dataStorageClassPropertyString, dataStorageIterator.getDataStorage().getClass().getCanonicalName());
			properties = dataStorageIterator.getProperties(prefix, properties);	
		}
		
		if (map != null) {
			Projection projection = map.getProjection();
			Proj p = (Proj) projection;

			// Saves the current view under the keys setProperties reads into scale, longitude and
			// latitude; the casts expect a Proj whose center is a LatLonPoint.Double.
			properties.put(prefix + scalePropertyString, Double.toString(p.getScale()));
			properties.put(prefix + longitudePropertyString, Double.toString(((LatLonPoint.Double) ((LatLonPoint.Double) p.getCenter())).getLongitude()));
			properties.put(prefix + latitudePropertyString, Double.toString(((LatLonPoint.Double) ((LatLonPoint.Double) p.getCenter())).getLatitude()));
		}

		return properties;
	}

	public final String DS_GLOBAL_CONFIGURATION_PROPERTY_STRING="DSGlobalConfiguration";
	// childs must call super.getPropertyInfo(...)
	// childs must call PropUtils.setI18NPropertyInfo() in order to set DS_GLOBAL_CONFIGURATION_PROPERTY_STRING
	@Override
	public Properties getPropertyInfo(Properties list) {

		list = super.getPropertyInfo(list);

		PropUtils.setI18NPropertyInfo(i18n, list, SimpleDataDisplayLayer.class, DS_GLOBAL_CONFIGURATION_PROPERTY_STRING, DS_GLOBAL_CONFIGURATION_PROPERTY_STRING, DS_GLOBAL_CONFIGURATION_PROPERTY_STRING, "fr.lorvetor.openmap.util.propertyEditor.DataStoragePropertyEditor");
		// Only the global configuration is offered for editing; this replaces any initProperties
		// value set by the parent.
		list.put("initProperties", DS_GLOBAL_CONFIGURATION_PROPERTY_STRING);

		return list;
	}


	// *****************************************
	// OpenMap Properties - not Layer Properties
	// *****************************************


	protected void setCenterAndProjection(){
		// get the bean context
		BeanContext mapHandler = getBeanContext();
		// Without a bean context there is no MapBean to update, so nothing changes.
		if( mapHandler == null ){
			Debug.error(classNameForDebug+" Error : mapHandler is null");
			return;
		}
		
		// get the navigation in order to set the view
		Iterator it = mapHandler.iterator();
		Object someObj = null;
		
		MapBean map=null;
		MouseDelegator msd=null;

		while (it.hasNext()) {
			someObj = it.next();
			if (someObj instanceof MapBean) {
				map = (MapBean) someObj;			
			}
			else if(someObj instanceof MouseDelegator) {
				msd= (MouseDelegator) someObj;
			}
		}

		// set the projection
		Projection projection = map.getProjection();
		// Expects a MapBean in the context; the saved scale and center are narrowed to float,
		// applied, and the projection is set back on the map.
		Proj p = (Proj) projection;

		p.setScale((float) scale);
		p.setCenter((float) latitude, (float) longitude);

		map.setProjection(p);
		repaint();
	}

	@Override
	public void paint(Graphics g) {
		// The flag only flips on the first paint; drawing itself is left to the parent.
		if (!initializedScale) {
			initializedScale=true;
		}
		super.paint(g);	
	}



	// *****************************************
	// General Methods
	// *****************************************

	public String toStringDebug() {
		return "["+classNameForDebug+":"+getName()+"]";
	}

	@Override
	public String toString() {
		return getName();
	}


	@Override
	public Component getGUI()
	{
		// Gives the storage's own GUI, or null when showGUIDataStorage is false; the storage
		// iterator must be set.
		return showGUIDataStorage?dataStorageIterator.getGUI():null;
	}

	protected void refreshGUI()
	{
		// fill if necessary

	}

	protected void refreshDSGUI()
	{
		// fill if necessary

	}

	@Override
	public void refreshGraphics() {
		Debug.message(classNameForDebug, this + " refresh()");
		doPrepare();
	}

	@Override
	public void dataStorageEvent(DataStorage source) {
		Debug.message(classNameForDebug, this + " caught a dataStorage event.");
		// Any storage change leads to a full regeneration through prepare.
		refreshGraphics();
	}



	// *****************************************
	// Layers-Specific Methods
	// *****************************************

	@Override
	public synchronized OMGraphicList prepare() {
		// Before a projection exists there is nothing to draw.
		if (getProjection() == null) {
			return null;
		}

		OMGraphicList omgl = null;
		setList(null);


		omgl = generateGraphics();
		// The layer is made visible on every prepare; a null result from generateGraphics leaves
		// the list empty.
		setVisible(true);
		setList(omgl);


		return omgl;
	}

	/**
	 * Subclasses turn the storage's data into graphics for the current projection, which prepare
	 * has already checked.
	 */
	public abstract OMGraphicList generateGraphics(); 


	/*
	 * Removes the top data storage adaptor, if it is removable.
	 */
	public void removeTopAdaptorDataStorage(){
		DataStorage ds=getDataStorageIterator().getDataStorage();

		// Only a RemovableDataStorage on top can remove itself; any other storage is left in place
		// with a message.
		if (!(ds instanceof RemovableDataStorage)) {
			System.err.println("Trying to remove a non removable Data Storage");
			return;
		}
		((RemovableDataStorage)ds).removeItSelf();
	}

	@Override
	public void purge() {

		setList(null);
		// The storage iterator is dropped without disposing the storage.
		setDataStorageIterator(null);

	}
	
	
	//DISPOSE
	
	@Override
	public void dispose() {
		// Disposes the storage when one is set; the iterator itself is kept.
		if (getDataStorageIterator()!=null) {
			DataStorage ds=getDataStorageIterator().getDataStorage();
			if (ds!=null) {
				ds.dispose();
			}
		}
		
	}
	
	public boolean isUsedByASharedDataStorage() {
		if (getDataStorageIterator()!=null) {
			DataStorage ds=getDataStorageIterator().getDataStorage();
			if (ds!=null) {
				return ds.isUsedByASharedDataStorage();
			}
		}
		// No storage means the layer is not counted as shared.
		return false;
	}
}
