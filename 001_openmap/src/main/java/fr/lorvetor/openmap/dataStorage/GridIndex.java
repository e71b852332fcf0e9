/*
 * Sparse map from grid cell ids to one numeric value per cell, using floor-based cell placement.
 * collectNeighboursData reads a cell with its east, south-east and south neighbours as one square
 * of points for contour work. init must run before put, since put divides by the resolutions init
 * stores.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;

import java.util.HashMap;
import java.util.Map;

class GridIndex {
		/**
		 * A put for a cell id equal to an existing key replaces its value.
		 */
		Map<GridCellId, Double> index = new HashMap<GridCellId, Double>();

		private int minLatIndex, maxLatIndex, minLonIndex, maxLonIndex;
		private double latitudeResolution;
		private double longitudeResolution;
		
		public double getLatitudeResolution() {
			return latitudeResolution;
		}
		
		public double getLongitudeResolution() {
			return longitudeResolution;
		}
	

		public void init(double latitudeResolution, double longitudeResolution) {
			this.latitudeResolution = latitudeResolution;
			this.longitudeResolution = longitudeResolution;

			// These bounds are only logged in this class. The cast truncates toward zero: with
			// resolution 0.5, latitude gives -179..179 and longitude -359..359.
			minLatIndex = (int) (-90 / latitudeResolution) +1;// + or - because minLatIndex will be the first complete corridors too
			maxLatIndex = (int) (90 / latitudeResolution) -1;
			minLonIndex = (int) (-180 / longitudeResolution) +1;
			maxLonIndex = (int) (180 / longitudeResolution) -1;

			Debug.message("Contours",
					"[Contours] GridIndex.init " + minLatIndex + ", " + 
								minLonIndex + " x  " + 
								maxLatIndex + ", " + 
								maxLonIndex + " res " +
								latitudeResolution + " x "+longitudeResolution);
		}

		public void put(double lat, double lon, Double d) {
			// Same floor placement as GridDataStorage.GridCellID, so negative coordinates fall
			// into the lower cell.
			GridCellId gid = new GridCellId((int) Math.floor(lat / latitudeResolution),
											(int) Math.floor(lon / longitudeResolution));
			index.put(gid, d);
		}

		public Double get(GridCellId gid) {
			return index.get(gid);
		}

		public Map<GridCellId, Double> getIndex() {
			// Returns the live map, so changes made by callers affect this index.
			return index;
		}

		@Override
		public String toString() {
			String ret = "";
			for (Map.Entry<GridCellId, Double> e : index.entrySet()) {
				GridCellId gid = e.getKey();
				Double d = e.getValue();
				ret = ret + "Contours grid cell " + gid + " " + d + " " + get(gid) + "\n";
			}
			return ret;
		}

		// fills index 0 with the mean of the cell and its east, south-east and south
		// neighbours, indexes 1 to 4 with those cells; false if one of them has no data
		public boolean collectNeighboursData(GridCellId id, double[] lats,
				double[] lons, double[] datas, boolean[] isFrontier) {

			// lats, lons, datas and isFrontier need at least five slots. On a false return the
			// arrays stay partly written by the earlier steps, and isFrontier[0] is never set.
			int latIndex = id.getLatIndex();
			int lonIndex = id.getLonIndex();

			// Point 0 is offset by a full resolution step and points 1 to 4 by half a step. With
			// index 10 and resolution 0.5, lats[0] = 4.5 and lats[1] = 4.75.
			lats[0] = latIndex*latitudeResolution-latitudeResolution;
			lons[0] = lonIndex*longitudeResolution+longitudeResolution;
			GridCellId gcid = id;
			Double d = get(gcid);

			if (d == null)
				return false;

			lats[1] = gcid.getLatIndex()*latitudeResolution-latitudeResolution/2;
			lons[1] = gcid.getLonIndex()*longitudeResolution+longitudeResolution/2;
			datas[1] = d;
			datas[0] = datas[1];
			// A point is a frontier when either of the two cells facing it from outside the square
			// has no value; the pair checked rotates with each corner.
			isFrontier[1] = get(gcid.getNorthCellId()) == null || get(gcid.getNorthEastCellId()) == null;

			gcid = id.getEastCellId();
			d = get(gcid);
			
			if (d == null)
				return false;

			lats[2] = gcid.getLatIndex()*latitudeResolution-latitudeResolution/2;
			lons[2] = gcid.getLonIndex()*longitudeResolution+longitudeResolution/2;
			datas[2] = d;
			datas[0] += datas[2];
			isFrontier[2] = get(gcid.getEastCellId()) == null || get(gcid.getSouthEastCellId()) == null;

			gcid = id.getSouthEastCellId();
			d = get(gcid);

			if (d == null)
				return false;

			lats[3] = gcid.getLatIndex()*latitudeResolution-latitudeResolution/2;
			lons[3] = gcid.getLonIndex()*longitudeResolution+longitudeResolution/2;
			datas[3] = d;
			datas[0] += datas[3];
			isFrontier[3] = get(gcid.getSouthCellId()) == null || get(gcid.getSouthWestCellId()) == null;

			gcid = id.getSouthCellId();
			d = get(gcid);

			if (d == null)
				return false;

			lats[4] = gcid.getLatIndex()*latitudeResolution-latitudeResolution/2;
			lons[4] = gcid.getLonIndex()*longitudeResolution+longitudeResolution/2;
			datas[4] = d;
			datas[0] += datas[4];
			isFrontier[4] = get(gcid.getWestCellId()) == null || get(gcid.getNorthWestCellId()) == null;

			// Example: values 1, 2, 3 and 6 give datas[0] = 3.
			datas[0] /= 4;
			return true;
		}
	}
