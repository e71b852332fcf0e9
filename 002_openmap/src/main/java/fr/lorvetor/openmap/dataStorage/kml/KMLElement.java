/*
 * Contract for shapes that can be exported either as DOM elements or through a KMLWriter.
 */
package fr.lorvetor.openmap.dataStorage.kml;

import org.w3c.dom.Element;

public interface KMLElement {
	
	public Element toKml(KMLDocument doc);
	
	public void exportWithStax(KMLWriter writer); 

}
