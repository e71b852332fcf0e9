/*
 * Wraps an OMLine and renders its coordinates as text inside a KML element.
 */
package fr.lorvetor.openmap.dataStorage.kml;

import com.bbn.openmap.omGraphics.OMLine;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class KMLLine implements KMLElement{
	private OMLine omline;
	
	public KMLLine(OMLine omline){
		this.omline = omline;
	}

	@Override
	public Element toKml(KMLDocument document) {
		Document doc = document.getDocument();
		Element el = doc.createElement(KMLConstants.KML_NAME);
		// Each pair of getLL values becomes an "a,b " token, so {1,2,3,4} gives "1.0,2.0 3.0,4.0
		// "; the array must have an even length.
		double[] coords = omline.getLL();
		String ch= "";
		for(int i = 0; i < coords.length; i +=2){
			ch += coords[i] + KMLConstants.COMA + coords[i+1] + KMLConstants.SPACE;
		}
		Node txt = doc.createTextNode(ch);
		el.appendChild(txt);
		return el;
	}
	
	public void exportWithStax(KMLWriter writer) {
		
		
		
	}
}
