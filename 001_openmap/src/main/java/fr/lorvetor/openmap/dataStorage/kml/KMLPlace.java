package fr.lorvetor.openmap.dataStorage.kml;

import com.bbn.openmap.omGraphics.OMPoint;

/**
 * {@link KMLElement} for {@link OMPoint}, written as a KML place.
 *
 */
public class KMLPlace
	implements
		KMLElement {

	private OMPoint ompoint;

	/**
	 * @param ompoint the {@link OMPoint} to export
	 */
	public KMLPlace(OMPoint ompoint) {
		this.ompoint = ompoint;
	}

	/**
	 * Writes the point coordinates (lon,lat).
	 */
	@Override
	public void exportWithStax(KMLWriter writer) {
		KMLExporter.NB_FIG++;
		writer.writePlace(ompoint.getLon() + KMLConstants.COMA + ompoint.getLat());
	}
}
