package fr.lorvetor.openmap.dataStorage.kernel;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract kernel used to spread values over a regular grid.
 * A kernel is defined by its function k (depending on the distance
 * and on the radius) and by its horizon, beyond which the kernel
 * influence is neglected.
 */
public abstract class Kernel {

	/** the kernel radius (bandwidth). */
	protected double radius;

	/** offsets (and kernel values) of the cells under the kernel horizon. */
	protected List<Cell> surroundingCellsOffsets = new ArrayList<Cell>();

	/**
	 * Default constructor (radius 1).
	 */
	public Kernel() {
		this(1.0);
	}

	/**
	 * @param radius the kernel radius (bandwidth)
	 */
	public Kernel(double radius) {
		this.radius = radius;
	}

	/**
	 * The kernel function.
	 *
	 * @param distance the distance to the kernel center
	 * @return the kernel weight at this distance
	 */
	public abstract double k(double distance);

	/**
	 * @return the distance beyond which the kernel is considered as null
	 */
	public abstract double getHorizon();

	/**
	 * Computes the cells (offsets from a center cell) that are under
	 * the kernel horizon for the given grid resolution, with the kernel
	 * value at the distance between their centers.
	 *
	 * @param longitudeResolution the grid longitude resolution
	 * @param latitudeResolution the grid latitude resolution
	 */
	public void prepare(float longitudeResolution, float latitudeResolution) {
		// A new list, so a list already returned by getSurroundingCellsOffsets is left unchanged.
		// Both resolutions must be greater than 0, or the offset range becomes unbounded.
		surroundingCellsOffsets = new ArrayList<Cell>();
		double lonRes = longitudeResolution;
		double latRes = latitudeResolution;
		double horizon = getHorizon();
		// Whole cells that fit within the horizon on each axis; for example, horizon 2.5 with
		// resolution 1 gives offsets -2..2, a 5x5 square before the distance test.
		int lonMax = (int) Math.floor(horizon / lonRes);
		int latMax = (int) Math.floor(horizon / latRes);
		for (int lonOffset = -lonMax; lonOffset <= lonMax; lonOffset++) {
			for (int latOffset = -latMax; latOffset <= latMax; latOffset++) {
				// Distance between cell centres, in the same unit as the resolutions and the
				// horizon.
				double d = Math.hypot(lonOffset * lonRes, latOffset * latRes);
				// Square corners beyond the horizon are dropped, so the cells form a disc; for
				// example, (2, 2) at resolution 1 is 2.83 away and is dropped for horizon 2.5.
				if (d > horizon) {
					continue;
				}
				double kValue = k(d);
				// Zero or negative weights are not kept, so a kernel that falls to 0 before its
				// horizon yields fewer cells.
				if (kValue > 0.0) {
					surroundingCellsOffsets.add(new Cell(lonOffset, latOffset, kValue));
				}
			}
		}
	}

	/**
	 * @return the cells computed by {@link #prepare(float, float)}
	 */
	public List<Cell> getSurroundingCellsOffsets() {
		return surroundingCellsOffsets;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[radius=" + radius + ", horizon=" + getHorizon()
				+ ", cells=" + surroundingCellsOffsets.size() + "]";
	}

	/**
	 * A cell offset from the kernel center and the kernel value there.
	 */
	public static class Cell {
		private final int lonOffset;
		private final int latOffset;
		private final double k;

		/**
		 * @param lonOffset offset in longitude (in cells)
		 * @param latOffset offset in latitude (in cells)
		 * @param k kernel value for this offset
		 */
		public Cell(int lonOffset, int latOffset, double k) {
			this.lonOffset = lonOffset;
			this.latOffset = latOffset;
			this.k = k;
		}

		public int getLonOffset() {
			return lonOffset;
		}

		public int getLatOffset() {
			return latOffset;
		}

		public double getK() {
			return k;
		}

		@Override
		public String toString() {
			return "(" + lonOffset + ", " + latOffset + ": " + k + ")";
		}
	}
}
