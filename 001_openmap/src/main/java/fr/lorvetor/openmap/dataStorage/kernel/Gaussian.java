/*
 * Computes a Gaussian weight exp(-(d/radius)²/2) with no hard cutoff, and reports a horizon of
 * five bandwidths, where the weight is about 4e-6.
 */
package fr.lorvetor.openmap.dataStorage.kernel;

public class Gaussian
	extends
		Kernel {
	
	public Gaussian() {	}
	
	public Gaussian(double kernelBandwidth) {
		super(kernelBandwidth);
	}
	
	@Override
	public double k(double distance) {
		double u = distance / radius;
			return Math.exp(-u * u / 2);
	}

	@Override
	public double getHorizon() {
		return 5 * radius;
	}
}
