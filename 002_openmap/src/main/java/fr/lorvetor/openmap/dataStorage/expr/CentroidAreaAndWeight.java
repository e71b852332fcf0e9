package fr.lorvetor.openmap.dataStorage.expr;

import fr.lorvetor.openmap.dataStorage.Centroid;

/**
 * Associate an area and a weight to a Centroid, for aggregation purposes.
 */
class CentroidAreaAndWeight {
	public Centroid centroid;
	public double area;
	public double weight;
	/**
	 * A plain holder with public mutable fields. Area and weight are not checked.
	 */
	public CentroidAreaAndWeight(Centroid c, double area, double weight) {
		this.centroid = c;
		this.area = area; 
		this.weight = weight;
	}
}
