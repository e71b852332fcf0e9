/*
 * Builds a gridded summary of another data storage. Each source row's centroid, taken from a
 * chosen geometry column, is mapped to a latitude/longitude cell sized by the two resolutions.
 * Within a cell, rows with equal criteria values are merged by applying each statistics
 * attribute's aggregate function, and the cell rectangle becomes the merged row's geometry.
 * Settings are read and written as prefixed properties, and validate and initialize run the
 * aggregation in a background worker only when the source storage is ready. Optionally, empty
 * cells are added to fill the rectangle spanned by the occupied cells; the worker resets the four
 * bound fields before its row loop and widens them with each centroid.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.GridDataStoragePanel;
import fr.lorvetor.openmap.exception.UnavailableColumnNameException;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class GridDataStorage extends PivotDataStorage {

	/**
	 * Property keys appended to the prefix; the geometry column key is stored under prefix +
	 * "pivotDS." rather than directly under the prefix.
	 */
	public static final String gridDSAdaptorPropertyString = "gridDSA";
	public static final String gridGeometryColumnNamePropertyString = "gridGeometryColumnName";
	public static final String latitudeResolutionPropertyString = "latitudeResolution";
	public static final String longitudeResolutionPropertyString = "longitudeResolution";
	public static final String geometryColumnNamePropertyString = "geometryColumnName";
	public static final String completeRectangularGridPropertyString = "completeRectangularGrid";

	/**
	 * Empty means unset, in which case the worker falls back to the source table's first geometry
	 * column.
	 */
	protected String geometryColumnName = "";
	// could have multistructure
	// for the moment one per SpecialDataStorage
	private String gridGeometryColumnName = "grid";

	// compute the grid cell position from the location
	// of the object thanks to the latitude Resolution and
	// the longitude Resolution
	protected float latitudeResolution = 0.1f;
	protected float longitudeResolution = 0.1f;
	
	private int nbStat = 0;
	/**
	 * When true, cells holding no data inside the bounding rectangle of occupied cells are also
	 * emitted, as rows carrying only geometry.
	 */
	protected boolean completeRectangularGrid = false;

	protected GridDataStoragePanel gridDataStoragePanel;

	public GridDataStorage(DataStorageListener dsl) {
		this(dsl, null);
	}

	public GridDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
		super(dsl, dataStorage);
		setIconName("testgrid.png");
	}

	@Override
	public void setProperties(String prefix, Properties properties) {
		setInitialized(false);// to allow initialization after removal of a
								// property
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		// A name clashing with an existing column is shown in an error dialog, the previous grid
		// column name is kept and loading carries on.
		try {
			setGridGeometryColumnName(properties.getProperty(prefix
					+ gridGeometryColumnNamePropertyString,
					getGridGeometryColumnName()));
		} catch (UnavailableColumnNameException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), "",
					JOptionPane.ERROR_MESSAGE);
		}
		geometryColumnName = properties.getProperty(prefix + "pivotDS"
				+ "." + geometryColumnNamePropertyString, "");
		// A missing resolution falls back to 0.1.
		latitudeResolution = PropUtils.floatFromProperties(properties, prefix
				+ latitudeResolutionPropertyString, 0.1f);
		longitudeResolution = PropUtils.floatFromProperties(properties, prefix
				+ longitudeResolutionPropertyString, 0.1f);

		completeRectangularGrid = Boolean.parseBoolean(properties.getProperty(prefix + completeRectangularGridPropertyString, "false"));
		// The superclass receives the already scoped prefix.
		super.setProperties(prefix, properties);
   }

	@Override
	 public Properties getProperties(String prefix, Properties properties) {
		// The keys written here mirror those read by setProperties, appended to the prefix exactly
		// as given.
		properties = super.getProperties(prefix, properties);
		properties.put(prefix + "pivotDS" + "."
				+ geometryColumnNamePropertyString, geometryColumnName);
		properties.put(prefix
				+ gridGeometryColumnNamePropertyString,
				getGridGeometryColumnName());
		properties.put(prefix + latitudeResolutionPropertyString,
				String.valueOf(latitudeResolution));
		properties.put(prefix + longitudeResolutionPropertyString,
				String.valueOf(longitudeResolution));
		properties.put(prefix + completeRectangularGridPropertyString,
				String.valueOf(completeRectangularGrid));
		return properties;
	}

	public String getGridGeometryColumnName() {
		return gridGeometryColumnName;
	}

	public void setGridGeometryColumnName(String gridGeometryColumnName)
			throws UnavailableColumnNameException {
		
		// Reassigning the current name returns early, so it can never be rejected as clashing with
		// itself.
		if(this.gridGeometryColumnName.equals(gridGeometryColumnName))
			return;
		
		if (isAnExistingColumnName(gridGeometryColumnName))
			throw new UnavailableColumnNameException(1);
		
		this.gridGeometryColumnName = gridGeometryColumnName;
 	}
	
	/**
	 * As an inner class it reads the outer resolutions whenever it is used, so changing a
	 * resolution changes the geometry and distances of existing IDs.
	 */
	public class GridCellID {
		public int lat, lon;

		public GridCellID(int lat, int lon) {
			this.lat = lat;
			this.lon = lon;
		}

		/**
		 * Floor rather than truncation keeps negative coordinates consistent: with resolution 0.1,
		 * latitude 45.37 gives index 453 and latitude -0.05 gives floor(-0.5) = -1, not 0.
		 */
		public GridCellID(double lat, double lon) {
			this.lat = (int) Math.floor(lat / latitudeResolution);
			this.lon = (int) Math.floor(lon / longitudeResolution);
		}

		public OMDataLocation newOMDataLocation() {
			// With resolution 0.1, cell (453, 21) yields a rectangle from latitude 45.4 down to
			// 45.3 and longitude 2.1 to 2.2, with its centroid at the middle; the Centroid and
			// BoundingBox constructors take longitude first.
			float lt1 = (lat + 1) * latitudeResolution;
			float ln1 = lon * longitudeResolution;
			float lt2 = lat * latitudeResolution;
			float ln2 = (lon + 1) * longitudeResolution;

			OMDataLocation omdl = new OMDataLocation(new OMRect(lt1, ln1, lt2,
					ln2, 1), new Centroid(
					(lon + 0.5) * longitudeResolution, (lat + 0.5)
							* latitudeResolution), new BoundingBox(ln1, lt1,
					ln2, lt2));

			return omdl;
		}

		@Override
		public int hashCode() {
			// Different cells can share a hash, for example (0, 100000) and (1, 0); equals still
			// tells them apart.
			return lat * 100000 + lon;
		}

		@Override
		public boolean equals(Object o) {
			// Only the two indices are compared, and the argument is cast to GridCellID without a
			// type check.
			return lat == ((GridCellID) o).lat && lon == ((GridCellID) o).lon;
		}

		@Override
		public String toString() {
			return "(" + lat + ", " + lon + ")";
		}

		/**
		 * Planar distance in degrees between the lower-left corners of the two cells, for example
		 * 0.5 between cells (0, 0) and (3, 4) at resolution 0.1.
		 */
		public double distance(GridCellID gcid) {
			return Point2D.distance(gcid.lon * longitudeResolution, gcid.lat
					* latitudeResolution, lon * longitudeResolution, lat
					* latitudeResolution);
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

	@Override
	protected ArrayList<String> getNewDataColumnNames(
			ArrayList<String> dataColumnNames,
			ArrayList<DataType> dataColumnTypes) {
		// The incoming names are ignored: a fresh list goes to the superclass, then each
		// statistics attribute and its aggregate result type are appended, and the caller's type
		// list is filled as a side effect.
		ArrayList<String> res = super.getNewDataColumnNames(
				new ArrayList<String>(), dataColumnTypes);
		
		for (String a : getStatisticsAttributesList()) {
			res.add(a);
			dataColumnTypes.add(getAggregateFunctionTypeResult(a));
		}
		
		return res;
	}

	@Override
	public void initialize() {
		// When the source is missing or not ready, nothing is launched and the current table stays
		// in place.
		if (getDataStorage() != null && getDataStorage().isReady()) {
			launch(new GridDataStorageWorker());
		} else {
			Debug.error("[GridDataStorage] can't initialize because dataStorage is not ready !!!!");
		}
 	}

	 class GridDataStorageWorker extends PivotDataStorageWorker {

		GridDataStorageWorker() {
			super();
		}

		@Override
		protected DataTableModel doInBackground() {
			 removeInvalidDataColumnNames();
			 DataTableModel dtm = getDataStorage().getDefaultDataTableModel();
			 // Without a configured geometry column, the first geometry column of the source's
			 // default table is chosen; with none available, no table is produced.
			 if ("".equals(geometryColumnName)) {
				 if (dtm == null || dtm.getOMColumnNames().length <1) {
					 Debug.error("[GridDataStorage] can't initialize because there is no geometry !!!!");
					 return null;
				 }
				 Debug.error("[GridDataStorage] geometryColumnName geometryColumnName empty, set to: "+ dtm.getOMColumnName(0));
				 geometryColumnName = dtm.getOMColumnName(0);// The table uses OMColumnNames
			 }
			 // rename the grid geometry column if it clashes with an existing geometry column
			if(dtm != null)
				for(String name : dtm.getOMColumnNames())
				if(getGridGeometryColumnName().equals(name))
					try {
						// A single "_a" suffix is added for each source geometry column equal to
						// the current grid column name.
						setGridGeometryColumnName(getGridGeometryColumnName() + "_a");
					} catch (UnavailableColumnNameException e) {
						JOptionPane.showMessageDialog(null, e.getMessage(), "", JOptionPane.ERROR_MESSAGE);
					}
			
			Debug.message("DataStorage", "[GridDataStorage] start initialize");
			 ArrayList<DataType> dataColumnTypes = new ArrayList<DataType>();
			 ArrayList <String> dataColumnNames = new ArrayList<String>(getStatisticsAttributesList());
			 dataColumnNames = getNewDataColumnNames(dataColumnNames, dataColumnTypes);
			 ArrayList<String> dataColumnAliases = null;
			 
			 // Cell index mapped to a second map, from a row holding the criteria values to the
			 // statistics accumulated so far for that group.
			 Map<GridCellID, Map<DataObject, DataObject>> grid = new HashMap<GridCellID, Map<DataObject, DataObject>>();
			 if (completeRectangularGrid)
			 	initRectangularGridcellID();
			 
			 // Cancellation is polled once every 10 rows; returning null discards all partial
			 // aggregation.
			 progressAndCancel.init(getDataStorage().getCount());
			 int nbLoop = 10;
			 int loop = nbLoop;
			 for (int i = 0 ; i < getDataStorage().getCount() ; i++){
				if (--loop <= 0) {
					 loop = nbLoop;
					 if (progressAndCancel.test(i)) {
						 return null;
					 }
				}

				DataObject currentDataObject = getDataStorage().getElementAt(i);

				// Rows lacking a location in that column, or lacking a centroid, are skipped and
				// also leave the rectangle bounds untouched.
				OMDataLocation omdl = currentDataObject.getOMDataLocation(geometryColumnName);
				if ( omdl != null) {
					Centroid centroid = omdl.getCentroid();
					if (centroid != null) {
						GridCellID gcid = new GridCellID(centroid.getLat(), centroid.getLon());
						if (completeRectangularGrid) {
							updateRectangularGridcellID(gcid);
						}

						// Holds only the criteria values, so it groups rows within a cell by those
						// values when used as a map key.
						DataObject criteriaDataObject = new DataObject();
						for (String criterion : getCriteriaAttributesList()) {
							criteriaDataObject.addData(criterion, currentDataObject.getData(criterion));
						}
	
						Map<DataObject, DataObject> gridData = grid.get(gcid);
						if (gridData == null) {
							gridData = new HashMap<DataObject, DataObject>();
						}
	
						DataObject gridDataForCriteria = gridData.get(criteriaDataObject);
						if (gridDataForCriteria == null) {
							gridDataForCriteria = new DataObject();
						}

						for (String name : getStatisticsAttributesList()) {
							// Previous is null for the first row of a group, and operate combines
							// it with the current value using that attribute's aggregate function.
							Object previous = gridDataForCriteria.getData(name);
							Object current = currentDataObject.getData(name);
							gridDataForCriteria
								.addData(name, operate(previous,current,getAggregateFunction(name)));

						}
						// Writing both maps back is needed because the inner map and the group row
						// may have just been created.
						gridData.put(criteriaDataObject, gridDataForCriteria);
						grid.put(gcid, gridData);
					}
				}
			}
			ArrayList<DataObject> gridDataObjects = new ArrayList<DataObject>();
			
			for (Map.Entry<GridCellID, Map<DataObject, DataObject>> gridEntry : grid.entrySet()) {
				OMDataLocation gridOMDataLocation = gridEntry.getKey().newOMDataLocation();
				
				for (Map.Entry<DataObject, DataObject> e : gridEntry.getValue().entrySet()) {
					DataObject data = e.getValue();
					// Turns the accumulated values into the final column values for the given
					// names and types.
					replaceAggregateResultByRealResult(data, dataColumnNames, dataColumnTypes);
					// Every group row in a cell shares the single location instance built for that
					// cell.
					data.addOMDataLocation(getGridGeometryColumnName(), gridOMDataLocation);
					// Copies the criteria values into the output row so each group stays
					// identifiable.
					data.putAll(e.getKey());
					gridDataObjects.add(data);
				}
			}
			// Empty cells are appended after all occupied cells.
			if (completeRectangularGrid)
				completeRectangularGrid(grid, gridDataObjects);
			ArrayList<String> omColumnNames = new ArrayList<String>(1);
			omColumnNames.add(getGridGeometryColumnName());

			return new DataTableModel(new DataTable(gridDataObjects, dataColumnNames, 
					omColumnNames, dataColumnAliases, dataColumnTypes));
		}
		
	}
 
	 @Override
	public void validate() {
		try {
			// Reads the name from the panel created by getRemovableDataStorageGUI, so that GUI
			// must exist first; on a name clash the dialog is shown and no reinitialization
			// happens.
			setGridGeometryColumnName(gridDataStoragePanel.getGridGeometryName());
			initAttributesListsFromHashMap();
			initialize();
		} catch (UnavailableColumnNameException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), "", JOptionPane.ERROR_MESSAGE);
		}
	 }
	 
	 protected void completeRectangularGrid(Map<GridCellID, Map<DataObject, DataObject>> grid, ArrayList<DataObject> gridDataObjects) {
		// With occupied cells (2, 5) and (4, 6), cells 2 to 4 by 5 to 6 are checked, six in all;
		// if no centroid was seen, min stays above max and nothing is added.
		for (int lat = rectangularGridMinLatIndex; lat <= rectangularGridMaxLatIndex; lat++) {
			for (int lon = rectangularGridMinLonIndex; lon <= rectangularGridMaxLonIndex; lon++) {
				GridCellID gcid = new GridCellID(lat, lon);
				if (!grid.containsKey(gcid)) {// no data fell into this cell
					DataObject data = new DataObject();
					// empty cell carrying only its grid geometry
					data.addOMDataLocation(getGridGeometryColumnName(), gcid.newOMDataLocation());
					gridDataObjects.add(data);
				}
			}
		}
	}

	@Override
	protected JComponent getRemovableDataStorageGUI() {
		 // A new panel is built on each call and kept so validate can read from it.
		 gridDataStoragePanel = new GridDataStoragePanel(this);
		 return gridDataStoragePanel;
	 }
	 
	 protected int rectangularGridMinLatIndex, rectangularGridMaxLatIndex, rectangularGridMinLonIndex, rectangularGridMaxLonIndex; 
	 protected void initRectangularGridcellID() {
			// Extreme starting values make the first cell passed to updateRectangularGridcellID
			// set all four bounds.
			rectangularGridMinLatIndex = Integer.MAX_VALUE;
			rectangularGridMaxLatIndex = Integer.MIN_VALUE;
			rectangularGridMinLonIndex = Integer.MAX_VALUE;
			rectangularGridMaxLonIndex = Integer.MIN_VALUE;
	 }
	 
	 protected void updateRectangularGridcellID(GridCellID gcid) {
		if (gcid.lat < rectangularGridMinLatIndex)
			rectangularGridMinLatIndex = gcid.lat;
		if (gcid.lat > rectangularGridMaxLatIndex)
			rectangularGridMaxLatIndex = gcid.lat;
		if (gcid.lon < rectangularGridMinLonIndex)
			rectangularGridMinLonIndex = gcid.lon;
		if (gcid.lon > rectangularGridMaxLonIndex)
			rectangularGridMaxLonIndex = gcid.lon;
	}
	 
	/**
	 * Takes effect on the next initialize.
	 */
	public void setCompleteRectangularGrid(boolean b) {
		completeRectangularGrid = b;
	}
	
	public boolean getCompleteRectangularGrid() {
		 return completeRectangularGrid;
	}
}
