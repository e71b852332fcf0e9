/*
 * Sorted, duplicate-free set of styles ordered by KMLStyle.compareTo; write emits each Style
 * element in that order.
 */
package fr.lorvetor.openmap.dataStorage.kml;

import java.util.TreeSet;

import javax.xml.stream.XMLStreamWriter;

/**
 * All styles of KML.
 */
class KMLStyles
	extends TreeSet<KMLStyle> {

	@Override
	public boolean add(KMLStyle s) {
		if(contains(s)) {
			return false;
		}
		return super.add(s);
	}

	void write(XMLStreamWriter styleWriter) {
		for(KMLStyle s: this) {
			s.write(styleWriter);
		}
	}
}
