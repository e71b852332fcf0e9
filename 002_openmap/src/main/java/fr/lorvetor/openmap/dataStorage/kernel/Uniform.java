/*
 * Flat kernel: weight 1 everywhere within radius and 0 beyond it.
 */
package fr.lorvetor.openmap.dataStorage.kernel;

public class Uniform extends BandwidthKernel {
	public Uniform(){
		this(1);
	}
	public Uniform(double radius){
		super(radius);
	}
	public double y(double d){
		return 1.0;
	}
}
