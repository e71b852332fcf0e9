/*
 * Builds KML text with StAX in two buffers. styleString receives the header, the open kml and
 * Document elements and the Style elements, while mainString collects the placemarks, each written
 * by a fresh XMLStreamWriter. Call startWrite first, then any mix of the style and placemark
 * methods, then writeEndDocument, and only then getText. writeEndDocument pastes the placemark
 * text after the styles inside Document and closes the open elements. Each method catches
 * XMLStreamException and prints it instead of throwing.
 */
package fr.lorvetor.openmap.dataStorage.kml;

import java.awt.Color;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class KMLWriter {

	/**
	 * Writes the outer document and the styles; its target, styleString, ends up holding the full
	 * result.
	 */
	private XMLStreamWriter styleWriter;
	StringWriter styleString;
	StringWriter mainString;
	private String namespaceKML;

	/**
	 * Colors already written by writeStyle, so each color gets only one Style element.
	 */
	private ArrayList<String> colors;

	/**
	 * Style set used only by addStyle; it is kept apart from colors, so writeStyle and addStyle do
	 * not see each other's entries.
	 */
	private KMLStyles styles = new KMLStyles();

	private ArrayList<XMLStreamWriter> writers = new ArrayList<>();

	
	public KMLWriter(){
		this.namespaceKML = "http://earth.google.com/kml/2.2";
		this.mainString = new StringWriter();
		this.styleString = new StringWriter();
		colors = new ArrayList<>();
		try {
			XMLOutputFactory output2 = XMLOutputFactory.newInstance();
			styleWriter = output2.createXMLStreamWriter(styleString);
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The kml and Document elements stay open so that styles and, later, placemarks nest inside
	 * them.
	 */
	public void startWrite() {
		
		try {
			styleWriter.writeStartDocument();
			styleWriter.writeCharacters("\n");
			styleWriter.setPrefix("kml", namespaceKML);
		
			styleWriter.writeStartElement("kml");
			styleWriter.writeNamespace("kml", namespaceKML);
			styleWriter.writeCharacters("\n");
			
			styleWriter.writeStartElement("Document");
			styleWriter.writeCharacters("\n"); // closes the tag: the placemarks are appended as text

		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	public void writeStyle(String id, String color) {
		
		try {
			// Duplicates are detected by color rather than by id; callers build the id from the
			// color, so the two agree.
			if (!colors.contains(color)) {
				colors.add(color);
				styleWriter.writeStartElement("Style");
				styleWriter.writeAttribute("id", id);
				styleWriter.writeCharacters("\n");
				
				styleWriter.writeStartElement("PolyStyle");
				styleWriter.writeCharacters("\n");
				
				styleWriter.writeStartElement("color");
				styleWriter.writeCharacters(color);
				styleWriter.writeEndElement();	
				styleWriter.writeCharacters("\n");
				
				styleWriter.writeEndElement();
				styleWriter.writeCharacters("\n");
				
				styleWriter.writeEndElement();
			}
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the style (line color, line width, fill color) if not yet written.
	 * @return the url of the style, for a styleUrl element
	 */
	public String addStyle(Color lineColor, double lineWidth, Color polyColor) {
		KMLStyle style = new KMLStyle(lineColor, lineWidth, polyColor);
		// The style is written only when styles.add reports it as new, but its URL is returned
		// either way.
		if (styles.add(style)) {
			style.write(styleWriter);
		}
		return style.toURL();
	}

	public void writePlace(String coords) {
		
		try {
			XMLOutputFactory output1 = XMLOutputFactory.newInstance();
			// A new writer over the shared mainString writes no XML declaration, so each placemark
			// is a bare fragment appended after the previous one.
			XMLStreamWriter mainWriter = output1.createXMLStreamWriter(mainString);		

				mainWriter.writeStartElement("Placemark");
				mainWriter.writeCharacters("\n");

				mainWriter.writeStartElement("Point");
				mainWriter.writeCharacters("\n");

				mainWriter.writeStartElement("coordinates");
				mainWriter.writeCharacters(coords);
				mainWriter.writeEndElement();
				mainWriter.writeCharacters("\n");

				mainWriter.writeEndElement();
				mainWriter.writeCharacters("\n");

				mainWriter.writeEndElement();
				mainWriter.writeCharacters("\n");

				// flush pushes this placemark's buffered output into mainString before the writer
				// goes out of scope.
				mainWriter.flush();
				
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	public void writePlacemarkDescription(String name, String description, String coords) {
		
		
		try {
			XMLOutputFactory output1 = XMLOutputFactory.newInstance();
			XMLStreamWriter mainWriter = output1.createXMLStreamWriter(mainString);		

				mainWriter.writeStartElement("Placemark");
				mainWriter.writeCharacters("\n");

				mainWriter.writeStartElement("name");
				mainWriter.writeCharacters(name);
				mainWriter.writeEndElement();
				mainWriter.writeCharacters("\n");

				mainWriter.writeStartElement("description");
				mainWriter.writeCharacters(description);
				mainWriter.writeEndElement();
				mainWriter.writeCharacters("\n");

				mainWriter.writeStartElement("Point");
				mainWriter.writeCharacters("\n");

				mainWriter.writeStartElement("coordinates");
				mainWriter.writeCharacters(coords);
				mainWriter.writeEndElement();
				mainWriter.writeCharacters("\n");

				mainWriter.writeEndElement();
				mainWriter.writeCharacters("\n");

				mainWriter.writeEndElement();
				mainWriter.writeCharacters("\n");

				mainWriter.flush();
				
				
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The nesting is five levels deep, Placemark > Polygon > outerBoundaryIs > LinearRing >
	 * coordinates, with a name and styleUrl before the Polygon; each of the five end-element calls
	 * closes one level.
	 */
	public void writePolygon(String name, String refStyle, String Coords) {
		
		
		try {
			XMLOutputFactory output1 = XMLOutputFactory.newInstance();
			XMLStreamWriter mainWriter = output1.createXMLStreamWriter(mainString);		
				mainWriter.writeStartElement("Placemark");
				mainWriter.writeCharacters("\n");

				mainWriter.writeStartElement("name");
				mainWriter.writeCharacters(name);
				mainWriter.writeEndElement();
				mainWriter.writeCharacters("\n");

				mainWriter.writeStartElement("styleUrl");
				mainWriter.writeCharacters(refStyle);
				mainWriter.writeEndElement();
				mainWriter.writeCharacters("\n");

				mainWriter.writeStartElement("Polygon");
				mainWriter.writeCharacters("\n");

				mainWriter.writeStartElement("outerBoundaryIs");
				mainWriter.writeCharacters("\n");

				mainWriter.writeStartElement("LinearRing");
				mainWriter.writeCharacters("\n");

				mainWriter.writeStartElement("coordinates");
				mainWriter.writeCharacters(Coords);
				mainWriter.writeEndElement();
				mainWriter.writeCharacters("\n");

				mainWriter.writeEndElement();
				mainWriter.writeCharacters("\n");

				mainWriter.writeEndElement();
				mainWriter.writeCharacters("\n");
				
				mainWriter.writeEndElement();
				mainWriter.writeCharacters("\n");

				mainWriter.writeEndElement();
				mainWriter.writeCharacters("\n");

				mainWriter.flush();
				
				
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	public void writeEndDocument() {
		
		
		try {
			// Flushing first puts all style output in styleString ahead of the placemarks; without
			// it, buffered style text would land after them.
			styleWriter.flush();
			// The placemark markup is appended as raw text, bypassing the writer, so it is not
			// escaped a second time.
			styleString.append(mainString.getBuffer());
			styleWriter.writeCharacters("\n");

			// Closes Document; the next end element closes kml.
			styleWriter.writeEndElement();
			styleWriter.writeCharacters("\n");
			styleWriter.writeEndElement();
			styleWriter.writeEndDocument();
			styleWriter.flush();

		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the complete KML only after writeEndDocument has run.
	 */
	public String getText() {
		return styleString.getBuffer().toString();
	}
	
	public XMLStreamWriter getStyleWriter(){
		return styleWriter;
	}
}
