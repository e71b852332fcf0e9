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

	public int getLatIndex() {
		return latIndex;
	}

	public int getLonIndex() {
		return lonIndex;
	}

	public GridCellId getNorthCellId() {
		return new GridCellId(latIndex + 1, lonIndex);
	}

	public GridCellId getNorthEastCellId() {
		return new GridCellId(latIndex + 1, lonIndex + 1);
	}

	public GridCellId getEastCellId() {
		return new GridCellId(latIndex, lonIndex + 1);
	}

	public GridCellId getSouthEastCellId() {
		return new GridCellId(latIndex - 1, lonIndex + 1);
	}

	public GridCellId getSouthCellId() {
		return new GridCellId(latIndex - 1, lonIndex);
	}

	public GridCellId getSouthWestCellId() {
		return new GridCellId(latIndex - 1, lonIndex - 1);
	}

	public GridCellId getWestCellId() {
		return new GridCellId(latIndex, lonIndex - 1);
	}

	public GridCellId getNorthWestCellId() {
		return new GridCellId(latIndex + 1, lonIndex - 1);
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
		return 31 * latIndex + lonIndex;
	}

	@Override
	public String toString() {
		return "(" + latIndex + "," + lonIndex + ")";
	}
}
