package fr.lorvetor.openmap.util;

/**
 * The application object of a graphic list that names it in the XML
 * exports: the SVG export puts the graphics of the list in a group titled
 * with this name.
 */
public class XMLAppObject {

	protected String name;

	public XMLAppObject(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// SVGFormatter uses this as the group title. A null name gives a group with no title.
		return name;
	}
}
