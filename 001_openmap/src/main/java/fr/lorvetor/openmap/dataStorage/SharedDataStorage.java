package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;
import com.bbn.openmap.util.PropertyStringFormatException;

import fr.lorvetor.openmap.app.ThemaMap;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.DataTableStoragePanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.propertyEditor.DataStoragePropertyEditor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 *          data storage that shares the data storage of another data storage belonging to the layer
 */
public class SharedDataStorage extends DataStorage implements DataStorageListener{

	/** Property string for foreign layer name. */	
	public static final String foreignLayerNamePropertyString = "sharedDS.foreignLayerName";
	/** Property string for data storage path. */	
	public static final String dataStoragePathPropertyString = "sharedDS.dataStoragePath";
	
	/** Property string for this SharedDataStorage. */	
	public static final String GLOBAL = "sharedDS.global";
	
	/** The foreign layer. */
	private ThematicDataDisplayLayer foreignLayer;

	private DataStorage _dataStorage;

	/** The times setProperties has waited for the foreign layer, 2 s each. */
	private int waits = 0;

	public SharedDataStorage(DataStorageListener dsl) {
		super(dsl);
	}

	/** Gets the (borrowed) DataStorage. */
	public DataStorage getDataStorage() {
		return _dataStorage;
	}
	
	/** Sets the (borrowed) DataStorage. */
	public void setDataStorage(DataStorage dataStorage) {
		if(_dataStorage != null){
			_dataStorage.removeAuxiliiaryDataStorageListener(this);
		}
		_dataStorage = dataStorage;
		if(_dataStorage != null){
			_dataStorage.addAuxiliiaryDataStorageListener(this);
		}
	}
	@Override
	/** Dispose. */
	public void dispose(){
		if(_dataStorage != null){
			_dataStorage.removeAuxiliiaryDataStorageListener(this);			
		}
	}
	
	@Override
	/** dataStorageListener on the (borrowed) DataStorage */
	public void dataStorageEvent(DataStorage source) {
		Debug.message("SharedDataStorage", "[SharedDataStorage:] dataStorageEvent <== "+ source);
		resetDataTableStoragePanel();
		refreshGUI();
		Debug.message("SharedDataStorage", "[SharedDataStorage:] " + this + " ==> " + getDataStorageListener());
		fireDataStorageEvent();
	}
	
	@Override
	/** isReady. */
	public boolean isReady() {
		return getDataStorage() != null && getDataStorage().isReady();
	}
	
	@Override
	/** Gets the ith DataObject. */
	public DataObject getElementAt(int i) {
		return _dataStorage.getElementAt(i);
	}

	@Override
	/** Gets the count of data. */
	public int getCount() {
		return _dataStorage == null ? 0 : _dataStorage.getCount();
	}

