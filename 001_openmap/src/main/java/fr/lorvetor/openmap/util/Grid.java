package fr.lorvetor.openmap.util;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.BoundingBox;
import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * L'index grid enregistre les dataObjects par cellule de grille.
 */
public class Grid {

	/**
	 * Size of one cell in degrees.
	 */
	private double latitudeResolution = 0.1;
	private double longitudeResolution = 0.1;
	// La grid contient des cellules de grille repérées en i (latitude) et j
	// (longitude). A la latitude 0 correspond donc l'indice 0 quelle que soit la
	// résolution.
	private int minLatIndex;
	private int maxLatIndex;
	private int minLonIndex;
	private int maxLonIndex;

	// key = GridCellID value = dataObjects présents dans la cellule
	private Map<GridCellID, Map<DataObject, DataObject>> index;

	public Grid(double latitudeResolution, double longitudeResolution) {
		this.latitudeResolution = latitudeResolution;
		this.longitudeResolution = longitudeResolution;
		initMinMaxIndices();
		index = new HashMap<GridCellID, Map<DataObject, DataObject>>();
	}

	public double getLatitudeResolution() {
		return latitudeResolution;
	}

	public double getLongitudeResolution() {
		return longitudeResolution;
	}

	/**
	 * La grid contient des cellules de grille repérées en i (latitude) et j
	 * (longitude). A la latitude 0 correspond donc l'indice 0 quelle que soit
	 * la résolution.
	 * 
	 */
	public void initMinMaxIndices() {
		// Example with a resolution of 1: latitude indices -89..89 and longitude indices
		// -179..179. Coordinates beyond these are clamped into the edge cells.
		minLatIndex = (int) (-90d / latitudeResolution) + 1 ;
		maxLatIndex = (int) (90d / latitudeResolution) - 1; 
		minLonIndex = (int) (-180d / longitudeResolution) + 1;
		maxLonIndex = (int) (180d / longitudeResolution) - 1 ;
		Debug.message(Grid.class.getSimpleName(), "[Grid] initMinMaxIndices "
				+ minLatIndex + ", " + minLonIndex + " x  " + maxLatIndex
				+ ", " + maxLonIndex + " res " + latitudeResolution + " x "
				+ longitudeResolution);
	}

	public String toString() {
		return "Grid resolution " + latitudeResolution + " " + longitudeResolution
				+ " [" + minLatIndex + ", " + maxLatIndex + "] x ["
				+ minLonIndex + ", " + maxLonIndex + "]";
	}

	/**
	 * Identifiant d'une cellule de la grille, repérée par ses indices en
	 * latitude et en longitude. La grille est attachée à la latitude 0 et à la
	 * longitude 0.
	 */
	public class GridCellID implements Comparable<GridCellID> {
		// indices de la cellule en latitude et en longitude
		public int ilat, ilon;

		/**
		 * 
		 * GridCellID, de coordonnées ilat,ilon,correspond à un carreau de dimension
		 * longitudeResolution sur latitudeResolution, c'est à dire compris entre les
		 * lignes indicées ilat,ilon et ilat+1,ilon+1. Il n'y a donc pas de
		 * doublon lorsqu'une (double) longitude ou une (double) latitude est
		 * entre deux coordonnées (gridCellID).
		 */
		public GridCellID(int ilat, int ilon) {
			this.ilat = ilat;
			this.ilon = ilon;
		}

		/**
		 * Le constructeur avec une latitude et une longitude se charge de
		 * trouver le gridCellID correspondant en trouvant les indices
		 * correspondants de la latitude et de la longitude. Les indices sont
		 * des entiers. Toutes les latitudes dans [ilat, ilat+1[ auront le même
		 * indice latitude (idem pour la longitude). Les indices sont bornés
		 * par les indices min et max de la grille.
		 * 
		 * @param lat
		 * @param lon
		 */
		public GridCellID(double lat, double lon) {
			// floor sends negatives downward. With a resolution of 1, lat -0.5 gives -1, whereas a
			// plain int cast would give 0 and merge two cells.
			int _ilat = (int) (Math.floor(lat / latitudeResolution));
			int _ilon = (int) (Math.floor(lon / longitudeResolution));
			if (_ilat > maxLatIndex)
				_ilat = maxLatIndex;
			else if (_ilat < minLatIndex) {
				_ilat = minLatIndex;
			}
			if (_ilon > maxLonIndex)
				_ilon = maxLonIndex;
			else if (_ilon < minLonIndex) {
				_ilon = minLonIndex;
			}
			ilat = _ilat;
			ilon = _ilon;
		}

