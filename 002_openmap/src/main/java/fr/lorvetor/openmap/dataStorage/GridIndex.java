package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;

import java.util.HashMap;
import java.util.Map;

/**
 * GridIndex of grid cells.
 */
class GridIndex {
	/** 
	 * The cells are indexed by GridCellId. The value of one cell is a DataObject
	 */
	Map<GridCellId,DataObject> index = new HashMap<GridCellId,DataObject>();
	private int minLatIndex;
	private int maxLatIndex;
	private int minLonIndex;
	private int maxLonIndex;
	private double latitudeResolution;
	private double longitudeResolution;
	
	
	/**
	 * Must be called before put. Until then both resolutions are 0.
	 */
	public void init(double latitudeResolution, double longitudeResolution) {
		this.latitudeResolution = latitudeResolution;
		this.longitudeResolution = longitudeResolution;
		// Same bounds as GridDataStorage. put does not clamp to them.
		minLatIndex = (int)(-90d/latitudeResolution)+1;
		maxLatIndex = (int)(90d/latitudeResolution)- 1 ;
		minLonIndex = (int)(-180d/longitudeResolution) +1;
		maxLonIndex = (int)(180d/longitudeResolution) -1 ;
		Debug.message("DataStorage", "[Contours] GridIndex.init " + minLatIndex +", " +  minLonIndex + " x  " + maxLatIndex +", " +maxLonIndex + " res " + latitudeResolution +" x " +longitudeResolution);
	}
		
	/**
	 * puts the double lat lon in a GridCell
	 * @param lat
	 * @param lon
	 * @param data
	 */
	public void put(double lat, double lon, DataObject data) {
		// One DataObject per cell: a later point in the same cell replaces the earlier one.
		index.put(new GridCellId((int)Math.floor(lat/latitudeResolution), (int)Math.floor(lon/longitudeResolution)),data);
	}
	
	public DataObject get(GridCellId gid) {
		return index.get(gid);
	}

	public Map<GridCellId,DataObject> getIndex() {
		return index;
	}
	
	/**
	 * Always reports the cell as a border cell; the arrays are left untouched.
	 */
	public GridCellType collectNeighboursData(GridCellId gid, double[] lats, double[] lons, double[] datas) {
		return GridCellType.BORDER;
	}

}
