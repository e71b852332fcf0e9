/*
 * Parabolic kernel shape 1 − (d/radius)², falling from 1 at the centre to 0 at radius.
 */
package fr.lorvetor.openmap.dataStorage.kernel;

public class Epanechnikov extends BandwidthKernel {
	public Epanechnikov(){
		super();
	}
	public Epanechnikov(double radius){
		super(radius);
	}
	public double y(double d){
		double u = d / radius;
		return 1 - u * u;
	}	
}
