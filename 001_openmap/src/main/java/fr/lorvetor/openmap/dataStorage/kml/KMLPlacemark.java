package fr.lorvetor.openmap.dataStorage.kml;

import com.bbn.openmap.omGraphics.OMText;

/**
 * {@link KMLElement} for {@link OMText}, KML Placemarks.
 *
 */
public class KMLPlacemark
	implements
		KMLElement {

	private OMText omtext;

	public KMLPlacemark(OMText omtext) {
		this.omtext = omtext;
	}

	/**
	 * Output in a kml format only the name with coords.
	 */
	@Override
	public void exportWithStax(KMLWriter writer) {
		KMLExporter.NB_FIG++;
		// The description reads lat,lon, while the coordinate tuple is lon,lat as KML requires.
		writer.writePlacemarkDescription(omtext.getData(), "Coords: " + omtext.getLat() + KMLConstants.COMA + omtext.getLon(),
			omtext.getLon() + KMLConstants.COMA + omtext.getLat());
	}
}
