package fr.lorvetor.openmap.dataStorage;

/**
 * Identifies a cell of a regular lat/lon grid by its latitude and longitude
 * indexes.
 */
public class GridCellId {

	private final int latIndex;

	private final int lonIndex;

	public GridCellId(int latIndex, int lonIndex) {
		this.latIndex = latIndex;
		this.lonIndex = lonIndex;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GridCellId)) {
			return false;
		}
		GridCellId gid = (GridCellId) o;
		return latIndex == gid.latIndex && lonIndex == gid.lonIndex;
	}

	@Override
	public int hashCode() {
		// Equal ids give equal hashes. Collisions such as (0,31) and (1,0) are left to equals.
		return 31 * latIndex + lonIndex;
	}

	@Override
	public String toString() {
		return "(" + latIndex + "," + lonIndex + ")";
	}
}
