/*
 * Linear kernel shape 1 − d/radius; for example, it gives 0.75 at a quarter of radius.
 */
package fr.lorvetor.openmap.dataStorage.kernel;

public class Triangle extends BandwidthKernel {
	public Triangle(){
		super();
	}
	public Triangle(double radius){
		super(radius);
	}
	public double y(double d){
		return 1 - d / radius;
	}
}