		/**
		 * @return l'omdatalocation correspondant
		 */
		public OMDataLocation newOMDataLocation() {
			// lt1 is the north edge and lt2 the south edge. BoundingBox takes longitude before
			// latitude, as at the point case in add, and Centroid is also given longitude first.
			double lt1 = (ilat + 1) * latitudeResolution;
			double ln1 = ilon * longitudeResolution;
			double lt2 = this.ilat * latitudeResolution;
			double ln2 = (ilon + 1) * longitudeResolution;
			OMDataLocation omdl = new OMDataLocation(new OMRect(lt1, ln1, lt2,
					ln2, OMGraphic.LINETYPE_STRAIGHT), new Centroid(
							(ilon + .5) * longitudeResolution, (ilat + .5)
							* latitudeResolution), new BoundingBox(ln1, lt1, ln2, lt2));
			return omdl;
		}

		public int hashCode() {
			// Equal cells hash equally. Example: (3, 7) gives 300007.
			return ilat * 100000 + ilon;
		}

		/**
		 * 
		 * @param o
		 *            GridCellID
		 * @return boolean si les deux objets ont les mêmes indices
		 */
		public boolean equals(Object o) {
			// The argument is cast without a check, so a non-GridCellID argument throws
			// ClassCastException.
			return (ilat == ((GridCellID) o).ilat && ilon == ((GridCellID) o).ilon);
		}

		@Override
		public int compareTo(GridCellID gcid) {
			// Orders by latitude index, then by longitude index.
			if (ilat < gcid.ilat)
				return -1;
			if (ilat > gcid.ilat)
				return 1;
			if (ilon < gcid.ilon)
				return -1;
			if (ilon > gcid.ilon)
				return 1;
			return 0;
		}

		@Override
		public String toString() {
			return "(" + ilat + ", " + ilon + ") ←→ [" + ilat
					* latitudeResolution + ", " + ilon * longitudeResolution
					+ "  " + (ilat + 1) * latitudeResolution + ", "
					+ (ilon + 1) * longitudeResolution + "]";
		}

		/**
		 * Planar distance in degrees between the south-west corners of the two cells.
		 */
		public double distance(GridCellID gcid) {
			return Point2D.distance(gcid.ilon * longitudeResolution, gcid.ilat
					* latitudeResolution, ilon * longitudeResolution, ilat
					* latitudeResolution);
		}

		public int getILat() {
			return ilat;
		}

		public int getILon() {
			return ilon;
		}

		public void setLatLon(int iLat, int iLon) {
			this.ilat = iLat;
			this.ilon = iLon;
		}

	}

	public GridCellID newGridCellID(int ilat, int ilon) {
		return new GridCellID(ilat, ilon);
	}

	public GridCellID newGridCellID(double lat, double lon) {
		return new GridCellID(lat, lon);
	}

	/**
	 * Returns null for a cell that never received an object.
	 */
	public Map<DataObject, DataObject> get(GridCellID gcid) {
		return index.get(gcid);
	}

	/**
	 * Each cell's map is used as a set, with this one shared placeholder as every value.
	 */
	private DataObject sentinel = new DataObject();

	// on range les dataObjects dans les cellules (répartition en fonction de
	// leur boundingbox)
	public void add(DataObject data, String geometry) {
		// récupération des bornes du dataObject en cours
		OMDataLocation omdl = data.getOMDataLocation(geometry);
		if (omdl == null) {
			return;
		}


		BoundingBox bb = omdl.getBoundingBox();
		Centroid c = omdl.getCentroid();
		// A point yields a zero-size box, so it is stored in exactly one cell.
		if (bb == null && c != null) // a point (no graphic): its centroid
			bb = new BoundingBox(c.getLon(), c.getLat(), c.getLon(), c.getLat());
		if (bb == null) {
			System.err.println("Grid: bb is null " + omdl);
			return;
		}
		GridCellID upperLeftGcid = new GridCellID(bb.getUpperLeftLat(), bb
				.getUpperLeftLon());
		GridCellID lowerRigthGcid = new GridCellID(bb.getLowerRightLat(), bb
				.getLowerRightLon());
		// on parcourt les bornes pour ranger le dataObject dans les cellules
		// correspondantes
		GridCellID gcid = new GridCellID(0, 0);
		// Rows run from the south edge up to the north edge, and columns run west to east. If the
		// upper-left longitude index exceeds the lower-right one, no cell receives the object.
		for (int iLat = lowerRigthGcid.getILat(); iLat <= upperLeftGcid
				.getILat(); iLat++) {
			for (int iLon = upperLeftGcid.getILon(); iLon <= lowerRigthGcid
					.getILon(); iLon++) {
				gcid = new GridCellID(iLat, iLon);
				Map<DataObject, DataObject> map = index.get(gcid);
				boolean mapWasNull = false;
				if (map == null) {

					mapWasNull = true;
					map = new HashMap<DataObject, DataObject>();
				}

				// Adding the same object again only replaces its entry, so a cell never lists it
				// twice.
				map.put(data, sentinel);
				if (mapWasNull) // pour ne pas ecraser le put precedent
					index.put(gcid, map);
			}
		}
	}

	/**
	 * A live view of index, so later add calls appear in it.
	 */
	public Set<GridCellID> keySet() {
		return index.keySet();
	}

}
