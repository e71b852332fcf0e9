/*
 * Builds a gridded summary of a wrapped DataStorage. Each source row's geometry centroid is
 * snapped to a latitude/longitude cell, and rows are grouped first by cell and then by the values
 * of the criteria attributes. Statistics attributes are combined with operate using each
 * attribute's aggregate function. setProperties reads the column names and resolutions, then calls
 * initialize, which does nothing unless the wrapped storage is ready. initialize recomputes the
 * index bounds before building any GridCellID, writes the rows into dataTable, rebuilds the table
 * model and panel, and fires a DataStorageEvent.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.GridDataStoragePanel;
import fr.lorvetor.openmap.exception.UnavailableColumnNameException;
import fr.lorvetor.openmap.util.LonLatNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * stats are grouped by grid cell and by criteria
 */

public class GridDataStorage extends PivotDataStorage {
	
	/**
	 * Property keys, each read and written after the scoped prefix; the geometry column key is
	 * nested under an extra "pivotDS." segment.
	 */
	public final static String gridDSAdaptorPropertyString = "gridDSA";
	public final static String gridGeometryColumnNamePropertyString = "gridGeometryColumnName";
	public final static String latitudeResolutionPropertyString = "latitudeResolution";
	public final static String longitudeResolutionPropertyString = "longitudeResolution";
	public final static String geometryColumnNamePropertyString = "geometryColumnName";
	
	protected String geometryColumnName  = "";
	private String gridGeometryColumnName = "grid";
	protected float latitudeResolution = .1f;
	protected float longitudeResolution = .1f;

	private LonLatNames lonLatNames;
	private int nbStat = 0;


	public GridDataStorage(DataStorageListener dsl) {
		super(dsl);
	}
	