	@Override
	/** Sets the properties. */
	public void setProperties(String prefix, Properties properties) {
	prefix = PropUtils.getScopedPropertyPrefix(prefix);

	try{
		Properties global = PropUtils.parsePropertyList(properties.getProperty(prefix + GLOBAL), "\r", "|");
		Set<String> keys = global.stringPropertyNames();
		String key = "";
		for(Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
			key = iterator.next();
			properties.put(prefix + key, global.getProperty(key));
			properties.remove(key);
		}
	} catch(PropertyStringFormatException exc){
		System.err.println("*** Warning ***\n" + "Parse error" + properties.getProperty(prefix + GLOBAL) + "\n***************");
	}

		setForeignLayer(getLayerByName(Util.unEscapePropertyString(properties.getProperty(prefix + foreignLayerNamePropertyString))));

		final String dsPath = properties.getProperty(prefix + dataStoragePathPropertyString);
		if(dsPath != null && !"".equals(dsPath)){
			DataStorage ds =  getDataStorageByPath(properties.getProperty(prefix + dataStoragePathPropertyString));
			if(ds == null && waits++ < 10){
				final String t_prefix = prefix;
				final Properties t_properties = (Properties) properties.clone();
				/** register a new thread to wait for the foreign layer to be ready */
				new Thread(){
					@Override
					public void run() {
						System.err.println("*** Warning ***\n[SharedDataStorage] setProperties runs a thread to wait for " + getForeignLayer() + "\n***************");				
						try {
							sleep(2000);
						} catch (InterruptedException e) {}
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								SharedDataStorage.this.setProperties(t_prefix, t_properties);
							}
						});
					}
				}.start();
			} else {
				waits = 0;
				Debug.message("SharedDataStorage", "[SharedDataStorage] *** setProperties " + properties.getProperty(prefix + foreignLayerNamePropertyString) + " " + properties.getProperty(prefix + dataStoragePathPropertyString) + " dsl: " + getDataStorageListener());
				setDataStorage(getDataStorageByPath(properties.getProperty(prefix + dataStoragePathPropertyString)));
			}
		} else{
			Debug.error("[SharedDataStorage] path for data storage is null");
		}

		super.setProperties(prefix, properties);
	}

	/**
	 * Sets the foreign layer.
	 * 
	 * @param layer the new foreign layer
	 */
	protected void setForeignLayer(ThematicDataDisplayLayer layer) {
		foreignLayer = layer;
		Debug.message("DataStorage", "SharedDataStorage.setForeignLayer(" + layer + ")");
	}

	/**
	 * Gets the foreign layer.
	 * 
	 * @return the foreign layer
	 */
	public ThematicDataDisplayLayer getForeignLayer() {
		return foreignLayer;
	}
	
	@Override
	/** Initialize. */
	public void initialize() {
		setInitialized(false);
		if(! isReady()){
			Debug.message("SharedDataStorage", "[SharedDataStorage] can't initialize because dataStorage is not ready !!!!"); 
			return;
		}
		Debug.message("SharedDataStorage", "[SharedDataStorage] initialize");		
		setInitialized(true);
		dataStorageEvent(this);
	}

	@Override
	/** Gets the properties. */
	public Properties getProperties(String prefix, Properties properties) {		
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		properties = super.getProperties(prefix, properties);
		properties.put(prefix + foreignLayerNamePropertyString, foreignLayer == null ? "" : foreignLayer.getName().replaceAll("[ \\t]", "_"));
		properties.put(prefix + dataStoragePathPropertyString, getDataStoragePath(foreignLayer, getDataStorage()));

		// GLOBAL
		properties.put(prefix + GLOBAL + "." + foreignLayerNamePropertyString, foreignLayer == null ? "" : foreignLayer.getName().replaceAll("[ \\t]", "_"));
		properties.put(prefix + GLOBAL + "." + dataStoragePathPropertyString, getDataStoragePath(foreignLayer, getDataStorage()));

		properties.put(prefix + GLOBAL, this);
		return properties;
	}

	@Override
	/** Gets the property info. */
	public Properties getPropertyInfo(Properties info) {
		info = super.getPropertyInfo(info);
	
	    PropUtils.setI18NPropertyInfo(
	    		i18n, info, getClass(), GLOBAL,
	    		"Borrow data storage from",
	    		"From which layer borrow the data storage?",
	    		"fr.lorvetor.openmap.util.propertyEditor.SharedDataStoragePropertyEditor");

		info.put("initProperties", GLOBAL + " " + getInitPropertiesPropertyString());
		return info;
	}
	
	@Override
	/** Gets the property init string. */
	public String getInitPropertiesPropertyString(){
		return "";
	}
	
	/**
	 * Gets the thematic data display layers (used for the propertyEditor).
	 * @return the thematic data display layers
	 */
	public static List<ThematicDataDisplayLayer> getThematicDataDisplayLayers() {
		MapHandler mapHandler = ThemaMap.getMapHandler();
		if(mapHandler == null){
			return null;
		}

		List<ThematicDataDisplayLayer> layers = new ArrayList<ThematicDataDisplayLayer>();

	    LayerHandler lh = (LayerHandler)mapHandler.get("com.bbn.openmap.LayerHandler");
	    if(lh == null){
	    	return null;
	    }
	    for (Layer l : lh.getLayers()) {
	        if (l instanceof ThematicDataDisplayLayer) {
	        	layers.add((ThematicDataDisplayLayer) l);
	        }
	    }
		
		return layers;
	}
	
	
	
	/**
	 * Gets a layer among the TDDLayers with a name.
	 * 
	 * @param name the name
	 * @return the TDD layer (null if none matches)
	 */
	public static ThematicDataDisplayLayer getLayerByName(String name) {
		if(name == null){
			return null;
		}
		name = name.replaceAll("[ \\t]", "_");

		List<ThematicDataDisplayLayer> layers = getThematicDataDisplayLayers();
		if(layers == null){
			return null;
		}

	    for (ThematicDataDisplayLayer l : layers) {
	        if(name.equals(l.getName().replaceAll("[ \\t]", "_"))){
	        	return l;
	        }
	    }
		return null;
	}
	
	/**
	 * Gets the data storage path from a given layer among its data storages 
	 * and a child data storage (could be itself).
	 * 
	 * @param layer the layer
	 * @param ds the ds
	 * @return the data storage path ("" if the layer has no data storage or ds is not among them)
	 */
	
	public static String getDataStoragePath(ThematicDataDisplayLayer layer, DataStorage ds){
		if(layer != null && layer.getDataStorageIterator() != null){
			String path = getDataStoragePath(layer.getDataStorageIterator().getDataStorage(), ds, "");
			return path == null ? "" : "p" + path;
		} else {
			return "";
		}
	}
	
	/**
	 * Gets the data storage path from a given parent data storage of type RemovableDataStorage 
	 * and a child data storage (could be itself).
	 * 
	 * @param root the parent data storage
	 * @param ds the ds
	 * @param path the path
	 * @return the data storage path (null if none found)
	 */
	private static String getDataStoragePath(DataStorage root, DataStorage ds, String path){		
		if(root == ds){
			return path;
		}
		if(root instanceof RemovableDataStorage){
			if(root instanceof DualDataStorage){
				String ret = getDataStoragePath(((DualDataStorage)root).getSecondDataStorage(), ds, path + "1");
				if(ret != null){
					return ret;
				}
			}
			return getDataStoragePath(((RemovableDataStorage)root).getDataStorage(), ds, path + "0");
		}
		return null;
	}
	
	/**
	 * Gets the data storage among a foreign layer data storages 
	 * (foreign layer among thematic data display layers) thanks to a data storage path.
	 * 
	 * @param path the data storage path
	 * @return the data storage
	 * @see #getDataStorageByPath(ThematicDataDisplayLayer, String)
	 */
	public DataStorage getDataStorageByPath(String path) {
		if(foreignLayer != null && foreignLayer.getDataStorageIterator() != null && path != null){
			path = path.substring(1);			
			return getDataStorageByPath(foreignLayer.getDataStorageIterator().getDataStorage(), path);
		}
		
		return null;
	}
	
	
	/**
	 * Gets the data storage among a foreign layer data storages 
	 * (foreign layer among thematic data display layers) thanks to a data storage path.
	 * 
	 * @param layer the layer
	 * @param path the data storage path
	 * @return the data storage
	 * @see #getDataStorageByPath(String)
	 */
	public static DataStorage getDataStorageByPath(ThematicDataDisplayLayer layer, String path) {
		if(layer != null && layer.getDataStorageIterator() != null && path != null){
			return getDataStorageByPath(layer.getDataStorageIterator().getDataStorage(), path);
		}
		
		return null;
	}
	
	/**
	 * Gets the data storage among a foreign layer data storages 
	 * (foreign layer among thematic data display layers) thanks to a data storage path.
	 * 
	 * @param root the root
	 * @param path the data storage path
	 * @return the data storage
	 * @see #getDataStorageByPath(String)
	 */
	private static DataStorage getDataStorageByPath(DataStorage root, String path) {
		if("".equals(path)){
			return root;
		}

		switch(path.charAt(0)){
		
			case '0':
				return getDataStorageByPath(((RemovableDataStorage)root).getDataStorage(), path.substring(1));
			case '1':
				return getDataStorageByPath(((DualDataStorage)root).getSecondDataStorage(), path.substring(1));
			default:
				Debug.message("DataStorage", "*** SharedDataStorage error for data storage path " + path);
				return null;
		}
	}

	/** The gui (the one of its data storage). */
	JPanel gui = null;
	@Override
	public JComponent getGUI() {
		gui = new JPanel();
		gui.add(DataStoragePropertyEditor.provideCustomPanel(this));
		return gui;
	}

    public void refreshGUI(){
    	if(gui == null){
    		return;
    	}
    	gui.removeAll();
    	gui.add(DataStoragePropertyEditor.provideCustomPanel(this));
    	gui.updateUI();
    	Debug.message("DataStorage", "SharedDataStorage dtsp " + dtsp);		
    }
    
	@Override
	public DataTableModel getDefaultDataTableModel() {
		return _dataStorage == null ? null : _dataStorage.getDefaultDataTableModel();
	}
	
	protected void resetDataTableStoragePanel() {
		DataTableModel dataTableModel = getDefaultDataTableModel();
		if(dataTableModel == null){
			Debug.error("SharedDataStorage: null dataTableModel");
			return;
		}
		
		if(dtsp == null){
			dtsp = new DataTableStoragePanel(this, dataTableModel);
		} else {
			((DataTableStoragePanel) dtsp).setModel(dataTableModel);
			((DataTableStoragePanel) dtsp).fireStructureChanged();
		}
		dtsp.updateUI();
	}
}
