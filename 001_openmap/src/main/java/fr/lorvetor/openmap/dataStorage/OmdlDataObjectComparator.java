package fr.lorvetor.openmap.dataStorage;

/**
 * Compare DataObjects among the centroid (longitude, then latitude) of the
 * OMDataLocation named by the sort parameter
 */
public class OmdlDataObjectComparator extends DataObjectComparator {

	public OmdlDataObjectComparator(String sortParameter, SortDataStorage.Format format) {
		super(sortParameter, format);
	}

	@Override
	public int compare(DataObject d1, DataObject d2) {
		if (sortParameter == null) {
			return 0;
		}
		Centroid c1 = centroid(d1.getOMDataLocation(sortParameter));
		Centroid c2 = centroid(d2.getOMDataLocation(sortParameter));
		// Missing locations sort before present ones
		if (c1 == null) {
			return (c2 == null) ? 0 : -1;
		}
		if (c2 == null) {
			return 1;
		}
		int c = Double.compare(c1.getLon(), c2.getLon());
		return c != 0 ? c : Double.compare(c1.getLat(), c2.getLat());
	}

	private static Centroid centroid(OMDataLocation omdl) {
		return omdl == null ? null : omdl.getCentroid();
	}
}
