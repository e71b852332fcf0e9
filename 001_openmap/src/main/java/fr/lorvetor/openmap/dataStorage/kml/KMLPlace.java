package fr.lorvetor.openmap.dataStorage.kml;

import com.bbn.openmap.omGraphics.OMPoint;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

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
	 * Builds the place: a placemark with the point coordinates (lon,lat).
	 */
	@Override
	public Element toKml(KMLDocument document) {
		KMLExporter.NB_FIG++;
		Document doc = document.getDocument();
		Element placemark = doc.createElement(KMLConstants.KML_PLACEMARK);
		Element point = doc.createElement(KMLConstants.KML_POINT);
		Element coords = doc.createElement(KMLConstants.KML_COORDINATES);
		// KML coordinates are lon,lat, the reverse of the getter order used elsewhere.
		coords.appendChild(doc.createTextNode(ompoint.getLon() + KMLConstants.COMA + ompoint.getLat()));
		point.appendChild(coords);
		placemark.appendChild(point);
		return placemark;
	}

	/**
	 * Writes the point coordinates (lon,lat).
	 */
	@Override
	public void exportWithStax(KMLWriter writer) {
		// The counter is bumped even though a place takes no name from it.
		KMLExporter.NB_FIG++;
		writer.writePlace(ompoint.getLon() + KMLConstants.COMA + ompoint.getLat());
	}
}
