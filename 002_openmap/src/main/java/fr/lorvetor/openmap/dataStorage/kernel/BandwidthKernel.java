/*
 * Kernels with finite support: k is zero past radius and uses the subclass shape y otherwise.
 * prepare precomputes neighbouring cell offsets that getSurroundingCellIndices shifts onto a cell,
 * so prepare must run first.
 */
package fr.lorvetor.openmap.dataStorage.kernel;

import fr.lorvetor.openmap.dataStorage.BoundingBox;

import java.awt.geom.Point2D;
import java.util.ArrayList;

public abstract class BandwidthKernel extends Kernel{		
	protected ArrayList<Integer> surroundingCellOffsets;
	
	public BandwidthKernel(){
		this(1);
	}
	public BandwidthKernel(double radius){
		super(radius);
	}
	public double k(double d){
		return (d > radius ? 0.0 : y(d));
	}
	protected abstract double y(double d);
	
	/**
	 * Offsets are stored flat as lon,lat pairs, keeping only cells strictly inside radius. With
	 * radius 1 and both resolutions 0.5, jMax = iMax = 2; offset (1,1) at distance² 0.5 stays,
	 * while (2,0) at exactly 1 is dropped.
	 */
	public void prepare(float longitudeResolution, float latitudeResolution, BoundingBox bb){
		surroundingCellOffsets = new ArrayList<Integer>();
		double radius2 = radius * radius;
		double lonRes = (double)longitudeResolution;
		double latRes = (double)latitudeResolution;
		int jMax = (int)Math.floor(radius / lonRes);
		int iMax = (int)Math.floor(radius / latRes);
		for(int j = -jMax; j < jMax + 1; j ++){
			for(int i = -iMax; i < iMax + 1; i ++){
				if(Point2D.distanceSq(0.0, 0.0, j * lonRes, i * latRes) < radius2){ 
					surroundingCellOffsets.add(new Integer(j));
					surroundingCellOffsets.add(new Integer(i));
				}
			}
		}
	}
	public ArrayList<Integer> getSurroundingCellIndices(int lon, int lat){
		ArrayList<Integer> cells = new ArrayList<Integer>();
		for(int i = 0; i < surroundingCellOffsets.size(); i += 2){
			cells.add(new Integer(lon + surroundingCellOffsets.get(i).intValue()));
			cells.add(new Integer(lat + surroundingCellOffsets.get(i + 1).intValue()));
		}
		return cells;
	}
}
