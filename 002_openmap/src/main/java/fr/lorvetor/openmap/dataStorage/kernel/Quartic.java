/*
 * Kernel shape (1 − (d/radius)²)², the square of the parabola; for example, d = radius/2 gives
 * 0.5625.
 */
package fr.lorvetor.openmap.dataStorage.kernel;

public class Quartic extends BandwidthKernel {
	public Quartic(){
		super();
	}
	public Quartic(double radius){
		super(radius);
	}
	public double y(double d){
		double u = d / radius;
		double t = (1 - u * u); 
		return t * t; 
	}
}
