/*
 * Gaussian kernel with unbounded support, so k never drops to zero and every grid cell of the
 * bounding box counts as a neighbour. prepare builds that list once, and getSurroundingCellIndices
 * returns the same list for any cell.
 */
package fr.lorvetor.openmap.dataStorage.kernel;

import fr.lorvetor.openmap.dataStorage.BoundingBox;

import java.util.ArrayList;

public class Gaussian extends Kernel{
	protected ArrayList<Integer> cellIndices;
	
	public Gaussian(){
		super();
	}
	public Gaussian(double radius){
		super(radius);
	}
	public double k(double d){
		double u = d / radius;
		return Math.exp(u * u / -2.0);
	}
	/**
	 * Cell indices are floor(coordinate / resolution), with exclusive upper bounds: latitudes 10
	 * to 12 at resolution 0.5 give rows 20 to 23.
	 */
	public void prepare(float longitudeResolution, float latitudeResolution, BoundingBox bb){
		cellIndices = new ArrayList<Integer>();
		int iMin = (int)Math.floor(bb.getLowerRightLat() / latitudeResolution);
		int jMin = (int)Math.floor(bb.getUpperLeftLon() / longitudeResolution);
		int iMax = (int)Math.floor(bb.getUpperLeftLat() / latitudeResolution);
		int jMax = (int)Math.floor(bb.getLowerRightLon() / longitudeResolution);
		for(int j = jMin; j < jMax; j ++){
			for(int i = iMin; i < iMax; i ++){ 
				cellIndices.add(new Integer(j));
				cellIndices.add(new Integer(i));
			}
		}
	}
	public ArrayList<Integer> getSurroundingCellIndices(int lon, int lat){
		return cellIndices;
	}
}
