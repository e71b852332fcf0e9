/*
 * Turns one OMText map label into a KML Placemark with name, description and Point, either as a
 * DOM element built in a KMLDocument or streamed through a KMLWriter. The DOM path names the
 * placemark with the label text. The StAX path bumps the shared counter KMLExporter.NB_FIG and
 * uses its new value as the name.
 */
package fr.lorvetor.openmap.dataStorage.kml;

import com.bbn.openmap.omGraphics.OMText;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class KMLPlacemark implements KMLElement {

	private Document document;
	private OMText omtext;

	public KMLPlacemark(OMText omtext) {
		this.omtext = omtext;
	}

	@Override
	public Element toKml(KMLDocument document) {
		Document doc = document.getDocument();
		Element pl = doc.createElement("Placemark");

		Element n = doc.createElement("name");
		Node ntxt = doc.createTextNode(omtext.getData());
		n.appendChild(ntxt);
		Element d = doc.createElement("description");
		// The label text is joined straight onto "Coords: ", and the description lists latitude
		// first, unlike the coordinates element.
		Node dtxt = doc.createTextNode(omtext.getData() + "Coords: " + omtext.getLat() + "," + omtext.getLon());
		d.appendChild(dtxt);
		Element p = doc.createElement("Point");
		Element c = doc.createElement("coordinates");
		// KML coordinates put longitude first, so lat 48.8 and lon 2.3 become "2.3,48.8".
		Node ctxt = doc.createTextNode(omtext.getLon() + "," + omtext.getLat());
		c.appendChild(ctxt);

		pl.appendChild(n);
		pl.appendChild(d);
		pl.appendChild(p);
		p.appendChild(c);

		return pl;
	}

	@Override
	public void exportWithStax(KMLWriter writer) {
		// Incremented before use, so this placemark's name is the counter value after the
		// increment.
		KMLExporter.NB_FIG++;

		writer.writePlacemarkDescription(String.valueOf(KMLExporter.NB_FIG), "Coords: " + omtext.getLat() + "," + omtext.getLon(), omtext.getLon() + "," + omtext.getLat());
	}

}
