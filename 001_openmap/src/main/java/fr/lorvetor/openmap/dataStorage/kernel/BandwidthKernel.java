package fr.lorvetor.openmap.dataStorage.kernel;

/**
 * Definies an abstract kernel with defined horizon
 * (i.e. radius of influence).
 *
 */
abstract public class BandwidthKernel
	extends
		Kernel {

	/**
	 * Default constructor.
	 */
	public BandwidthKernel() {
		// A bandwidth of 1.0 is used when none is given.
		this(1.0);
	}

	/**
	 * @param kernelBandwidth the kernel bandwidth
	 */
	public BandwidthKernel(double kernelBandwidth) {
		super(kernelBandwidth);
	}

	@Override
	public double k(double distance) {
		// Past the radius the result is exactly zero, so y is only called for distances not above
		// the radius.
		return distance > radius ? 0.0 : y(distance);
	}

	/**
	 * A kernel is defined by function k and uses
	 * <code>radius</code> as parameter. This function
	 * provides the function <code>y = k(x,&nbsp;radius)</code>.
	 *
	 * @param distance the distance between an item
	 * @return the result (y)
	 */
	protected abstract double y(double distance);

	@Override
	public double getHorizon() {
		// The horizon is the radius itself, since k is zero beyond it.
		return radius;
	}
	
}
