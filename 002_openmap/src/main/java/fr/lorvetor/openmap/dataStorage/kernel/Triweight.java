/*
 * Kernel shape (1 − (d/radius)²)³; at d = radius/2 it gives 0.421875.
 */
package fr.lorvetor.openmap.dataStorage.kernel;

public class Triweight extends BandwidthKernel {
	public Triweight(){
		super();
	}
	public Triweight(double radius){
		super(radius);
	}
	public double y(double d){
		double u = d / radius;
		double t = (1 - u * u); 
		return t * t * t; 
	}
}