	public GridDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
		super(dsl, dataStorage);
	}

	/**
	 * Set properties.  
	 */
	public void setProperties(String prefix, Properties properties) {
		setInitialized(false);
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		
	    try {
	    	// A rejected name shows an error dialog and leaves the current grid column name in
	    	// place.
	    	setGridGeometryColumnName(properties.getProperty(prefix + gridGeometryColumnNamePropertyString, getGridGeometryColumnName()));
		} catch (UnavailableColumnNameException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), "", JOptionPane.ERROR_MESSAGE);

		}
        super.setProperties(prefix, properties);
		// Unlike the other keys, the geometry column is read from "pivotDS.geometryColumnName",
		// matching what getProperties writes.
		geometryColumnName = properties.getProperty(prefix + "pivotDS" + "." + geometryColumnNamePropertyString, "");
		latitudeResolution = PropUtils.floatFromProperties(properties, prefix + latitudeResolutionPropertyString, 0.1f);
		longitudeResolution = PropUtils.floatFromProperties(properties, prefix + longitudeResolutionPropertyString, 0.1f);
		// Rebuilds the grid from the new settings; initialized was cleared above and stays false
		// if initialize returns early.
		initialize();
	}
	
	/**
	 * Get properties.
	 */
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		properties.put(prefix + "pivotDS" + "." + geometryColumnNamePropertyString, geometryColumnName);
		properties.put(prefix + gridGeometryColumnNamePropertyString, getGridGeometryColumnName());
		properties.put(prefix + latitudeResolutionPropertyString, String.valueOf(latitudeResolution));
		properties.put(prefix + longitudeResolutionPropertyString, String.valueOf(longitudeResolution));
		return properties;
	}
	private int minLatIndex;
	private int maxLatIndex;
	private int minLonIndex;
	private int maxLonIndex;
	/**
	 * Keeps one cell short of each pole and of the antimeridian. With resolution 0.5, latitude
	 * indices run from -179 to 179 (-90/0.5 = -180, plus one), and longitude indices from -359 to
	 * 359.
	 */
	protected void initMinMaxIndices() {
		minLatIndex = (int)(-90f/latitudeResolution)+1;
		maxLatIndex = (int)(90f/latitudeResolution)-1;
		minLonIndex = (int)(-180f/longitudeResolution)+1;
		maxLonIndex = (int)(180f/longitudeResolution)-1;
		Debug.message("DataStorage", "[GridDataStorage] initMinMaxIndices " + minLatIndex +", " +  minLonIndex + " x  " + maxLatIndex +", " +maxLonIndex + " res " + latitudeResolution +" x " +longitudeResolution + " " + getInitialized());
	}

	/**
	 * @return the gridGeometryColumnName
	 */
	public String getGridGeometryColumnName() {
		return gridGeometryColumnName;
	}

	/**
	 * @param gridGeometryColumnName the gridGeometryColumnName to set
	 */
	public void setGridGeometryColumnName(String gridGeometryColumnName) throws UnavailableColumnNameException {
		// The same : the column name is correct
		if(this.gridGeometryColumnName.equals(gridGeometryColumnName)) return;
		// A name other than the current one is refused if it already names a column; the early
		// return above lets an unchanged name pass.
		if(isAnExistingColumnName(gridGeometryColumnName)) throw new UnavailableColumnNameException(1);
		this.gridGeometryColumnName = gridGeometryColumnName;
	}

	/**
	 * Contains index of the grid cell
	 */
	public class GridCellID {
		public int lat;
		public int lon;
		
		public GridCellID(int lat, int lon) {
			this.lat = lat;
			this.lon = lon; 
		}

		/**
		 * Floors each coordinate and clamps it to the bounds from initMinMaxIndices. With
		 * resolution 0.5, latitude 45.3 gives floor(90.6) = 90, while latitude -90 gives -180 and
		 * is clamped to -179.
		 */
		public GridCellID(double lat, double lon) {
			int _lat = (int) Math.floor(lat/latitudeResolution);
			int _lon = (int) Math.floor(lon/longitudeResolution);
			if (_lat > maxLatIndex) {
				_lat = maxLatIndex; 
			} else if (_lat < minLatIndex) { 
				_lat = minLatIndex;
			} 
			if (_lon> maxLonIndex) {
				_lon = maxLonIndex; 
			} else if (_lon < minLonIndex) { 
				_lon = minLonIndex;
			} 
			this.lat = _lat;
			this.lon = _lon;
		}

		/**
		 * Rebuilds the cell's geometry from its indices. For lat index 90 at resolution 0.5, the
		 * rectangle runs from latitude 45.5 at the top to 45.0 at the bottom, and the centroid
		 * sits at 45.25.
		 */
		public OMDataLocation newOMDataLocation() {
			float lt1 = (lat + 1)*latitudeResolution;
			float ln1 = lon * longitudeResolution;
			float lt2 = lat * latitudeResolution;
			float ln2 = (lon + 1) * longitudeResolution;
			OMDataLocation omdl = new OMDataLocation(
					new OMRect(lt1, ln1, lt2, ln2, 1), 
					new Centroid((lon + 0.5) * longitudeResolution, (lat + 0.5) * latitudeResolution),
					new BoundingBox(ln1, lt1, ln2, lt2));
			return omdl;
		}
		
		/**
		 * The hashCode is the lat and lon combined
		 */
		public int hashCode() {
			// Equal cells give equal codes, which the grid HashMap in initialize needs.
			return (lat*100000) + lon;
		}
		
		/** 
		 * Equals : the two objects have the same lat and lon
		 */
		public boolean equals(Object o) {
			return (lat == ((GridCellID)o).lat) && (lon == ((GridCellID)o).lon);
		}
		
		public String toString() {
			return "(" + lat + ", " + lon +")";
		}
	}

	
	public void setGeometryColumnName(String name) {
		this.geometryColumnName = name;
	}
	
	public String getGeometryColumnName() {
		return this.geometryColumnName;
	}
	
	public void setLatitudeResolution(float res) {
		this.latitudeResolution = res;
	}

	public void setLongitudeResolution(float res) {
		this.longitudeResolution = res;
	}
	
	public float getLatitudeResolution() {
		return this.latitudeResolution;
	}

	public float getLongitudeResolution() {
		return this.longitudeResolution;
	}
	
	public void initialize() {
		if(getDataStorage() == null || !getDataStorage().isReady()) {
			Debug.error("[GridDataStorage] can't initialize because dataStorage is not ready !!!!");
			return;
		}
		Debug.message("GridDataStorage", "GridDataStorage.initialize() called.");

		DataTableModel dtm = getDataStorage().getDefaultDataTableModel();
        // With no geometry column configured, the first geometry column of the source model is
        // used.
        if("".equals(geometryColumnName)) {
        	if(dtm.getOMColumnNames().length < 1) {
        		Debug.error("[GridDataStorage] can't initialize because there is no geometry !!!!");
        		return;
        	} else {
        		geometryColumnName = dtm.getOMColumnName(0);
        		Debug.error("[GridDataStorage] set geometry to " + geometryColumnName);
        	}
        }
        // If the grid column name clashes with a source geometry column, "_a" is appended so the
        // output geometry does not collide with it.
        for(String name : dtm.getOMColumnNames()) {
        	if(getGridGeometryColumnName().equals(name))
        		try {
        			setGridGeometryColumnName(getGridGeometryColumnName() + "_a");
        		} catch (UnavailableColumnNameException e) {
        			JOptionPane.showMessageDialog(null, e.getMessage(), "", JOptionPane.ERROR_MESSAGE);

        		}
        }
		Debug.message("DataStorage", "[GridDataStorage] start initialize");
		// remove previously created centroids
		lonLatNames = new LonLatNames();

        // Output data columns in order: the statistics, then the criteria, then the two
        // grid-centroid columns added below.
        ArrayList<String> dataColumnNames = new ArrayList(this.getStatisticsAttributesList());
        for(String attribute : getCriteriaAttributesList()) dataColumnNames.add(attribute);
        dataColumnNames.add("lon_centroid_" + getGridGeometryColumnName());
        dataColumnNames.add("lat_centroid_" + getGridGeometryColumnName());
		ArrayList<String> dataColumnAliases = null;
		
		// HashMap = attributes list (key) + statistics (values)
		HashMap<GridCellID, HashMap<DataObject, DataObject>> grid = new HashMap<GridCellID, HashMap<DataObject, DataObject>>();

		// Resolutions may have changed since the last build, so the clamping bounds must be
		// refreshed before any GridCellID is created.
		initMinMaxIndices();
		/**
		 * Go through the dataObjects of the dataTable and dispatch the statistics
		 */
        for(int i=0; i<getDataStorage().getCount(); i++) {
			// Collect data
        	DataObject currentDataObject = getDataStorage().getElementAt(i);
			// Rows that lack this geometry, or whose location has no centroid, do not contribute
			// to any cell.
			OMDataLocation omdl = currentDataObject.getOMDataLocation(geometryColumnName);
			
			// If it is a valid geometry, we can collect the statistics
			if(omdl != null) {
				Centroid centroid = omdl.getCentroid();
				if(centroid != null) {
					GridCellID gcid = new GridCellID(centroid.getLat(), centroid.getLon());
					// Holds only the criteria values. It is used as the inner map key, so rows in
					// one cell whose criteria objects are equal share one accumulator.
					DataObject criteraDataObject = new DataObject();
					for(String criterion : getCriteriaAttributesList()) 
						criteraDataObject.addData(criterion, currentDataObject.getData(criterion));

					HashMap<DataObject, DataObject> gridData = grid.get(gcid);
					if(gridData == null) gridData = new HashMap<DataObject, DataObject>();
					DataObject gridDataForCriteria = gridData.get(criteraDataObject);
					if(gridDataForCriteria == null) gridDataForCriteria = new DataObject();
					
					for(String name : getStatisticsAttributesList()) {
						Object previous = gridDataForCriteria.getData(name);
						Object current = currentDataObject.getData(name);
						// On a group's first row previous is null, and operate receives it
						// together with the first value.
						gridDataForCriteria.addData(name, operate(previous, current, getAggregateFunction(name)));
					}
					gridData.put(criteraDataObject, gridDataForCriteria);
					grid.put(gcid, gridData);
				}
			}
		}
        //
        // Centroid filter
        //
		for(String attribute : getStatisticsAttributesList()) lonLatNames.getLonLatType(attribute);
		for(String attribute : getCriteriaAttributesList()) lonLatNames.getLonLatType(attribute);
		boolean buildCentroid = lonLatNames.getLonLatNamesSuffixes().size() > 0;
		if(buildCentroid) Debug.message("DataStorage", "[GridDataStorage] build centroid " + lonLatNames);
		// Compute the final results from the data just collected
		OMDataLocation gridOMDataLocation;
        ArrayList<DataObject> gridDataObjects = new ArrayList<DataObject>();
        for(Map.Entry<GridCellID, HashMap<DataObject, DataObject>> gridEntry : grid.entrySet()) {
        	// One location per cell, shared by all of that cell's criteria groups.
        	gridOMDataLocation = gridEntry.getKey().newOMDataLocation();
        	for(Map.Entry<DataObject, DataObject> e : gridEntry.getValue().entrySet()) {
        		DataObject data = e.getValue();
            	// Turns the accumulated aggregate values into final results for the listed columns
            	// before the centroid and criteria values are added.
            	replaceAggregateResultByRealResult(data, dataColumnNames);
            	data.addOMDataLocation(getGridGeometryColumnName(), gridOMDataLocation);
            	data.addData("lon_centroid_" + getGridGeometryColumnName(), gridOMDataLocation.getCentroid().getLon());
            	data.addData("lat_centroid_" + getGridGeometryColumnName(), gridOMDataLocation.getCentroid().getLat());
            	// Copies the criteria values from the key into the output row, so each row carries
            	// its group's criteria.
            	data.putAll(e.getKey());
            	if(buildCentroid) {
            		for(String suffix : lonLatNames.getLonLatNamesSuffixes()) {
            			try {
            				// A missing longitude or latitude raises NullPointerException and just
            				// skips that suffix; any other failure is logged with both raw values.
            				lonLatNames.putLon(suffix, data.getData(lonLatNames.getLonName(suffix)));
            				lonLatNames.putLat(suffix, data.getData(lonLatNames.getLatName(suffix)));
            			} catch(NullPointerException exception) {
            				// missing lon or lat value: no centroid for this suffix
            			} catch(Exception exception) {
            				System.err.println("*** GridDataStorage bad cast to Double building centroid for \"" + data.getData(lonLatNames.getLonName(suffix)) + "\", \"" + data.getData(lonLatNames.getLatName(suffix)) + "\"");
            			}
            		}
            		// Adds the centroid geometries built from the lon/lat values stored for this
            		// row.
            		lonLatNames.putCentroids(data);
            	}
            	gridDataObjects.add(data);
            }
        }
        // Finally store the result in the dataTable
        ArrayList<String> omColumnNames = lonLatNames.getOMGraphicNames();
        // The grid rectangle is the first geometry column, ahead of any centroid geometries.
        omColumnNames.add(0, getGridGeometryColumnName());
        dataTable.setTable(gridDataObjects, dataColumnNames, omColumnNames, dataColumnAliases);
        
        // A fresh model is built over the replaced table, the panel is pointed at it, and only
        // then are initialized set and listeners notified, so listeners see the finished table.
        dataTableModel = new DataTableModel(dataTable);
        resetDataTableStoragePanel(dataTableModel);
        setInitialized(true);
		Debug.message("DataStorage", "[GridDataStorage] (re)initialized");
        fireDataStorageEvent();
	}

	@Override
	public JComponent getGUI() {
		// Each call creates a new panel bound to this storage.
		return new GridDataStoragePanel(this);
	}
}
