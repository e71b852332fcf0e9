package fr.lorvetor.openmap.dataStorage.kml;

import java.util.ArrayList;

import org.apache.batik.dom.GenericDOMImplementation;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class KMLDocument {
	/**
	 * Le NameSpace du document KML
	 */
	public static final String NAME_SPACE = "http://earth.google.com/kml/2.2";
	/**
	 * Colours that already have a Style element; addStyle uses it to avoid duplicates.
	 */
	public ArrayList<String> colors;
	/**
	 * Le Document KML
	 */
	private Document document;
	/**
	 * L'élément racine du document KML
	 */
	private Element kmlRoot;
	/**
	 * L'élément Document du document KML
	 */
	private Element docRoot;
	
	/**
	 * Création du document KML
	 *
	 */
	public KMLDocument() {
		DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();
		this.document = domImpl.createDocument(NAME_SPACE, "kml", null);
		this.kmlRoot = this.document.getDocumentElement();
		// Repeats the namespace as a plain xmlns attribute so it shows up when the document is
		// serialised.
		kmlRoot.setAttributeNS(null, "xmlns", NAME_SPACE);
		this.docRoot = this.document.createElement("Document");
		this.kmlRoot.appendChild(this.docRoot);
		this.colors = new ArrayList<String>();
	}
	
	public String addStyle(String color){
		if (!this.colors.contains(color)){
			this.colors.add(color);
			// Each new style goes before every other child of Document, so the most recent style
			// ends up first.
			this.docRoot.insertBefore(this.buildStyle(color), this.docRoot.getFirstChild());
		}
		// Returns the styleUrl reference whether or not the style was just added. The id matches
		// the one set in buildStyle.
		return "#style" + color;
	}
	
	private Element buildStyle(String color){
		Element style = this.document.createElement("Style");
		
		style.setAttribute("id", "style" + color);
		Element pol = this.document.createElement("PolyStyle");
		Element col = this.document.createElement("color");
		col.appendChild(this.document.createTextNode(color));
		pol.appendChild(col);
		style.appendChild(pol);
		
		return style;
	}
	
	/**
	 * Obtenir le document KML
	 * @return Document
	 */
	public Document getDocument() {
		return document;
	}

	/**
	 * Obtenir l'éléments racine du document
	 * @return Element root 
	 */
	public Element getKmlRoot() {
		return kmlRoot;
	}

	/**
	 * Obtenir l'élément document
	 * @return Element
	 */
	public Element getDocRoot() {
		return docRoot;
	}
}
