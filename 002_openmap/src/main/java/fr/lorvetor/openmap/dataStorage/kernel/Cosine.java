/*
 * Cosine kernel shape cos(π/2·d/radius): 1 at the centre and about 0 at radius.
 */
package fr.lorvetor.openmap.dataStorage.kernel;

public class Cosine extends BandwidthKernel {
	public Cosine(){
		super();
	}
	public Cosine(double radius){
		super(radius);
	}
	public double y(double d){
		return Math.cos((Math.PI / 2) * d / radius);
	}
}
